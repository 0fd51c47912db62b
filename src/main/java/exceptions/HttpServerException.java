package exceptions;

/**
 * A server error (5xx) or an I/O failure while talking to the server.
 */
public class HttpServerException extends Exception {

    public HttpServerException(String message) {
        super(message);
    }

    public HttpServerException(Throwable cause) {
        super(cause);
    }
}
