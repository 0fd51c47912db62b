/*
 * A CompressorException subtype that only passes its message to the parent.
 */
package editor.load;

public class CompressionError extends CompressorException {

    public CompressionError(String msg) {
        super(msg);
    }
}
