package format;

/**
 * The requested output format cannot be encoded, for example a width that is not a multiple of 16.
 */
public class InvalidOutputFormatException extends RuntimeException {

    public InvalidOutputFormatException(String detailMessage) {
        super(detailMessage);
    }
}
