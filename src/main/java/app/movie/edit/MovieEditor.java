/*
 * Renders one movie from a MovieEditSpec and reports progress and the outcome to an EditListener.
 * buildEdit probes each clip's source file and builds per-clip ProcessingOptions: rotation filter,
 * fade timing, slow-motion volume, codec, volume, gain and transition. While doing so it sums a
 * duration estimate in ms, and it repeats the music track until that estimate is covered. Three
 * VideoEditor passes then run in order (visuals, audio, then the merge of both into the final
 * file), each reporting into its own band of 0–100. Intermediate files are deleted on success, and
 * every output is deleted on failure.
 */
package app.movie.edit;

import android.content.Context;

import app.core2.AppStorage;
import app.core2.ExitTransition;
import app.ffmpeg.ProcessingOptions;
import app.ffmpeg.RotationFilter;
import app.ffmpeg.VideoEditor;
import app.model.LabeledEntry;

import analytics2.Analytics;

import effects.LutInstaller;

import highlight.editor.HighlightSpec;

import logging.Logger2;

import upload.Defaults;
import upload.FadeTiming;
import upload.InputProbe;
import upload.UploadStrings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class MovieEditor {

    private final Context context;
    private final MovieEditSpec spec;
    /**
     * Keyed by clip label; a clip whose label is absent is skipped.
     */
    private final Map<String, File> sourceFiles;
    /**
     * Optional music: getLabel is the file added to the music list and getPosition the length
     * summed against the estimate; null means no music files.
     */
    private final LabeledEntry musicTrack;
    private final EditListener listener;
    /**
     * Last raw percentage reported, shared by all three passes so that repeated values are
     * dropped.
     */
    private int lastProgress = 0;
    private final boolean stabilize;
    /**
     * Applies only to the final movie file; both intermediate files are requested without
     * overwrite.
     */
    private final boolean overwrite;
    private final boolean hwAccel;
    private final Quality quality;

    public MovieEditor(Context context, MovieEditSpec spec, Map<String, File> sourceFiles,
                      LabeledEntry musicTrack, EditListener listener,
                      boolean stabilize, boolean overwrite, boolean hwAccel, Quality quality) {
        this.context = context;
        this.spec = spec;
        this.sourceFiles = sourceFiles;
        this.musicTrack = musicTrack;
        this.listener = listener;
        this.stabilize = stabilize;
        this.overwrite = overwrite;
        this.hwAccel = hwAccel;
        this.quality = quality;
    }

    private void deleteFiles(File... files) {
        for (File f : files) {
            f.delete();
        }
    }

    /**
     * The visuals pass maps 0–100 onto 0–80, so raw 50 reports round(40.0) = 40. Values above 100
     * are clamped first.
     */
    private void reportVisualsProgress(int progress) {
        Logger2.info("MovieEditor", "onProgressUpdate: " + progress);
        if (progress > 100) progress = 100;
        if (lastProgress != progress) {
            listener.onProgress(Math.round(progress * 0.8f));
            lastProgress = progress;
        }
    }

    /**
     * The audio pass maps onto 80–90, so raw 50 reports round(85.0) = 85.
     */
    private void reportAudioProgress(int progress) {
        Logger2.info("MovieEditor", "onProgressUpdate: " + progress);
        if (progress > 100) progress = 100;
        if (lastProgress != progress) {
            listener.onProgress(Math.round(80 + progress * 0.1f));
            lastProgress = progress;
        }
    }

    /**
     * The merge pass maps onto 90–100, so raw 100 reports 100.
     */
    private void reportMergeProgress(int progress) {
        Logger2.info("MovieEditor", "onProgressUpdate: " + progress);
        if (progress > 100) progress = 100;
        if (lastProgress != progress) {
            listener.onProgress(Math.round(90 + progress * 0.1f));
            lastProgress = progress;
        }
    }

    /**
     * Runs synchronously and returns the finished file. Otherwise it returns null after deleting
     * outputs and calling onError, except on cancellation, where onError is not called.
     */
    public File buildEdit() {
        Logger2.trace("MovieEditor", "buildEdit");
        // The intermediates use the base name plus "_a" and "_v" in the same directory as the
        // final file.
        File musicDest = AppStorage.getVideoFile(context, spec.getDirectory(), spec.getBaseName() + "_a", false);
        File visualsDest = AppStorage.getVideoFile(context, spec.getDirectory(), spec.getBaseName() + "_v", false);
        File movieDest = AppStorage.getVideoFile(context, spec.getDirectory(), spec.getBaseName(), overwrite);

        Logger2.trace("MovieEditor", "buildEdit: movieDest: " + movieDest);
        // When the flag is false and the movie already exists, it is returned at once with
        // onSuccess and without onStart.
        if (!Defaults.DEFAULT_FLAG && movieDest.exists()) {
            Logger2.trace("MovieEditor", "buildEdit: movieDest: exists");
            listener.onSuccess();
            return movieDest;
        }

        // Setup filters array and preallocate, missing ones might be skipped
        ArrayList<ProcessingOptions> filters = new ArrayList<>(spec.getClips().size());
        // One null slot per clip lets each option land at its clip's index; slots of skipped clips
        // stay null and are removed after the loop.
        for (int i = 0; i < spec.getClips().size(); i++) filters.add(null);

        listener.onStart();
        VideoEditor editor;
        HighlightSpec previousClip = null;

        int durationEstMs = 0;

        try {
            // Failing to create the editor aborts before any clip is probed, with code "#b2".
            editor = VideoEditor.create(context);
        } catch (Exception e) {
            Logger2.traceError("MovieEditor", "buildEdit: Exception", e);
            listener.onError("#b2");
            deleteFiles(musicDest, visualsDest, movieDest);
            return null;
        }

        // Process all clips
        for (HighlightSpec h : spec.getClips()) {
            // A skipped clip does not update previousClip, so the next clip's fade timing uses the
            // last processed clip.
            if (!sourceFiles.containsKey(h.getLabel())) {
                Logger2.trace("MovieEditor", "buildEdit: loop: continue: " + h.getLabel());
                continue;
            }
            File f = sourceFiles.get(h.getLabel());

            ProcessingOptions p;
            try {
                // A probe failure on any single clip aborts the whole edit.
                p = InputProbe.analyseInput(context, f.getAbsolutePath());
            } catch (Exception e) {
                Logger2.traceError("MovieEditor", "buildEdit: Exception", e);
                listener.onError("#b2");
                deleteFiles(musicDest, visualsDest, movieDest);
                return null;
            }
            ProcessingOptions defaultFilter = new ProcessingOptions(f.getAbsolutePath());

            Logger2.trace("MovieEditor", "buildEdit: getAdjustedStartMs: " + h.getTargetWidth() + ", getAdjustedEndMs: " + h.getTargetHeight() + ", getStartMs: " + h.getOriginalWidth());

            // getScale goes through rotationToFilter to become this clip's video filter.
            defaultFilter.setVideoFilter(RotationFilter.rotationToFilter(h.getScale()));

            // Fade timing depends on this clip, the previous processed clip and the stabilize
            // flag.
            FadeTiming fadeTiming = new FadeTiming(h, previousClip, stabilize);
            defaultFilter.setStartTime(fadeTiming.getFadeInStartSeconds());
            defaultFilter.setDuration(fadeTiming.getDurationSeconds());

            double durationSec = fadeTiming.getSegmentSeconds();
            // Slow-motion volume and the extra duration apply only when both trim bounds differ
            // from -1 and the segment lasts at least 0.1 s.
            if (h.getTrimEnd() != -1 && h.getTrimStart() != -1 && durationSec >= 0.1) {
                Logger2.trace("MovieEditor", "buildEdit: getSlowmoStartMs: " + h.getTrimEnd() + ", getSlowmoEndMs: " + h.getTrimStart() + ", getStartMs: " + h.getOriginalWidth());

                // Example: a 2 s segment with getFrameRate() 0.5 adds 2000 / 0.5 − 2000 = 2000 ms;
                // the compound assignment truncates the double to int.
                defaultFilter.setTimedVolume(new ProcessingOptions.TimedVolume(fadeTiming.getFadeOutEndSeconds(), durationSec, h.getFrameRate()));
                // Slowed-down segments take longer than their source length
                durationEstMs += (durationSec * 1000.0) / h.getFrameRate() - (durationSec * 1000.0);

                Analytics.getInstance(context).trackEvent(context.getString(UploadStrings.CAMPAIGN_CATEGORY_UPLOADS), context.getString(UploadStrings.CAMPAIGN_ACTION_SLOWMO));
            }

            // The probed audio codec is copied only when probing found one.
            if (p.getAudioCodec() != null) {
                defaultFilter.setAudioCodec(p.getAudioCodec());
            }

            defaultFilter.setVolume(h.getSpeed());
            defaultFilter.setGain(h.getFpsLimit());

            ExitTransition transition = h.getMediaSource();
            defaultFilter.setTransition(transition);

            // indexOf finds the first equal spec, so equal specs share one slot and the later one
            // overwrites it.
            filters.set(spec.getClips().indexOf(h), defaultFilter);

            Logger2.trace("MovieEditor", "buildEdit: startTime: " + defaultFilter.getStartOffset() + ", duration: " + defaultFilter.getDuration() + ", transition: " + transition.name());

            // Adds getTargetHeight() minus getTargetWidth() per clip to the estimate that sizes
            // the music list and all three passes.
            durationEstMs += h.getTargetHeight() - h.getTargetWidth();
            Logger2.trace("MovieEditor", "buildEdit: durationEstMs: " + durationEstMs);

            previousClip = h;
        }

        // Remove nulls (skipped files)
        Iterator<ProcessingOptions> iterator = filters.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == null) {
                iterator.remove();
            }
        }

        int videoFilter = spec.getVideoFilter();
        Logger2.trace("MovieEditor", "buildEdit: videoFilter: " + videoFilter);
        // A non-zero filter records an analytics event; the id itself later goes to
        // LutInstaller.installLutFile.
        if (videoFilter != 0) {
            Analytics.getInstance(context).trackEvent(context.getString(UploadStrings.CAMPAIGN_CATEGORY_UPLOADS), context.getString(UploadStrings.CAMPAIGN_ACTION_EFFECT));
        }

        // Generate list of music files to match total duration
        ArrayList<String> musicFiles = new ArrayList<>();
        // Example: an estimate of 95000 with getPosition() 30000 adds the track four times,
        // reaching 120000; an estimate of 0 or below adds none.
        if(musicTrack != null) {
            int musicDurationEstMs = 0;
            while (musicDurationEstMs < durationEstMs) {
                musicFiles.add(musicTrack.getLabel());
                musicDurationEstMs += musicTrack.getPosition();
                Logger2.trace("MovieEditor", "buildEdit: musicDurationEstMs: " + musicDurationEstMs + ", durationEstMs: " + durationEstMs);
            }
            Analytics.getInstance(context).trackWithLabel(context.getString(UploadStrings.CAMPAIGN_CATEGORY_UPLOADS), context.getString(UploadStrings.CAMPAIGN_ACTION_MUSIC), musicTrack.getKey());
        }

        int movieHeight;
        int movieWidth;
        String bitrate;
        // MAX shares HIGH's 1920x1080 but doubles the bitrate; a null quality throws
        // NullPointerException at the switch itself.
        switch(quality) {
            case MEDIUM:
                movieWidth = 1280;
                movieHeight = 720;
                bitrate = "2M";
                break;
            case HIGH:
                movieWidth = 1920;
                movieHeight = 1080;
                bitrate = "4M";
                break;
            case MAX:
                movieWidth = 1920;
                movieHeight = 1080;
                bitrate = "8M";
                break;
            default:
                throw new RuntimeException("Unknown quality");
        }

        try {
            // Render visuals
            editor.setCallback(this::reportVisualsProgress);
            // Each pass installs its own progress callback first, so its reports land in that
            // pass's band.
            VideoEditor.MergeResult visualsSuccess = editor.mergeMovieVisuals(context, filters, visualsDest.getAbsolutePath(),
                    durationEstMs, LutInstaller.installLutFile(context, videoFilter), hwAccel, movieWidth, movieHeight, bitrate, 30);
            if (!visualsSuccess.isSuccess()) {
                String edreason = visualsSuccess.getErrorMessage();
                Logger2.trace("MovieEditor", "buildEdit: !visuals success: " + edreason);
                // On this error text, every source file referenced by filters is deleted, in
                // addition to the outputs.
                if (edreason.contains("Invalid data found when processing input")) {
                    Logger2.trace("MovieEditor", "buildEdit: Invalid: Delete all clips");
                    for (ProcessingOptions clipOptions : filters) {
                        new File(clipOptions.path).delete();
                    }
                }
                // Cancellation ends quietly, with outputs removed and null returned. Other reasons
                // report "#b1" for visuals, "#b6" for audio and "#b7" for the merge.
                if (!edreason.equals("CancellationException")) {
                    listener.onError("#b1");
                }
                deleteFiles(musicDest, visualsDest, movieDest);
                return null;
            }

            // Render music
            editor.setCallback(this::reportAudioProgress);
            // The fade length is passed only when there is music; otherwise 0.
            VideoEditor.MergeResult audioSuccess = editor.mergeMovieAudio(filters, musicFiles, musicDest.getAbsolutePath(), durationEstMs, musicFiles.size() > 0 ? spec.getFadeMs() : 0, spec.getVolume());
            if (!audioSuccess.isSuccess()) {
                String edreason = audioSuccess.getErrorMessage();
                Logger2.trace("MovieEditor", "buildEdit: !audio success: " + edreason);
                if (edreason.contains("Invalid data found when processing input")) {
                    Logger2.trace("MovieEditor", "buildEdit: Invalid: Delete all clips");
                    for (ProcessingOptions clipOptions : filters) {
                        new File(clipOptions.path).delete();
                    }
                }
                if (!edreason.equals("CancellationException")) {
                    listener.onError("#b6");
                }
                deleteFiles(musicDest, visualsDest, movieDest);
                return null;
            }

            // Render final file
            editor.setCallback(this::reportMergeProgress);
            // Combines the two intermediate files into movieDest.
            VideoEditor.MergeResult mergeSuccess = editor.mergeAudioAndVisuals(visualsDest.getAbsolutePath(), musicDest.getAbsolutePath(), movieDest.getAbsolutePath(), durationEstMs);
            if (!mergeSuccess.isSuccess()) {
                String edreason = mergeSuccess.getErrorMessage();
                Logger2.trace("MovieEditor", "buildEdit: !merge success: " + edreason);
                if (edreason.contains("Invalid data found when processing input")) {
                    Logger2.trace("MovieEditor", "buildEdit: Invalid: Delete all clips");
                    for (ProcessingOptions clipOptions : filters) {
                        new File(clipOptions.path).delete();
                    }
                }
                if (!edreason.equals("CancellationException")) {
                    listener.onError("#b7");
                }
                deleteFiles(musicDest, visualsDest, movieDest);
                return null;
            }

        } catch (Exception e) {
            // Any exception thrown during the three passes reports "#b2".
            Logger2.traceError("MovieEditor", "buildEdit: Exception", e);
            listener.onError("#b2");
            deleteFiles(musicDest, visualsDest, movieDest);
            return null;
        }

        // Only the intermediates are removed; the merged movie stays and is returned.
        deleteFiles(musicDest, visualsDest);

        listener.onSuccess();
        return movieDest;
    }

}
