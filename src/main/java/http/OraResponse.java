/*
 * Carries the outcome of one request: status code plus either a message and body, or an exception
 * and the request's tag.
 */
package http;

public class OraResponse {
    private int responseCode;
    private String message;
    private String body;
    private Exception exception;
    private String requestTag;

    /**
     * Leaves exception null and requestTag null until setRequestTag is called.
     */
    public OraResponse(int responseCode, String message, String body) {
        this.responseCode = responseCode;
        this.message = message;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public Exception getException() {
        return exception;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    @Override
    public String toString() {
        return "ORAResponse{" +
                "mResponseCode=" + responseCode +
                ", mMessage='" + message + '\'' +
                ", mBody='" + body + '\'' +
                ", exception=" + exception +
                ", requestTAG='" + requestTag + '\'' +
                '}';
    }

    /**
     * Failure-style constructor: message stays null while body, exception and tag are recorded.
     */
    public OraResponse(int responseCode, Exception exception, String body, String requestTag) {
        this.responseCode = responseCode;
        this.body = body;
        this.exception = exception;
        this.requestTag = requestTag;
    }
}
