/*
 * Checked exception carrying only a detail message, visible within this package.
 */
package editor.load;

class CompressionException extends Exception {
    CompressionException(String detailMessage) {
        super(detailMessage);
    }
}
