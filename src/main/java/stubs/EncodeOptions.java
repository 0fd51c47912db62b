package stubs;

/**
 * Extra tuning handed from VideoCompressor to the video sources and the output surface. The
 * sources keep it at its default (null), and no caller reads a value from it.
 */
public class EncodeOptions {
}
