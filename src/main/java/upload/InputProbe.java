/*
 * Reads media metadata for one input file with VideoEditor and returns the filled
 * ProcessingOptions. A failed info read, a null video size or a frame rate of -1 each throw a
 * plain Exception. Callers therefore get options only when size and frame rate are known.
 */
package upload;

import android.content.Context;

import app.ffmpeg.ProcessingOptions;
import app.ffmpeg.VideoEditor;
import logging.Logger2;

public class InputProbe {

    public static ProcessingOptions analyseInput(Context context, String inputFile) throws Exception {
        Logger2.info("Probe", "analyseInput");

        ProcessingOptions options = new ProcessingOptions(inputFile);

        VideoEditor editor = VideoEditor.create(context);
        editor.setCallback(null);
        boolean infoSuccess = editor.getInfo(options);

        if (!infoSuccess) {
            Logger2.info("Probe", "analyseInput: !infoSuccess");
            throw new Exception("Problem analysing input");
        }

        // A frame rate of exactly -1.0 counts as unknown and fails the probe.
        if (options.getVideoSize() == null || options.getFrameRate() == -1.0f) {
            Logger2.info("Probe", "analyseInput: !params");
            throw new Exception("Problem analysing input");
        }

        return options;
    }
}
