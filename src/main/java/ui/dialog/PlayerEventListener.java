/*
 * Callback contract with two player signals: ready to play, or an error.
 */
package ui.dialog;

public interface PlayerEventListener {
    void onPlayerReady();
    void onPlayerError();
}
