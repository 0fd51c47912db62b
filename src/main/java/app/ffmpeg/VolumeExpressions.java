/*
 * Turns a list of time-stamped volume ratios and a percentage into one ffmpeg volume filter. It
 * returns null when a single ratio gives a factor of exactly 1, since no change is needed.
 */
package app.ffmpeg;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class VolumeExpressions {

    private static List<DurationRatio> dedupeByVolume(List<DurationRatio> list) {
        List<DurationRatio> deduped = new ArrayList<>();
        float lastVolume = -1;
        for (DurationRatio item : list) {
            // Only an entry whose ratio matches the previously kept ratio is dropped; equal ratios
            // that are not adjacent are both kept.
            if (item.ratio != lastVolume) {
                lastVolume = item.ratio;
                deduped.add(item);
            }
        }
        return deduped;
    }

    public static String buildVolumeExpression(List<DurationRatio> list, int volume) {
        String output = null;
        list = dedupeByVolume(list);
        // The percentage becomes a factor: 80 gives 0.8.
        float fVolume = volume / 100.0f;
        if (list.size() == 1) {
            //only need to apply the volume, with no expressions
            fVolume = list.get(0).ratio * fVolume;
            if (fVolume == 1) return null;
            return FfmpegFilters.volumeFilter(fVolume);
        }
        for (DurationRatio p : list) {
            float newValue = p.ratio * fVolume;
            //[time]:[oldValue]
            //volume='if(lt(t,1),4,if(lt(t,5),4,8))':eval=frame

            if (output == null) {
                output = MediaUtils.format("{volume}",
                        new Pair<>("volume", newValue));
            } else {
                // Each later entry wraps the expression so far, so with times ascending its value
                // applies from its seconds onward. Example: ratios 1 at 0 s and 0.5 at 5 s with
                // volume 80 give "volume='if(lt(t,5.0),0.8,0.4)':eval=frame".
                output = MediaUtils.format("if(lt(t,{time}),{prev_value},{new_value})",
                        new Pair<>("time", MediaUtils.round(p.seconds, 2)),
                        new Pair<>("prev_value", output),
                        new Pair<>("new_value", newValue));
            }
        }
        return FfmpegFilters.volumeExpressionFilter(output);
    }
}
