/*
 * Holds the upload route chosen by UploadMethodFetcher and an optional payload, which that fetcher
 * sets only for ANTIX_YOUTUBE, to the decrypted access token.
 */
package app.upload3;

public class UploadMethodResult {
    private final Method2 method;
    private final String payload;

    UploadMethodResult(Method2 method) {
        this.method = method;
        this.payload = null;
    }

    /**
     * Null unless the two-argument constructor was used.
     */
    public String getPayload() {
        return payload;
    }

    public Method2 getMethod() {
        return method;
    }

    UploadMethodResult(Method2 method, String payload) {
        this.method = method;
        this.payload = payload;
    }

    public enum Method2 {
        ANTIX_YOUTUBE,
        AVS,
        TRY_AGAIN,
        USER_UPLOAD
    }
}
