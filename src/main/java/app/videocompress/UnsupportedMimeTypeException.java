package app.videocompress;

/**
 * A compression exception caused by an unsupported mime type.
 */
public class UnsupportedMimeTypeException extends CompressionException {
    /**
     * The argument becomes the exception message as given, with no prefix added.
     */
    public UnsupportedMimeTypeException(String mime) {
        super(mime);
    }
}
