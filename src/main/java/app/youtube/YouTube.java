/*
 * Provides a client for the YouTube Data API v3 video upload request, built on a generic JSON API
 * client. A static check runs when the class loads and rejects client library versions older than
 * 1.31.1. Builder picks the mTLS or the regular root URL, sets an empty service path and the batch
 * path, and build creates the client. videos().insert then creates an Insert request, runs it
 * through initialize, and returns it for the caller to execute.
 */
package app.youtube;

import apiclient.ClientVersion;
import apiclient.base.ApiRequest;
import apiclient.http.HttpClient;
import apiclient.http.HttpRequestInitializer;
import apiclient.http.MediaContent;
import apiclient.json.JsonFactory;
import apiclient.services.JsonApiClient;
import apiclient.util.Checks;
import apiclient.util.JsonKey;

import app.youtube.model.Video;

import java.util.List;

public class YouTube extends JsonApiClient {
    static {
        // Requires client library 1.31.1 or newer (any 2.x and later passes).
        boolean hasAtLeastMinimumClientLibraryVersion = false;
        Integer num = ClientVersion.MAJOR_VERSION;
        // For example, 1.30.9 and 1.31.0 fail while 1.31.1 and 1.32.0 pass; a major version of 2
        // or more is accepted just below.
        if (num.intValue() == 1) {
            Integer num2 = ClientVersion.MINOR_VERSION;
            if (num2.intValue() >= 32 || num2.intValue() == 31 && ClientVersion.BUGFIX_VERSION.intValue() >= 1) {
                hasAtLeastMinimumClientLibraryVersion = true;
            }
        }
        if (!hasAtLeastMinimumClientLibraryVersion) {
            hasAtLeastMinimumClientLibraryVersion = num.intValue() >= 2;
        }
        // The %s in the message is filled with ClientVersion.VERSION.
        Checks.checkState(hasAtLeastMinimumClientLibraryVersion, "You are currently running with version %s of google-api-client. You need at least version 1.31.1 of google-api-client to run version 2.0.0 of the YouTube Data API v3 library.", ClientVersion.VERSION);
    }

    YouTube(Builder builder) {
        super(builder);
    }

    @Override
    protected void initialize(ApiRequest<?> request) {
        super.initialize(request);
    }

    public Videos videos() {
        return new Videos();
    }

    public class Videos {
        public Videos() {
        }

        /**
         * initialize runs before the request is returned, so the client's initialization is
         * applied before the caller sets parameters or executes it.
         */
        public YouTube.Videos.Insert insert(List<String> part, Video content, MediaContent mediaContent) {
            YouTube.Videos.Insert result = new YouTube.Videos.Insert(part, content, mediaContent);
            initialize(result);
            return result;
        }

        public class Insert extends YouTubeRequest<Video> {

            protected Insert(List<String> part, Video content, MediaContent mediaContent) {
                // With the Builder's empty service path, this gives the path
                // /upload/youtube/v3/videos under the root URL.
                super(YouTube.this, "POST", "/upload/" + YouTube.this.getServicePath() + "youtube/v3/videos", content, Video.class);
                // part is the only required parameter here; the other parameter fields start as
                // null.
                this.part = Checks.checkNotNull(part, "Required parameter part must be specified.");
                // The media bytes are attached separately from the Video metadata, which is passed
                // as content.
                setMediaContent(mediaContent);
            }

            @Override
            public YouTube.Videos.Insert set(String parameterName, Object value) {
                return (YouTube.Videos.Insert) super.set(parameterName, value);
            }

            @JsonKey
            private List<String> part;

            @JsonKey
            private String onBehalfOfContentOwner;

            @JsonKey
            private String onBehalfOfContentOwnerChannel;

            @JsonKey
            private Boolean stabilize;

            @JsonKey
            private Boolean autoLevels;

            @JsonKey
            private Boolean notifySubscribers;
        }
    }

    public static final class Builder extends JsonApiClient.Builder {
        public Builder(HttpClient httpClient, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            // The root URL comes from the environment and the HTTP client, and the empty service
            // path is what the insert path relies on.
            super(
                    httpClient,
                    jsonFactory,
                    Builder.resolveRootUrl(httpClient),
                    "",
                    httpRequestInitializer,
                    false);
            setBatchPath("batch");
        }

        /**
         * Uses the mTLS endpoint when GOOGLE_API_USE_MTLS_ENDPOINT is "always", or when it is
         * unset or "auto" and the client supports mTLS; otherwise the regular endpoint.
         */
        private static String resolveRootUrl(HttpClient httpClient) {
            String useMtlsEndpoint = System.getenv("GOOGLE_API_USE_MTLS_ENDPOINT");
            if (useMtlsEndpoint == null) {
                useMtlsEndpoint = "auto";
            }
            // For example, under "auto" a null or non-mTLS client gets the regular URL, and so
            // does any value other than "always" or "auto".
            if ("always".equals(useMtlsEndpoint) || ("auto".equals(useMtlsEndpoint) && httpClient != null && httpClient.isMtls())) {
                return "https://youtube.mtls.googleapis.com/";
            }
            return "https://youtube.googleapis.com/";
        }

        public YouTube build() {
            return new YouTube(this);
        }

        /**
         * Each setter casts the base builder's result so that calls can be chained on this
         * Builder.
         */
        public Builder setApplicationName(String applicationName) {
            return (Builder) super.withApplicationName(applicationName);
        }

        public Builder setBatchPath(String batchPath) {
            return (Builder) super.withBatchPath(batchPath);
        }

        @Override
        public Builder setRootUrl(String rootUrl) {
            return (Builder) super.setRootUrl(rootUrl);
        }

        @Override
        public Builder setServicePath(String servicePath) {
            return (Builder) super.setServicePath(servicePath);
        }
    }
}
