/*
 * Contract between a player implementation and its control UI. The controls read state (playing,
 * muted, position, duration, buffered percentage) to draw themselves and call the commands back.
 */
package player;

/**
 * A video player that on-screen controls (play/pause, mute, seek bar) can drive. Positions and
 * durations are in milliseconds.
 */
public interface PlayerController {

    void start();

    void pause();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long positionMs);

    int getBufferedPercentage();

    boolean isMuted();

    void mute();

    void unmute();

    void showController();

    void hideController();

    void setUseController(boolean useController);
}
