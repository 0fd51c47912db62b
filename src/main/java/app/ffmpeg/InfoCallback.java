/*
 * Receives the process events of an info query and turns them into a result that another thread
 * can wait for. onComplete sets success and finished, then wakes one thread waiting on the shared
 * lock. Output lines are logged and handed to the parent parser.
 */
package app.ffmpeg;

import android.text.TextUtils;

import logging.Logger2;

public class InfoCallback extends FFmpegController.InfoParser {
    private final Object lock;
    public boolean success = false;
    public volatile boolean finished = false;
    public String lastLine = "";

    InfoCallback(ProcessingOptions options, Object lock) {
        super(options);
        this.lock = lock;
    }

    @Override
    public void onComplete(int returncode) {
        Logger2.info("MyInfoParser", "MyInfoParser: processComplete: " + returncode + ", " + lastLine);
        // Success needs both a zero return code and lastLine still empty, as it starts; any text
        // left there counts as failure.
        success = TextUtils.isEmpty(lastLine) && returncode == 0;
        finished = true;
        // With no lock, nothing is woken, and a caller can only poll finished, which is volatile
        // so the change is visible across threads.
        if (lock != null)
            synchronized (lock) {
                lock.notify();
            }
    }

    @Override
    public void onOutput(String line) {
        Logger2.info("MyInfoParser", "MyInfoParser: shellOut: " + line);
        super.onOutput(line);
    }
}
