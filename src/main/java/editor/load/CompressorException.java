package editor.load;

/**
 * A clip could not be compressed or checked while it was loaded into the editor.
 */
public class CompressorException extends Exception {

    public CompressorException(String msg) {
        super(msg);
    }
}
