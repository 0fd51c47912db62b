/*
 * Holds a source Uri with optional start and end bounds in microseconds. The Builder stores -1 for
 * any bound left unset, so readers test for -1 rather than null.
 */
package app.videocompress;

import android.net.Uri;

public class MediaClip {

    public static final class Builder {
        private Long endUs;
        private Long startUs;
        private final Uri uri;

        public Builder(Uri uri) {
            this.uri = uri;
        }

        /**
         * Each bound gets its own -1 default. setRange is the only setter, though, and it always
         * sets both bounds together.
         */
        public MediaClip build() {
            if (startUs == null) {
                startUs = -1L;
            }
            if (endUs == null) {
                endUs = -1L;
            }
            return new MediaClip(uri, startUs.longValue(), endUs.longValue());
        }

        public Builder setRange(long startUs, long endUs) {
            this.startUs = startUs;
            this.endUs = endUs;
            return this;
        }
    }

    private final long endUs;
    private final long startUs;
    private final Uri uri;

    MediaClip(Uri uri, long startUs, long endUs) {
        this.uri = uri;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    public long getEndUs() {
        return this.endUs;
    }

    public long getStartUs() {
        return this.startUs;
    }

    public Uri getUri() {
        return this.uri;
    }
}
