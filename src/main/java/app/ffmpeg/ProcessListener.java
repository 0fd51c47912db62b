package app.ffmpeg;

/**
 * Callbacks for one running process: start, progress updates and output text.
 */
public interface ProcessListener {

    void onStart();

    void onProgress(int progress);

    void onOutput(String out);
}
