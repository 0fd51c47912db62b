/*
 * Contract for a GL drawing target: bind, stamp and present frames, then release.
 */
package app.media2;

public interface FrameOutput {

    void release();

    void bindContext();

    void bindWindow();

    void setPresentationTime(long nsecs);

    boolean presentFrame(long nsecs);
}
