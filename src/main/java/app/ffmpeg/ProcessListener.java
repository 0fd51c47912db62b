package app.ffmpeg;

/**
 * Callbacks for one running process: cancellation, completion with its return code, and output text.
 */
public interface ProcessListener {

    void onCancelled();

    void onComplete(int returnCode);

    void onOutput(String out);
}
