/*
 * Contract for turning an input track's MediaFormat into the audio or video format to encode.
 */
package format;

import android.media.MediaFormat;

public interface OutputFormatStrategy {
    MediaFormat audioFormat(final MediaFormat p0);

    MediaFormat videoFormat(final MediaFormat p0);
}
