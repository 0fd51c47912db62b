/*
 * A subtype of IllegalArgumentException, so callers need not declare it; it holds only a message.
 */
package network;

/**
 * Thrown when a request is built with a url that does not parse as a URL and a URI.
 */
public class InvalidUrlException extends IllegalArgumentException {

    public InvalidUrlException(String message) {
        super(message);
    }
}
