/*
 * Joins filter text with graph labels. labelPair appends an output label, and labelTriple puts
 * input labels before the filter and an output label after it. For example, ("[0][1]", "amix",
 * "[out]") gives "[0][1]amix[out]".
 */
package app.ffmpeg;

import androidx.core.util.Pair;

public class FilterLabels {

    public static String labelPair(String command, String currentLabel) {
        return MediaUtils.format("{command}{out_label}",
                new Pair<>("command", command),
                new Pair<>("out_label", currentLabel)
        );
    }

    public static String labelTriple(String inLabel, String command, String currentLabel) {
        return MediaUtils.format("{in_label}{command}{out_label}",
                new Pair<>("in_label", inLabel),
                new Pair<>("command", command),
                new Pair<>("out_label", currentLabel)
        );
    }
}
