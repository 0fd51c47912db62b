/*
 * Lazily creates one shared FFmpegController with double-checked locking on the class; the context
 * from the first call builds it, and contexts passed later are ignored.
 */
package app.ffmpeg;

import android.content.Context;

import logging.Logger2;

public class BaseEditorProvider {
    // Woah! We are making our own singleton here! Look out!
    private static volatile FFmpegController instance;

    public static FFmpegController getInstance(Context context) {
        Logger2.info("BaseEditor", "getInstance");
        if (instance == null)
            synchronized (BaseEditorProvider.class) {
                if (instance == null)
                    instance = new FFmpegController(context);
            }
        return instance;
    }
}
