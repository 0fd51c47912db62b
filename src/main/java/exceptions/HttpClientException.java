package exceptions;

/**
 * A request the server refused as a client error (4xx), or any other failure on the client side
 * of a request.
 */
public class HttpClientException extends Exception {

    public HttpClientException(String message) {
        super(message);
    }

    public HttpClientException(Throwable cause) {
        super(cause);
    }
}
