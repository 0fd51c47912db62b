/*
 * A single callback for a request to show the video full screen.
 */
package ui.dialog;

/** Told when the user asks for the video to be shown full screen. */
public interface ErrorReport {
    void onFullScreen();
}
