/*
 * Builds ffmpeg argument lists for probing, frame extraction, still-image clips, stream muxing,
 * timeline concatenation of audio and video, and transcoding, then runs the bundled ffmpeg binary
 * as a child process. Each public operation fills a list of words and passes it to executeCommand,
 * which blocks until the process exits while two OutputGobbler threads forward stdout and stderr
 * lines to a ProcessListener. InfoParser is one such listener and copies duration, codecs, size,
 * frame rate and rotation from ffmpeg's input header into a ProcessingOptions. The binary and
 * library paths are static and shared by all instances. The running process and the cancel flag
 * belong to one instance, so cancelRunningProcess only stops a command started by the same object.
 */
package app.ffmpeg;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import app.core2.ExitTransition;
import logging.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegController {

    private static final String TAG = "FFmpegController";

    /**
     * Shared by every instance and filled by the constructor while either path is empty; the
     * binary path stays null if the binary is not found, so a later construction tries again.
     */
    private static String libraryPath;
    private static String ffmpegPath;

    /**
     * Non-null only while runProcess is waiting on a command; cancelRunningProcess reads it to
     * find the process to stop.
     */
    private Process process = null;

    /**
     * Reset at the start of each run and set by cancelRunningProcess; runProcess checks it to
     * choose between onCancelled and onComplete.
     */
    private boolean cancelled = false;


    /**
     * Tolerance passed to MediaUtils.isBefore in both concat methods when deciding whether to keep
     * the part of a clip before or after its slow-motion range.
     */
    private final static double EPSILON_ZERO_TO_ONE = 0.01;

    /**
     * Has one entry per option in list order, including options whose path is null, so a position
     * in the result matches the listIterator index used in the concat loops.
     */
    private static List<Double> collectDurations(List<ProcessingOptions> options) {
        List<Double> durations = new ArrayList<>();
        for (ProcessingOptions option : options) durations.add(option.getDuration());
        return durations;
    }

    /**
     * Logs each argument in slices of at most 1000 characters so a long filter graph is not cut
     * off by the log line limit.
     */
    private static void logCommands(Collection<String> command) {
        for (String s: command) {
            int max_subcommand_length = 1000;
            // The bound is length / 1000 inclusive; a 2500-character word gives i = 0, 1, 2 and
            // the slices [0,1000), [1000,2000) and [2000,2500).
            for (int i = 0; i <= s.length() / max_subcommand_length; i++) {
                int start = i * max_subcommand_length;
                int end = ((i + 1) * max_subcommand_length > s.length()) ?
                        s.length() : (i + 1) * max_subcommand_length;
                Logger2.info(TAG, "logCommandList: " + s.substring(start, end));
            }
        }
    }

    /**
     * A listener that reads ffmpeg's stderr header for the input file and writes what it finds
     * into the target options. onCancelled and onComplete do nothing, so the target holds whatever
     * was parsed before the process ended.
     */
    public static class InfoParser implements ProcessListener {

        private ProcessingOptions target;

        private DateFormat dateFormat;
        /**
         * Matches the rate figure ffmpeg prints before "fps", for example "29.97 fps", or "1k fps"
         * for large rates.
         */
        private Pattern fpsPattern = Pattern.compile("[0-9.k]+ fps");

        /**
         * Stays true until the first line containing "Output #0". Stream lines after that describe
         * the output, so they must not overwrite the input's values.
         */
        private boolean headerPending = true;

        public InfoParser(ProcessingOptions target) {
            this.target = target;

            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.ENGLISH);
        }

        /**
         * Returns the part of a stream line after its third colon, with commas inside parentheses
         * and colons inside square brackets turned into semicolons, so a later split on commas
         * gives one field per stream property.
         */
        private String normalizeInfoLine(String fullLine) {

            // For "  Stream #0:0(und): Video: h264 (High), yuv420p(tv, bt709), 1920x1080 [SAR 1:1
            // DAR 16:9]", the fields from index 3 onward are joined back with colons, which gives
            // " h264 (High), yuv420p(tv, bt709), 1920x1080 [SAR 1:1 DAR 16:9]".
            String[] tmpArr1 = fullLine.split(":");
            StringBuilder fixedInfoString = new StringBuilder(
                    TextUtils.join(":", Arrays.copyOfRange(tmpArr1, 3, tmpArr1.length)));

            boolean inBrackets = false;
            boolean inSquareBrackets = false;

            // Each replacement is one character for one character, so positions do not shift while
            // the loop runs. The flags are booleans, not depth counters, so the first closing
            // bracket ends the bracketed state even inside nested brackets.
            for (int i = 0; i < fixedInfoString.length(); i++) {
                switch (fixedInfoString.charAt(i)) {
                    case '(':
                        inBrackets = true;
                        break;
                    case '[':
                        inSquareBrackets = true;
                        break;
                    case ')':
                        inBrackets = false;
                        break;
                    case ']':
                        inSquareBrackets = false;
                        break;
                    case ',':
                        if (inBrackets) fixedInfoString.setCharAt(i, ';');
                        break;
                    case ':':
                        if (inSquareBrackets) fixedInfoString.setCharAt(i, ';');
                        break;
                }
            }

            return fixedInfoString.toString();
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onComplete(int returnCode) {
        }

        @Override
        public void onOutput(String line) {

            // The check for "Output #0" runs before the early return, so the "Output #0" line
            // itself is ignored as well.
            if (headerPending && line.contains("Output #0")) {
                headerPending = false;
            }
            if (!headerPending) {
                return;
            }

            // "  Duration: 00:01:02.50, start: ..." is cut to the text before the first comma and
            // split on colons into ["  Duration", " 00", "01", "02.50"], which gives 0*3600 + 1*60
            // + 2.5 = 62.5 seconds.
            if (line.contains("Duration:")) {
                String rawDuration = (line.split(","))[0];
                String[] units = rawDuration.split(":");
                // A value that does not parse as a number throws out of onOutput. OutputGobbler
                // catches the exception and stops reading that stream.
                double duration =
                        Double.parseDouble(units[1].trim()) * 60 * 60 +
                                Double.parseDouble(units[2].trim()) * 60 +
                                Double.parseDouble(units[3].trim());
                target.setDuration(duration);
            } else if (line.contains(": Video:")) {
                String normalizedInfoString = normalizeInfoLine(line);
                Logger2.info(TAG, "Video: line: " + normalizedInfoString);

                String[] infoArr = normalizedInfoString.split(",");
                // With the example in normalizeInfoLine, the third field is " 1920x1080 [SAR 1;1
                // DAR 16;9]". Its first word, "1920x1080", splits on "x" into width 1920 and
                // height 1080. The codec is the whole first field, "h264 (High)".
                String[] size = infoArr[2].trim().split(" ")[0].split("x");
                target.setVideoCodec(infoArr[0].trim());
                try {
                    target.setSize(new ProcessingOptions.Size2(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
                } catch (NumberFormatException e) {
                    Logger2.error(TAG, "NumberFormatException: " + line, e);
                }
                try {
                    // The frame rate is matched on the raw line, not the normalized one. "1k fps"
                    // becomes "1000" before parsing.
                    Matcher m = fpsPattern.matcher(line);
                    if (m.find()) {
                        String value = m.group(0);
                        String numericValue = value.split(" ")[0];
                        numericValue = numericValue.replace("k", "000");
                        target.setFrameRate(Float.parseFloat(numericValue));
                    }
                } catch (Exception e) {
                    Logger2.error(TAG, "Exception: " + line, e);
                }
            } else if (line.contains(": Audio:")) {
                String normalizedInfoString = normalizeInfoLine(line);
                Logger2.info(TAG, "Audio: line: " + normalizedInfoString);

                String[] infoArr = normalizedInfoString.split(",");
                target.setAudioCodec(infoArr[0].trim());
            } else if (line.startsWith("      rotate")) {
                Logger2.info(TAG, "InfoParser: rotate");
                String[] arr = line.split(":");
                try {
                    target.setRotation(Integer.parseInt(arr[1].trim()));
                } catch (Exception e) {
                    Logger2.error(TAG, "Exception", e);
                }
            }
        }

    }

    /**
     * Runs the command with the directory that holds the ffmpeg binary as its working directory.
     * The exit code from runProcess is dropped here, so callers see it only through the listener.
     */
    private void executeCommand(List<String> command, ProcessListener listener)
            throws IOException, InterruptedException {

        File path = (new File(ffmpegPath)).getParentFile();
        runProcess(command, listener, path);
    }

    /**
     * Blocks the calling thread until ffmpeg exits. It then reports exactly one of onCancelled or
     * onComplete to the listener and returns the exit code.
     */
    private int runProcess(List<String> commandWords, ProcessListener listener, File path) throws IOException, InterruptedException {

        for (String word : commandWords) {
            String.format(Locale.US, "%s", word);
        }

        ProcessBuilder builder = new ProcessBuilder(commandWords);
        builder.environment().put("LD_LIBRARY_PATH", libraryPath);
        builder.directory(path);

        StringBuilder commandString = new StringBuilder();
        for (String word : commandWords) commandString.append(word).append(' ');
        // The full command line is the first line the listener receives, before any process
        // output.
        listener.onOutput(commandString.toString());

        // The flag is cleared before the process starts, so a cancel requested for an earlier
        // command cannot mark this one as cancelled.
        cancelled = false;

        process = builder.start();

        OutputGobbler errorGobbler = new OutputGobbler(process.getErrorStream(), listener);
        OutputGobbler outputGobbler = new OutputGobbler(process.getInputStream(), listener);

        errorGobbler.start();
        outputGobbler.start();
        // waitFor can return before the reader threads have drained the pipes. The loop below
        // waits at most 10 × 50 ms = 500 ms for trailing lines, then reports completion even if a
        // gobbler is still running.
        int returnCode = process.waitFor();

        for (int i = 0; i < 10 && (!errorGobbler.isFinished() || !outputGobbler.isFinished()); i++) {
            Logger2.info(TAG, "Waiting for gobblers to complete: " + i);
            TimeUnit.MILLISECONDS.sleep(50);
        }

        // Clearing the field makes a later cancelRunningProcess call return without doing
        // anything.
        process = null;

        if (cancelled) listener.onCancelled();
        else listener.onComplete(returnCode);
        return returnCode;
    }

    /**
     * Only the first Context that finds the binary decides the static paths. libraryPath is set
     * before findBinary because findBinary looks in that directory.
     */
    public FFmpegController(Context context) {

        if (TextUtils.isEmpty(ffmpegPath) || TextUtils.isEmpty(libraryPath)) {
            libraryPath = context.getApplicationInfo().nativeLibraryDir;
            ffmpegPath = findBinary(context, "libffmpeg.so");
        }
    }

    /**
     * Returns the canonical path of the named file inside libraryPath, or null if the file is
     * missing or resolving fails; in either case a warning is logged instead of an exception being
     * thrown.
     */
    private static String findBinary(Context context, String binaryName) {

        String path;
        try {
            File binaryFile = new File(libraryPath, binaryName);
            path = binaryFile.getCanonicalPath();

            if (!binaryFile.exists()) {
                throw new FileNotFoundException(path);
            }
            Logger2.info(TAG, "Using ffmpeg binary at: " + path);

            return path;
        } catch (Exception e) {
            Logger2.warn(TAG, "findBinary failed: " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Writes "q" to ffmpeg's standard input, which ffmpeg reads as a request to stop and finish
     * its output. The process is not killed, so runProcess still returns only when ffmpeg exits.
     */
    void cancelRunningProcess() {
        Logger2.info(TAG, "cancelRunningProcess: " + process);
        // Works on a local copy because runProcess may clear the field on another thread while
        // this method runs.
        Process proc = process;
        // Returning when already cancelled means repeated calls write the stop key only once per
        // run.
        if (proc == null || cancelled) return;

        // Set before the write so that, when the process exits, runProcess reports onCancelled
        // instead of onComplete.
        cancelled = true;

        OutputStream out = null;

        try {
            out = proc.getOutputStream();

            PrintWriter writer = new PrintWriter(out);
            Logger2.info(TAG, "cancelRunningProcess: write q");
            // Closing the writer also closes ffmpeg's standard input after the key is sent.
            writer.write("q");
            writer.flush();
            writer.close();

            Logger2.info(TAG, "cancelRunningProcess: q written");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Writes one frame of the input to out.path, optionally after seeking and filtering.
     */
    public void extractFrame(ProcessingOptions in, ProcessingOptions out, ProcessListener listener)
            throws IOException, InterruptedException {

        final String path = in.path;

        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-y");

        // Placed before -i, so ffmpeg seeks in the input before decoding. Locale.US keeps a dot as
        // the decimal separator, for example 1.50 and not 1,50.
        if (in.getStartOffset() > 0) {
            cmd.add("-ss");
            cmd.add(String.format(Locale.US, "%.2f", in.getStartOffset()));
        }

        cmd.add("-i");
        cmd.add(path);

        if (in.getVideoFilter() != null) {
            cmd.add("-vf");
            cmd.add(in.getVideoFilter());
        }

        cmd.add("-vframes");
        cmd.add("1");

        // Without -f, ffmpeg picks the output format from the extension of out.path.
        if (out.getFormat() != null) {
            cmd.add("-f");
            cmd.add(out.getFormat());
        }

        cmd.add(out.path);
        executeCommand(cmd, listener);
    }

    /**
     * Runs ffmpeg only far enough to print the input header. The caller's listener, for example an
     * InfoParser targeting in, is what fills the object; this method returns the same instance it
     * received.
     */
    public ProcessingOptions probeMedia(ProcessingOptions in, ProcessListener listener)
            throws IOException, InterruptedException {

        final String path = in.path;

        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(path);
        // A zero output length with the null muxer makes ffmpeg open and describe the input
        // without writing any file.
        cmd.add("-t");
        cmd.add("0");
        cmd.add("-f");
        cmd.add("null");
        cmd.add("-");

        executeCommand(cmd, listener);

        try {
            Thread.sleep(200L);
        } catch (Exception e) {
        }
        // The returned object is in itself, updated only by whatever the listener wrote during the
        // run.
        return in;
    }

    /**
     * Turns a single image into a 3-second H.264 clip at 2 frames per second with a silent AAC
     * track.
     */
    void createStillVideo(
            ProcessingOptions in,
            ProcessingOptions out,
            ProcessListener listener) throws IOException, InterruptedException {

        final String path = in.path;

        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-y");

        // -loop 1 repeats the image without end, and aevalsrc=0 is an endless silent source; the
        // -t 3 below is what bounds the output.
        cmd.add("-loop");
        cmd.add("1");

        cmd.add("-i");
        cmd.add(path);

        cmd.add("-f");
        cmd.add("lavfi");
        cmd.add("-i");
        cmd.add("aevalsrc=0");

        if (in.getVideoFilter() != null) {
            cmd.add("-vf");
            cmd.add(in.getVideoFilter());
        }

        cmd.add("-t");
        cmd.add("3");

        cmd.add("-vcodec");
        cmd.add("libx264");

        // yuv420p is the pixel format most H.264 players accept. +faststart moves the MP4 index to
        // the front of the file so playback can begin before the whole file is read.
        cmd.add("-pix_fmt");
        cmd.add("yuv420p");

        cmd.add("-r");
        cmd.add("2");

        cmd.add("-g");
        cmd.add("0");

        cmd.add("-acodec");
        cmd.add("aac");

        cmd.add("-movflags");
        cmd.add("+faststart");

        cmd.add(out.path);
        executeCommand(cmd, listener);
    }

    /**
     * Builds a file with the video streams of the first input and the audio streams of the second,
     * copied without re-encoding.
     */
    public void muxAudioVideo(
            ProcessingOptions in1,
            ProcessingOptions in2,
            ProcessingOptions out,
            ProcessListener listener)
            throws IOException, InterruptedException {

        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-y");
        cmd.add("-i");
        cmd.add((new File(in1.path)).getCanonicalPath());

        cmd.add("-i");
        cmd.add((new File(in2.path)).getCanonicalPath());

        // "0:v" and "1:a" select streams by input position, so ffmpeg fails if in1 has no video or
        // in2 has no audio.
        cmd.add("-map");
        cmd.add("0:v");
        cmd.add("-map");
        cmd.add("1:a");

        cmd.add("-vcodec");
        cmd.add("copy");
        cmd.add("-acodec");
        cmd.add("copy");

        cmd.add((new File(out.path)).getCanonicalPath());
        executeCommand(cmd, listener);
    }

    /**
     * Builds one filter graph that places every clip's audio on a shared timeline, optionally
     * mixes in music tracks, and encodes the result to mono AAC at audioOut. The durations and
     * start offsets come from the options, and the duration argument, divided by 1000, is the
     * output length.
     */
    void concatAudioTracks(ArrayList<ProcessingOptions> videos,
                           ProcessingOptions audioOut,
                           float fadeDuration,
                           List<String> rawAudioTracks,
                           int audioMode,
                           int gain,
                           int duration,
                           ProcessListener listener)
            throws IOException, InterruptedException {

        List<Double> durations = collectDurations(videos);

        // Music is used only when tracks are given and audioMode is positive. Clip sound is
        // dropped only when music is present and gain is 0 or below; without music, clip audio is
        // kept even at gain 0, and the gain filter below then scales it to 0.
        boolean haveMusic = rawAudioTracks.size() > 0 && audioMode > 0;
        boolean haveAudio = !(gain <= 0 && haveMusic);

        List<String> inputs = new ArrayList<>();
        List<String> audioChains = new ArrayList<>();

        inputs.add(ffmpegPath);
        inputs.add("-y");

        int inputCount = 0;
        // A clip with no audio codec gets a silent lavfi source, so every clip input has an audio
        // stream for its [i:a] label. inputCount is the index at which the music inputs begin.
        for (ProcessingOptions option : videos) {
            if (option.path == null) continue;
            if (option.getAudioCodec() != null) {
                inputs.add("-i");
                inputs.add(option.path);
            } else {
                inputs.add("-f");
                inputs.add("lavfi");
                inputs.add("-i");
                inputs.add("aevalsrc=0");
            }
            inputCount++;
        }
        if (haveMusic) {
            for (String trackPath : rawAudioTracks) {
                inputs.add("-i");
                inputs.add(trackPath);
            }
        }

        inputs.add("-filter_complex");

        double totalTimeMilliSec = 0d;

        {
            List<String> audioTracks = new ArrayList<>();
            List<DurationRatio> videoDurations = new ArrayList<>();
            // whether the previous clip ended with a fade-out
            boolean applyFadeOut = false;

            // Walks the clips in timeline order. totalTimeMilliSec holds the current clip's start
            // on the shared timeline.
            for (ListIterator<ProcessingOptions> pos = videos.listIterator(); pos.hasNext(); ) {
                final int index = pos.nextIndex();
                ProcessingOptions inputOption = pos.next();

                String inLabel = String.format("[%s:a]", index);
                String outLabel;

                double cliptStartTimeMs = inputOption.getStartOffset();
                double clipEndTimeMs = cliptStartTimeMs + durations.get(index);
                boolean haveSlowMotion = inputOption.getSlowMotion() != null;
                double slowStartTimeMs = haveSlowMotion ? inputOption.getSlowMotion().getTime() : -1;
                double slowEndTimeMs = haveSlowMotion ? slowStartTimeMs + inputOption.getSlowMotion().getDuration() : -1;

                double slowMotionDuration = haveSlowMotion ? slowEndTimeMs - slowStartTimeMs : -1;
                // The slow range is stretched by dividing by getSlowMotion().getVolume(). A 2-unit
                // range at 0.5 becomes 4, so durationDiff is 2.
                double newSlowMotionDuration = haveSlowMotion ? slowMotionDuration / inputOption.getSlowMotion().getVolume() : 0.0d;

                double durationDiff = haveSlowMotion ? newSlowMotionDuration - slowMotionDuration : 0;

                // A clip of 5 with that slow range plays for 7; with a fade exit and fadeDuration
                // 1 it counts as 6, so the next clip starts 1 early and overlaps its fade.
                double playbackDuration = durations.get(index) + durationDiff;
                if (inputOption.getTransition() == ExitTransition.FADE) {
                    playbackDuration -= fadeDuration;
                }

                // Records the clip's start on the timeline and its music volume. The music volume
                // expression is built from these.
                videoDurations.add(new DurationRatio(totalTimeMilliSec, inputOption.getGain()));

                if (haveAudio) {
                    if (haveSlowMotion) {

                        String label;
                        TimeRange slowMotion = new TimeRange(slowStartTimeMs, slowEndTimeMs);
                        List<TimeRange> segments = new ArrayList<>();
                        // The slow range is always a segment. The lead-in and tail segments are
                        // added only when the isBefore checks with the tolerance return false.
                        // Each segment trims the same input and resets its timestamps to 0.
                        if (!MediaUtils.isBefore(cliptStartTimeMs, slowStartTimeMs, EPSILON_ZERO_TO_ONE))
                            segments.add(new TimeRange(cliptStartTimeMs, slowStartTimeMs));
                        segments.add(slowMotion);
                        if (!MediaUtils.isBefore(slowEndTimeMs, clipEndTimeMs, EPSILON_ZERO_TO_ONE))
                            segments.add(new TimeRange(slowEndTimeMs, clipEndTimeMs));
                        List<String> producedTracks = new ArrayList<>();
                        for (ListIterator<TimeRange> iterator = segments.listIterator(); iterator.hasNext(); ) {
                            int trim = iterator.nextIndex();
                            TimeRange segment = iterator.next();
                            label = MediaUtils.format("[a{video}_trim{trim}]",
                                    new Pair<>("video", index),
                                    new Pair<>("trim", trim));

                            List<String> chain = new ArrayList<>();
                            chain.add(FfmpegFilters.trimFilter(segment.start, segment.end));
                            chain.add(FfmpegFilters.resetPtsFilter());
                            // Only the slow segment gets the tempo filter; the other segments keep
                            // their speed.
                            if (segment == slowMotion && inputOption.getSlowMotion() != null) {
                                chain.add(FfmpegFilters.tempoFilter(inputOption.getSlowMotion().getVolume()));
                            }

                            audioChains.add(FilterLabels.labelTriple(inLabel, TemplateUtils.join(chain, ","), label));
                            producedTracks.add(label);
                        }
                        // With a single segment there is nothing to join, so its label is used
                        // directly.
                        if (producedTracks.size() > 1) {
                            String labelOut = MediaUtils.format("[com_a_slomo{video}]", new Pair<>("video", index));
                            audioChains.add(FfmpegFilters.concatFilter(producedTracks, labelOut));
                            inLabel = labelOut;
                        } else {
                            inLabel = producedTracks.get(0);
                        }
                    } else {
                        outLabel = MediaUtils.format("[a{video}_trim]", new Pair<>("video", index));
                        List<String> chain = new ArrayList<>();
                        chain.add(FfmpegFilters.trimFilter(cliptStartTimeMs, clipEndTimeMs));
                        chain.add(FfmpegFilters.resetPtsFilter());
                        audioChains.add(FilterLabels.labelTriple(inLabel, TemplateUtils.join(chain, ","), outLabel));
                        inLabel = outLabel;
                    }

                    outLabel = MediaUtils.format("[a_fade{video}]", new Pair<>("video", index));
                    List<String> fadeChain = new ArrayList<>();

                    // A fade-in is added when the previous clip ended with a fade-out, so the two
                    // overlapping audio tails crossfade.
                    if (applyFadeOut) {
                        fadeChain.add(FfmpegFilters.fadeFilter(FadeDirection.IN, 0.0, fadeDuration));
                    }
                    applyFadeOut = inputOption.getTransition() == ExitTransition.FADE;
                    if (applyFadeOut) {
                        // The fade-out starts at playbackDuration in the clip's own time, which
                        // begins at 0 after the timestamp reset; in the 6-and-1 example it runs
                        // from 6 to 7.
                        fadeChain.add(FfmpegFilters.fadeFilter(FadeDirection.OUT, playbackDuration, fadeDuration));
                    }
                    // Only volumes below 1 add a filter; 1 and above leave the level as it is.
                    if (inputOption.getVolume() < 1) {
                        fadeChain.add(FfmpegFilters.volumeFilter(inputOption.getVolume()));
                    }
                    // The chain is added only when it has filters, so inLabel keeps pointing at
                    // the last label that was produced.
                    if (fadeChain.size() > 0) {
                        audioChains.add(FilterLabels.labelTriple(inLabel, TemplateUtils.join(fadeChain, ","), outLabel));
                        inLabel = outLabel;
                    }

                    // prepend silence so the clip starts at its place on the timeline
                    if (totalTimeMilliSec > 0) {
                        String padOut = MediaUtils.format("[na{video}]", new Pair<>("video", index));
                        String padIn = FfmpegFilters.silenceFilter(totalTimeMilliSec);
                        audioChains.add(FilterLabels.labelPair(padIn, padOut));
                        outLabel = MediaUtils.format("[pre_a{video}]", new Pair<>("video", index));
                        audioChains.add(FfmpegFilters.concatFilter(new String[]{padOut, inLabel}, outLabel));
                        inLabel = outLabel;
                    }

                    // Every clip except the last goes through FfmpegFilters.padFilter and is cut
                    // to duration / 1000, the same length as the -t limit on the output.
                    if (index < videos.size() - 1) {
                        outLabel = MediaUtils.format("[a{video}]", new Pair<>("video", index));

                        List<String> clipChain = new ArrayList<>();
                        clipChain.add(FfmpegFilters.padFilter());
                        clipChain.add(FfmpegFilters.trimFilter(0.0, duration / 1000.0));
                        audioChains.add(FilterLabels.labelTriple(inLabel, TemplateUtils.join(clipChain, ","), outLabel));
                        audioTracks.add(outLabel);
                    } else {
                        audioTracks.add(inLabel);
                    }
                }
                // The timeline advances even when clip audio is off, because the music trim, the
                // fade and the volume expression use the total length.
                totalTimeMilliSec += playbackDuration;
            }

            // The last clip's fade-out was subtracted from its length but no clip overlaps it, so
            // it is added back. For clips of 5 and 4 that both fade by 1, the total is 4 + 3 + 1 =
            // 8.
            if (applyFadeOut) {
                totalTimeMilliSec += fadeDuration;
            }

            String gainOut = "";
            if (haveAudio) {
                // Several clip tracks are mixed into one; a single track is used as it is.
                if (audioTracks.size() > 1) {
                    gainOut = "[a_mixed]";
                    audioChains.add(FfmpegFilters.mixFilter(audioTracks, gainOut, true));
                } else {
                    gainOut = audioTracks.get(0);
                }
                // gain is a percentage; 50 adds a volume filter of 0.5, and 100 or more adds none.
                if (gain < 100) {
                    final String gainIn = gainOut;
                    gainOut = "[audio_vol]";
                    audioChains.add(
                            FilterLabels.labelTriple(gainIn,
                                    FfmpegFilters.volumeFilter(gain / 100f), gainOut));
                }
            }
            String musicOut = "";
            if (haveMusic) {
                StringBuilder musicIn = new StringBuilder();
                if (rawAudioTracks.size() > 1) {
                    List<String> refs = new ArrayList<>();
                    for (int i = 0; i < rawAudioTracks.size(); i++) {
                        // Music inputs come after all clip inputs, so with 3 clips and 2 tracks
                        // the references are [3:a] and [4:a], joined into one stream.
                        refs.add(MediaUtils.format("[{audio}:a]", new Pair<>("audio", inputCount + i)));
                    }
                    musicIn.append("[music_concat]");
                    audioChains.add(FfmpegFilters.concatFilter(refs, musicIn.toString()));
                } else {
                    musicIn.append(MediaUtils.format("[{audio}:a]", new Pair<>("audio", inputCount)));
                }

                musicOut = "[music_vol]";
                List<String> musicChain = new ArrayList<>();
                // The music is cut to the timeline length and fades out over the last
                // fadeDuration; with a total of 8 and fade 1, the fade runs from 7 to 8.
                musicChain.add(FfmpegFilters.trimFilter(0.0, totalTimeMilliSec));

                musicChain.add(FfmpegFilters.fadeFilter(FadeDirection.OUT, totalTimeMilliSec - fadeDuration, fadeDuration));
                // A null expression leaves the music at its level. Otherwise the volume follows
                // the clip starts and gains recorded in videoDurations for the given audio mode.
                String volumeChain = VolumeExpressions.buildVolumeExpression(videoDurations, audioMode);
                if (volumeChain != null) musicChain.add(volumeChain);

                audioChains.add(FilterLabels.labelTriple(musicIn.toString(), TemplateUtils.join(musicChain, ","), musicOut));
            }
            String outputLabel;

            // haveAudio is false only when haveMusic is true, so the output label is always the
            // music, the clip audio, or their mix.
            if (haveMusic && haveAudio) {
                outputLabel = "[am_mixed]";
                audioChains.add(FfmpegFilters.mixFilter(new String[]{musicOut, gainOut}, outputLabel, true));
            } else {
                outputLabel = haveMusic ? musicOut : gainOut;
            }

            inputs.add(TemplateUtils.join(audioChains, ";"));

            inputs.add("-map");
            inputs.add(String.valueOf(outputLabel));

            inputs.add("-t");
            // The output length is duration in milliseconds converted to seconds and rounded to
            // two places by MediaUtils.round.
            inputs.add(String.valueOf(MediaUtils.round(duration / 1000f, 2)));

            inputs.add("-acodec");
            inputs.add("aac");

            inputs.add("-ac");
            inputs.add(String.valueOf(1));

            inputs.add("-b:a");
            inputs.add(128 + "k");

            inputs.add((new File(audioOut.path)).getCanonicalPath());

            logCommands(inputs);
            executeCommand(inputs, listener);
        }
    }


    /**
     * Builds one filter graph that trims each clip, applies slow motion, fits it into a black
     * width × height canvas, fades it, shifts it to its start on the timeline, and then overlays
     * all clips on the canvas in order. An optional LUT and watermark are applied last, before
     * H.264 encoding.
     */
    public void concatVideoTracks(ArrayList<ProcessingOptions> options,
                                  ProcessingOptions out,
                                  float fadeDuration,
                                  String watermarkPath,
                                  String lutPath,
                                  int width, int height,
                                  String vBitrate, int frameRate,
                                  ProcessListener listener)
            throws IOException, InterruptedException {

        final List<Double> durations = collectDurations(options);

        String color = "black";
        List<String> inputs = new ArrayList<>();
        List<String> videoChains = new ArrayList<>();

        inputs.add(ffmpegPath);
        inputs.add("-y");

        // After this block and the watermark, inputIndex equals the input position of the color
        // canvas added next. The watermark, when present, sits at inputIndex - 1.
        int inputIndex = 0;
        for (ProcessingOptions option : options) {
            if (option.path == null) continue;
            inputs.add("-i");
            inputs.add(option.path);
            inputIndex++;
        }
        if (!TextUtils.isEmpty(watermarkPath)) {
            inputs.add("-i");
            inputs.add(watermarkPath);
            inputIndex++;
        }

        inputs.add("-f");
        inputs.add("lavfi");
        inputs.add("-i");
        String canvas = MediaUtils.format("color={color}:s={width}x{height}",
                new Pair<>("color", color),
                new Pair<>("width", width),
                new Pair<>("height", height));
        inputs.add(canvas);


        inputs.add("-filter_complex");

        // Starts at the first input's video but is overwritten on every pass. After the loops it
        // names the final composite that is mapped to the output.
        String activeLabel = "[0:v]";
        double runningTimeMilliSec = 0.0;
        double scaledClipDuration;
        // whether the previous clip ended with a fade-out
        boolean applyFade = false;
        for (ListIterator<ProcessingOptions> pos = options.listIterator(); pos.hasNext(); ) {
            final int index = pos.nextIndex();
            ProcessingOptions inputOption = pos.next();
            final String inLabel = String.format("[%s:v]", index);

            double durationDiff;

            if (inputOption.getSlowMotion() != null) {
                double cliptStartTimeMs = inputOption.getStartOffset();
                double slowStartTimeMs = inputOption.getSlowMotion().getTime();
                double fastEndTimeMs = slowStartTimeMs + inputOption.getSlowMotion().getDuration();
                double clipEndTimeMs = cliptStartTimeMs + durations.get(index);
                double slowMotionDuration = fastEndTimeMs - slowStartTimeMs;
                // A factor of 0.5 doubles the range, and setpts=PTS/0.5 below stretches its frames
                // to match.
                double newSlowMotionDuration = slowMotionDuration / inputOption.getSlowMotion().getVolume();
                durationDiff = newSlowMotionDuration - slowMotionDuration;

                String label;
                {
                    TimeRange slowMotion = new TimeRange(slowStartTimeMs, fastEndTimeMs);
                    List<TimeRange> segments = new ArrayList<>();

                    if (!MediaUtils.isBefore(cliptStartTimeMs, slowStartTimeMs, EPSILON_ZERO_TO_ONE))
                        segments.add(new TimeRange(cliptStartTimeMs, slowStartTimeMs));
                    segments.add(slowMotion);
                    if (!MediaUtils.isBefore(fastEndTimeMs, clipEndTimeMs, EPSILON_ZERO_TO_ONE))
                        segments.add(new TimeRange(fastEndTimeMs, clipEndTimeMs));

                    List<String> splits = new ArrayList<>();
                    List<String> recombine = new ArrayList<>();
                    List<String> joins = new ArrayList<>();
                    for (ListIterator<TimeRange> iterator = segments.listIterator(); iterator.hasNext(); ) {
                        int trim = iterator.nextIndex();
                        TimeRange segment = iterator.next();

                        label = MediaUtils.format("[v{video_index}_trim{trim_index}]",
                                new Pair<>("video_index", index), new Pair<>("trim_index", trim));
                        String splitSpec = String.format("%s{command}%s", inLabel, label);

                        String command = MediaUtils.format("trim={start_time}:{end_time},setpts=PTS-STARTPTS",
                                new Pair<>("start_time", MediaUtils.round(segment.start,3)),
                                new Pair<>("end_time", MediaUtils.round(segment.end,3)));

                        splits.add(MediaUtils.format(splitSpec, new Pair<>("command", command)));

                        // The slow range is always one of the segments, so recombine always has
                        // exactly one entry and the concat joins every segment in time order.
                        if (segment == slowMotion) {
                            String slomoLabel = MediaUtils.format("[v{video_index}_slomo{trim_index}]",
                                    new Pair<>("video_index", index), new Pair<>("trim_index", trim));
                            splitSpec = String.format("%s{command}%s", label, slomoLabel);
                            command = MediaUtils.format("setpts=PTS/{slomo_value}",
                                    new Pair<>("slomo_value", inputOption.getSlowMotion().getVolume()));
                            recombine.add(MediaUtils.format(splitSpec, new Pair<>("command", command)));
                            joins.add(slomoLabel);
                        }
                        else {
                            joins.add(label);
                        }
                    }
                    videoChains.add(TemplateUtils.join(splits, ";"));
                    // The trim chains and the setpts chain are added as separate graph chains; the
                    // concat below links their labels.
                    videoChains.add(TemplateUtils.join(recombine, ";"));

                    activeLabel = MediaUtils.format("[com_v_slomo{video_index}]", new Pair<>("video_index", index));
                    label = String.format("%s{command}%s",
                            TemplateUtils.join(joins, ""), activeLabel);
                    String command = MediaUtils.format("concat=n={inputs}:v=1:a=0",
                            new Pair<>("inputs", joins.size()));
                    videoChains.add(MediaUtils.format(label, new Pair<>("command", command)));
                }
            }
            else {
                final double effectStartTimeMs = inputOption.getStartOffset();
                final double effectEndTimeMs = effectStartTimeMs + durations.get(index);

                // A clip without slow motion is trimmed to [start offset, start offset + duration]
                // and its timestamps are reset to 0.
                activeLabel = MediaUtils.format("[v{video_index}_trim{trim_index}]",
                        new Pair<>("video_index", index), new Pair<>("trim_index", index));
                String format = String.format("%s{command}%s", inLabel, activeLabel);
                String command = MediaUtils.format("trim={start_time}:{end_time},setpts=PTS-STARTPTS",
                        new Pair<>("start_time", MediaUtils.round(effectStartTimeMs,3)),
                        new Pair<>("end_time", MediaUtils.round(effectEndTimeMs,3)));
                videoChains.add(MediaUtils.format(format, new Pair<>("command", command)));

                durationDiff = 0.0;
            }
            // Matches playbackDuration in concatAudioTracks, so picture and sound use the same
            // clip starts and fade points.
            scaledClipDuration = durations.get(index) + durationDiff;
            if (inputOption.getTransition() == ExitTransition.FADE) scaledClipDuration -= fadeDuration;

            String outLabel = MediaUtils.format("[v{video_index}]", new Pair<>("video_index", index));
            String format = String.format("%s{command}%s", activeLabel, outLabel);

            List<String> chain = new ArrayList<>();
            if (!TextUtils.isEmpty(inputOption.getVideoFilter())) {
                chain.add(inputOption.getVideoFilter());
            }

            // Scales to fit inside the frame with even sizes. 1920x1080 into 720x1280 uses
            // min(0.375, 1.185) = 0.375, which gives 720x405; 405 is rounded down to 404. The
            // escaped commas keep ffmpeg from reading them as filter separators.
            String videoFilter = "scale=trunc(iw*min({width}/iw\\,{height}/ih)/2)*2:trunc(ih*min({width}/iw\\,{height}/ih)/2)*2";
            String videoString = MediaUtils.format(videoFilter, new Pair<>("width", width), new Pair<>("height", height));
            chain.add(videoString);

            // Centres the scaled picture. For 720x404 in 720x1280 the factor is 1, so x = 0 and y
            // = (1280 - 404) / 2 = 438.
            videoFilter = "pad={width}:{height}:(ow-iw*min(ow/iw\\,oh/ih))/2:(oh-ih*min(ow/iw\\,oh/ih))/2";
            videoString = MediaUtils.format(videoFilter, new Pair<>("width", width), new Pair<>("height", height));
            chain.add(videoString);

            // The fades act on the alpha channel, so a fading clip turns transparent over the clip
            // beneath it instead of going black.
            if (applyFade) {
                videoFilter = "fade=t=in:st=0:d={fade_duration}:alpha=1";
                videoString = MediaUtils.format(videoFilter, new Pair<>("fade_duration", fadeDuration));
                chain.add(videoString);
            }

            applyFade = inputOption.getTransition() == ExitTransition.FADE;
            if (applyFade) {
                videoFilter = "fade=t=out:st={fadeout_start}:d={fade_duration}:alpha=1";
                videoString = MediaUtils.format(videoFilter,
                        new Pair<>("fadeout_start", MediaUtils.round(scaledClipDuration,3)),
                        new Pair<>("fade_duration", fadeDuration));
                chain.add(videoString);
            }
            videoFilter = "format=pix_fmts={color_format}";
            // The yuva420p format keeps the alpha channel that the fades write, which the overlay
            // step needs.
            videoString = MediaUtils.format(videoFilter, new Pair<>("color_format", "yuva420p"));
            chain.add(videoString);

            // Shifts the clip so it appears at its timeline start in the overlay stage. The first
            // clip starts at 0 and needs no shift.
            if (runningTimeMilliSec != 0.0) {
                videoFilter = "setpts=expr=PTS-STARTPTS+{time_adj}/TB";
                videoString = MediaUtils.format(videoFilter,
                        new Pair<>("time_adj", MediaUtils.round(runningTimeMilliSec,3)));
                chain.add(videoString);
            }
            if (index > 0) {
                chain.add("fifo");
            }

            videoString = TemplateUtils.join(chain, ",");
            videoChains.add(MediaUtils.format(format, new Pair<>("command", videoString)));

            // Advances by the faded length, so the next clip begins during this clip's fade-out.
            runningTimeMilliSec += scaledClipDuration;
        }
        // The last fade-out is added back so the canvas lasts until that fade ends.
        if(applyFade) {
            runningTimeMilliSec += fadeDuration;
        }

        // the black canvas input, cut to the total length, is the base layer
        {
            // The canvas is trimmed to the total timeline length and becomes [over0], the base
            // layer of the overlays.
            String canvasLabel = MediaUtils.format("[{alpha_index}:v]",
                    new Pair<>("alpha_index", inputIndex));
            String command = String.format("%s{command}%s", canvasLabel, "[over0]");
            List<String> chain = new ArrayList<>();

            String videoFilter = "trim=duration={cumulative_duration}";
            String videoString = MediaUtils.format(videoFilter,
                    new Pair<>("cumulative_duration", MediaUtils.round(runningTimeMilliSec, 3)));
            chain.add(videoString);

            videoString = TemplateUtils.join(chain, ",");
            videoChains.add(MediaUtils.format(command, new Pair<>("command", videoString)));
        }

        // Overlays clip i onto [over i] to produce [over i+1]. With eof_action=pass the lower
        // layer shows through after a clip ends, so N clips end at [over N].
        for (ListIterator<ProcessingOptions> iterator = options.listIterator(); iterator.hasNext(); ) {
            final int index = iterator.nextIndex();
            iterator.next();

            String inLabel = MediaUtils.format("[over{video_index}][v{video_index}]",
                    new Pair<>("video_index", index));

            activeLabel = MediaUtils.format("[over{next_index}]", new Pair<>("next_index", (index + 1)));
            videoChains.add(MediaUtils.format("{overlay_ref_0}overlay=eof_action=pass{overlay_ref_1}",
                    new Pair<>("overlay_ref_0", inLabel),
                    new Pair<>("overlay_ref_1", activeLabel)));
        }

        // The LUT is applied to the whole composite before the watermark, so the watermark keeps
        // its own colours.
        if (!TextUtils.isEmpty(lutPath)) {
            final String filter = "lut3d={lut_file_path}";
            final String command = MediaUtils.format(filter, new Pair<>("lut_file_path", lutPath));
            final String inColorLabel = activeLabel;
            videoChains.add(MediaUtils.format("{color_ref_0}{command}{color_ref_1}",
                    new Pair<>("color_ref_0", inColorLabel),
                    new Pair<>("command", command),
                    new Pair<>("color_ref_1", "[color_effect]")));
            activeLabel = "[color_effect]";
        }
        if (!TextUtils.isEmpty(watermarkPath)) {
            final String watermark = MediaUtils.format("{active_ref_0}[{watermark_index}:v]",
                    new Pair<>("active_ref_0", activeLabel),
                    new Pair<>("watermark_index", (inputIndex - 1)));

            // The watermark output is named [over N+1], one past the last clip overlay, so it does
            // not clash with the earlier labels.
            activeLabel = MediaUtils.format("[over{next_over_index}]", new Pair<>("next_over_index", (options.size() + 1)));
            String watermarkFilter = String.format("%s{command}%s", watermark, activeLabel);

            List<String> watermarkChain = new ArrayList<>();

            String videoFilter = "overlay={alignment}";
            // The watermark is drawn at the top-left corner without scaling.
            String overlayAlignment = "0:0";

            String videoString = MediaUtils.format(videoFilter, new Pair<>("alignment", overlayAlignment));
            watermarkChain.add(videoString);

            videoFilter = "format={color_format}";
            videoString = MediaUtils.format(videoFilter, new Pair<>("color_format", "yuva420p"));
            watermarkChain.add(videoString);

            videoString = TemplateUtils.join(watermarkChain, ",");
            videoChains.add(MediaUtils.format(watermarkFilter, new Pair<>("command", videoString)));
        }

        List<String> command = new ArrayList<>(inputs);
        String filterChain = TemplateUtils.join(videoChains, ";");
        command.add(filterChain);
        command.add("-vcodec");
        command.add("libx264");
        command.add("-pix_fmt");
        command.add("yuv420p");
        command.add("-preset");
        command.add("faster");
        command.add("-b:v");
        command.add(vBitrate);
        command.add("-r");
        command.add(String.valueOf(frameRate));

        // activeLabel is the last stage built: the watermark overlay, else the LUT output, else
        // [over N].
        command.add("-map");
        command.add(String.valueOf(activeLabel));
        command.add((new File(out.path)).getCanonicalPath());

        logCommands(command);
        executeCommand(command, listener);
    }

    /**
     * Re-encodes in into a new ProcessingOptions that carries only outPath. The codecs, filter,
     * preset, bitrate, rate, quality and duration come from in.
     */
    public ProcessingOptions transcode(
            ProcessingOptions in,
            boolean addAudio,
            String outPath,
            ProcessListener listener)
            throws IOException, InterruptedException {

        ProcessingOptions out = new ProcessingOptions(outPath);
        final String path = in.path;

        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);

        cmd.add("-y");

        if (in.getStartOffset() > 0) {
            cmd.add("-ss");
            cmd.add(String.format(Locale.US, "%.2f", in.getStartOffset()));
        }

        cmd.add("-i");
        cmd.add(path);

        // Without addAudio, audio is dropped. With it, an endless silent lavfi source is added as
        // a second input.
        if (!addAudio)
            cmd.add("-an");
        else {
            cmd.add("-f");
            cmd.add("lavfi");
            cmd.add("-i");
            cmd.add("aevalsrc=0");
        }

        // A positive duration bounds the output. Otherwise -shortest stops at the end of the
        // shortest stream, which matters when the endless silent input is present.
        if (in.getDuration() > 0) {
            cmd.add("-t");
            cmd.add(String.format(Locale.US, "%f", in.getDuration()));
        } else {
            cmd.add("-shortest");
        }

        if (in.getVideoCodec() != null) {
            cmd.add("-vcodec");
            cmd.add(in.getVideoCodec());
        }
        if (in.getVideoFilter() != null) {
            cmd.add("-vf");
            cmd.add(in.getVideoFilter());
        }
        if (in.getPreset() != null) {
            cmd.add("-preset");
            cmd.add(in.getPreset());
        }
        if (!TextUtils.isEmpty(in.getVideoBitrate())) {
            cmd.add("-b:v");
            cmd.add(in.getVideoBitrate());
        }
        if (in.getFrameRate() > 0) {
            cmd.add("-r");
            cmd.add(String.format(Locale.US, "%.2f", in.getFrameRate()));
        }

        // When positive, getCount is passed as the -crf value.
        if (in.getCount() > 0) {
            cmd.add("-crf");
            cmd.add("" + in.getCount());
        }

        if (in.getAudioCodec() != null) {
            cmd.add("-acodec");
            cmd.add(in.getAudioCodec());
        }

        // -map_metadata -1 copies no global metadata from the input. faststart moves the MP4 index
        // to the front of the file.
        cmd.add("-map_metadata");
        cmd.add("-1");
        cmd.add("-movflags");
        cmd.add("faststart");
        cmd.add(out.path);
        executeCommand(cmd, listener);

        // The returned options hold only the output path; running an InfoParser on it is needed to
        // fill its other fields.
        return out;
    }

    /**
     * Drains one of the process's output streams on its own thread so ffmpeg does not block on a
     * full pipe. Each line is forwarded to the listener as it arrives.
     */
    private class OutputGobbler extends Thread {

        private InputStream stream;
        private boolean finished = false;
        private ProcessListener listener;

        OutputGobbler(InputStream stream, ProcessListener listener) {

            this.stream = stream;
            this.listener = listener;
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void run() {
            try {
                InputStreamReader reader = new InputStreamReader(stream);
                BufferedReader buffer = new BufferedReader(reader);
                String line;
                // Reads until the stream ends, which happens when the process closes it or exits.
                while ((line = buffer.readLine()) != null) {
                    if (listener != null) {
                        listener.onOutput(line);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception", e);
            } finally {
                try {
                    stream.close();
                } catch (IOException ex) {
                    Logger2.logException(TAG, "IOException", ex);
                }
                // Set in finally, so runProcess's wait loop also sees the thread as done after a
                // read or listener exception.
                finished = true;
            }
        }
    }
}
