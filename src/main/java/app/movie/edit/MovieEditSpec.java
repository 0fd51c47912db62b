/*
 * Immutable inputs for one movie render, read by MovieEditor.buildEdit: the output base name and
 * directory, the ordered clip specs, a video filter id, the music fade length in ms and the
 * volume.
 */
package app.movie.edit;

import highlight.editor.HighlightSpec;

import java.util.List;

public class MovieEditSpec {

    private final String baseName;
    private final String directory;
    private final List<HighlightSpec> clips;
    private final int videoFilter;
    private final int fadeMs;
    private final int volume;

    public MovieEditSpec(String baseName, String directory, List<HighlightSpec> clips, int videoFilter, int fadeMs, int volume) {
        this.baseName = baseName;
        this.directory = directory;
        // The list reference is stored as given, so later changes to that list show through
        // getClips.
        this.clips = clips;
        this.videoFilter = videoFilter;
        this.fadeMs = fadeMs;
        this.volume = volume;
    }

    public int getVideoFilter() {
        return videoFilter;
    }

    public List<HighlightSpec> getClips() {
        return clips;
    }

    public String getBaseName() {
        return baseName;
    }

    public int getFadeMs() {
        return fadeMs;
    }

    public String getDirectory() {
        return directory;
    }

    public int getVolume() {
        return volume;
    }

}
