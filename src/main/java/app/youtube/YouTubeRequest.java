/*
 * Serves as the base for YouTube requests. It ties each request to a YouTube client and declares
 * the query parameters shared by every call, each one mapped by @JsonKey.
 */
package app.youtube;

import apiclient.services.JsonApiRequest;
import apiclient.util.JsonKey;

public abstract class YouTubeRequest<T> extends JsonApiRequest<T> {
    public YouTubeRequest(YouTube client, String method, String uriTemplate, Object content, Class<T> responseClass) {
        super(client, method, uriTemplate, content, responseClass);
    }

    @Override
    public final YouTube getClient() {
        // The cast holds because the constructor only accepts a YouTube client.
        return (YouTube) super.getClient();
    }

    @Override
    public YouTubeRequest<T> set(String parameterName, Object value) {
        // Subclasses narrow this further, as Insert does, so that chaining stays typed.
        return (YouTubeRequest<T>) super.set(parameterName, value);
    }

    @JsonKey("$.xgafv")
    private String $Xgafv;

    @JsonKey("access_token")
    private String accessToken;

    @JsonKey
    private String alt;

    @JsonKey
    private String callback;

    @JsonKey
    private String fields;

    @JsonKey
    private String key;

    @JsonKey("oauth_token")
    private String oauthToken;

    @JsonKey
    private Boolean prettyPrint;

    @JsonKey
    private String quotaUser;

    @JsonKey("upload_protocol")
    private String uploadProtocol;

    @JsonKey
    private String uploadType;
}
