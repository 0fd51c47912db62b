package app.ffmpeg;

/**
 * Callbacks for one running process: start, completion with its return code, and output text.
 */
public interface ProcessListener {

    void onStart();

    void onComplete(int returnCode);

    void onOutput(String out);
}
