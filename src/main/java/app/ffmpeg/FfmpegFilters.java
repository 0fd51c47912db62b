/*
 * Builds the text of ffmpeg audio filters (fade, mix, pad, tempo, trim, concat, silence, volume)
 * by filling named placeholders through MediaUtils.format. Times and volumes are rounded first, so
 * the filter text stays short. The mix and concat builders wrap the filter in its input and output
 * labels through FilterLabels.labelTriple. The labels are joined with no separator, so callers
 * must pass them already bracketed.
 */
package app.ffmpeg;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FfmpegFilters {
    /**
     * Example: fadeFilter(OUT, 12.34567, 2) returns "afade=t=out:st=12.346:d=2.0".
     */
    public static String fadeFilter(FadeDirection direction, double start, double duration) {
        return MediaUtils.format("afade=t={direction}:st={start}:d={duration}",
                new Pair<>("direction", direction.getFFmpegName()),
                new Pair<>("start", MediaUtils.round(start, 3)),
                new Pair<>("duration", MediaUtils.round(duration, 3))
        );
    }

    public static String amixFilter(int no_of_audios) {
        // Two inputs is amix's default, so the bare name is enough; three inputs gives
        // "amix=inputs=3".
        if (no_of_audios == 2)
            return "amix";
        return MediaUtils.format("amix=inputs={no_of_audios}",
                new Pair<>("no_of_audios", no_of_audios)
        );
    }

    public static String mixFilter(Collection<String> inputs, String currentLabel, boolean volume) {
        List<String> list = new ArrayList<>();
        list.add(amixFilter(inputs.size()));
        if (volume) {
            // The volume is raised by the input count, so three inputs add "volume=3.0" after the
            // amix.
            list.add(volumeFilter(inputs.size()));
        }
        // Example: inputs "[a]" and "[b]", label "[m]" and volume true give
        // "[a][b]amix,volume=2.0[m]".
        return FilterLabels.labelTriple(TemplateUtils.join(inputs, ""), TemplateUtils.join(list, ","), currentLabel);
    }

    public static String mixFilter(String[] inputs, String currentLabel, boolean volume) {
        List<String> list = new ArrayList<>();
        list.add(amixFilter(inputs.length));
        if (volume) {
            list.add(volumeFilter(inputs.length));
        }
        return FilterLabels.labelTriple(TemplateUtils.join(inputs, ""), TemplateUtils.join(list, ","), currentLabel);
    }

    public static String padFilter() {
        return "apad";
    }

    /**
     * The tempo is not rounded: 1.5f gives "atempo=1.5".
     */
    public static String tempoFilter(float tempo) {
        return MediaUtils.format("atempo={tempo}",
                new Pair<>("tempo", tempo)
        );
    }

    public static String trimFilter(double start, double end) {
        return MediaUtils.format("atrim={start}:{end}",
                new Pair<>("start", MediaUtils.round(start, 3)),
                new Pair<>("end", MediaUtils.round(end, 3))
        );
    }

    public static String resetPtsFilter() {
        return "asetpts=PTS-STARTPTS";
    }

    public static String concatFilter(Collection<String> inputs, String currentLabel) {
        return FilterLabels.labelTriple(TemplateUtils.join(inputs, ""), concatFilter(inputs.size()), currentLabel);
    }

    public static String concatFilter(String[] inputs, String currentLabel) {
        return FilterLabels.labelTriple(TemplateUtils.join(inputs, ""), concatFilter(inputs.length), currentLabel);
    }

    /**
     * Audio-only concat with no video streams and one audio stream per segment: 3 gives
     * "concat=n=3:v=0:a=1".
     */
    public static String concatFilter(int no_of_audios) {
        return MediaUtils.format("concat=n={no_of_audios}:v=0:a=1",
                new Pair<>("no_of_audios", no_of_audios)
        );
    }

    public static String silenceFilter(double duration) {
        // A constant-zero source makes silence lasting the rounded duration, for example
        // "aevalsrc=0:d=1.5".
        return MediaUtils.format("aevalsrc=0:d={duration}",
                new Pair<>("duration", MediaUtils.round(duration, 3))
        );
    }

    public static String volumeFilter(float volume) {
        return MediaUtils.format("volume={volume}",
                new Pair<>("volume", MediaUtils.round(volume, 2))
        );
    }

    public static String volumeExpressionFilter(String equation) {
        // The expression is quoted so its commas are not read as filter separators, and eval=frame
        // makes ffmpeg evaluate it again on every frame, so t-based expressions change over time.
        return MediaUtils.format("volume='{equation}':eval=frame",
                new Pair<>("equation", equation)
        );
    }

}
