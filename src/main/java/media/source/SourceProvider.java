/*
 * Declares a factory pair: one method yields the Image type, the other the Video type.
 */
package media.source;

public interface SourceProvider<Image, Video> {
    public Image createImage();
    public Video createVideo();
}
