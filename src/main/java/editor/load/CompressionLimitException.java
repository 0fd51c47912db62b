/*
 * CompressionError subtype whose package-private constructor only forwards the message.
 */
package editor.load;

class CompressionLimitException extends CompressionError {
    CompressionLimitException(String detailMessage) {
        super(detailMessage);
    }
}
