package app.videocompress;

/**
 * A general compression error.
 */
public class CompressionException extends Exception {
    /**
     * The message is passed unchanged to Exception, with no cause attached.
     */
    public CompressionException(String message) {
        super(message);
    }
}
