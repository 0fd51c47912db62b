/*
 * Receives ExoPlayer callbacks from five listener interfaces and turns each one into a single line
 * sent to Logger2 under the tag "EventLogger". Most handlers build a "name: field=value" message
 * from their arguments' toString output. The only shared state is startTimeMs, which is fixed at
 * construction. elapsedText uses it to prefix the playback-state, player-error and internal-error
 * lines with the seconds since this logger was created. Only onPlayerError and onLoadError pass
 * their exception to Logger2.error as a separate argument; the codec and sink errors are folded
 * into an ordinary message string.
 */
package app.logging;

import com.google.android.exoplayer2.text.Cue;

import android.os.SystemClock;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import logging.Logger2;

import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaItem;

import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;

import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;

/**
 * Logs player, analytics, media source and renderer events through Logger2.
 */
public final class EventLogger implements Player.Listener, AnalyticsListener, MediaSourceEventListener, AudioRendererEventListener, VideoRendererEventListener {

    /**
     * One formatter serves every instance. It is configured once in the static block below, and
     * all elapsed-time text goes through it via formatSeconds.
     */
    private static final NumberFormat timeFormat;

    static {
        // Locale.US fixes the decimal point as "." and the grouping separator as ",", whatever the
        // device locale is. getInstance leaves grouping on, so large values get commas.
        timeFormat = NumberFormat.getInstance(Locale.US);
        // Setting both the minimum and the maximum to 2 pins the output to exactly two decimals,
        // so 65000 ms becomes "65.00" rather than "65".
        timeFormat.setMinimumFractionDigits(2);
        timeFormat.setMaximumFractionDigits(2);
    }

    /**
     * This reference point comes from SystemClock.elapsedRealtime in the constructor and is never
     * reassigned. Every timestamp this logger prints is therefore relative to when the logger was
     * built, not to playback start.
     */
    private final long startTimeMs;
    /**
     * This reads the same monotonic clock as startTimeMs, so changes to the wall clock cannot make
     * the result jump or go negative.
     */
    private String elapsedText() {
        return formatSeconds(SystemClock.elapsedRealtime() - startTimeMs);
    }
    /**
     * Converts milliseconds to seconds in float arithmetic and formats the result; for example,
     * 1234567 ms gives 1234.567, which the two-decimal formatter prints as "1,234.57".
     */
    private static String formatSeconds(long value) {
        return timeFormat.format(value / 1000.0f);
    }

    /**
     * context names the failing callback; the exception is passed to Logger2.error alongside the
     * message.
     */
    private void logInternalError(String context, Exception e){
        // The message carries the elapsed time and the callback name in brackets, for example
        // "internalError [3.25, onLoadError]". The exception is passed separately rather than
        // concatenated.
        Logger2.error("EventLogger", "internalError ["+ elapsedText()+", "+context+"]", e);
    }

    /**
     * Capturing the start time here anchors elapsedText for the whole lifetime of this instance.
     */
    public EventLogger(){
        startTimeMs = SystemClock.elapsedRealtime();

    }

    @Override
    public void onMetadata(Metadata metadata) {
        // The content of the line comes entirely from Metadata.toString; no fields are extracted.
        Logger2.i("EventLogger",
                "onMetadata: metadata=" + metadata
        );
    }

    @Override
    public void onCues(List<Cue> cues) {
        // The cue list is not checked; a null list prints as "null" through string concatenation.
        Logger2.i("EventLogger",
                "onCues: cues=" + cues
        );
    }

    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // onLoadStarted, onLoadCompleted and onLoadCanceled share this four-field layout and
        // differ only in the leading callback name.
        Logger2.i("EventLogger",
                "onLoadCompleted: windowIndex="
                        + windowIndex
                        + "; mediaPeriodId="
                        + mediaPeriodId
                        + "; loadEventInfo="
                        + loadEventInfo
                        + "; mediaLoadData="
                        + mediaLoadData
        );
    }

    @Override
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Logger2.i("EventLogger",
                "onLoadCanceled: windowIndex="
                        + windowIndex
                        + "; mediaPeriodId="
                        + mediaPeriodId
                        + "; loadEventInfo="
                        + loadEventInfo
                        + "; mediaLoadData="
                        + mediaLoadData
        );
    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // Only the exception reaches the log, tagged with the callback name. windowIndex,
        // mediaPeriodId, loadEventInfo, mediaLoadData and wasCanceled are dropped, so a canceled
        // failure and an uncanceled one produce the same line.
        logInternalError("onLoadError", error);
    }

    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Logger2.i("EventLogger",
                "onLoadStarted: windowIndex="
                        + windowIndex
                        + "; mediaPeriodId="
                        + mediaPeriodId
                        + "; loadEventInfo="
                        + loadEventInfo
                        + "; mediaLoadData="
                        + mediaLoadData
        );
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        // Downstream format changes and upstream discards carry no LoadEventInfo, so this line and
        // the onUpstreamDiscarded line have three fields instead of four.
        Logger2.i("EventLogger",
                "onDownstreamFormatChanged: windowIndex="
                        + windowIndex
                        + "; mediaPeriodId="
                        + mediaPeriodId
                        + "; mediaLoadData="
                        + mediaLoadData
        );
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        Logger2.i("EventLogger",
                "onUpstreamDiscarded: windowIndex="
                        + windowIndex
                        + "; mediaPeriodId="
                        + mediaPeriodId
                        + "; mediaLoadData="
                        + mediaLoadData
        );
    }

    /**
     * This is the AnalyticsListener overload. The Player.Listener onTimelineChanged(Timeline, int)
     * further down is a separate method, so if this object is registered through both interfaces,
     * each path logs its own line.
     */
    @Override
    public void onTimelineChanged(AnalyticsListener.EventTime eventTime, int reason) {
        // The eventTime argument is not logged, here or in the other methods that take AnalyticsListener.EventTime.
        Logger2.info("EventLogger", "onTimelineChanged: reason=" + reason);
    }

    @Override
    public void onIsPlayingChanged(AnalyticsListener.EventTime eventTime, boolean isPlaying) {
        // Logged without the elapsed-time prefix, unlike onPlaybackStateChanged.
        Logger2.info("EventLogger", "onIsPlayingChanged: isPlaying=" + isPlaying);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(AnalyticsListener.EventTime eventTime, int playbackSuppressionReason) {
        // The suppression reason is printed as its raw int constant, not as a name.
        Logger2.info("EventLogger",
                "onPlaybackSuppressionReasonChanged: playbackSuppressionReason="
                        + playbackSuppressionReason
        );
    }

    @Override
    public void onMediaItemTransition(AnalyticsListener.EventTime eventTime, MediaItem mediaItem, int reason) {
        // A null mediaItem prints as "null" through concatenation, and reason stays a raw int.
        Logger2.info("EventLogger",
                "onMediaItemTransition: mediaItem="
                        + mediaItem
                        + "; reason="
                        + reason
        );
    }

    @Override
    public void onVideoFrameProcessingOffset(long totalProcessingOffsetUs, int frameCount) {
        // The offset is a total across frameCount frames; no per-frame average is computed here.
        Logger2.i("EventLogger",
                "onVideoFrameProcessingOffset: totalProcessingOffsetUs="
                        + totalProcessingOffsetUs
                        + "; frameCount="
                        + frameCount
        );
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        // The enabled and disabled handlers for both audio and video log the DecoderCounters
        // object as is, through its toString.
        Logger2.i("EventLogger", "onVideoEnabled: counters=" + counters);
    }

    @Override
    public void onAudioInputFormatChanged(Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        // The format and the reuse evaluation are logged as is; a null evaluation prints as
        // "null".
        Logger2.i("EventLogger",
                "onAudioInputFormatChanged: format="
                        + format
                        + "; decoderReuseEvaluation="
                        + decoderReuseEvaluation
        );
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // reason is logged as the raw int constant from Player.Listener.
        Logger2.i("EventLogger",
                "onPlayWhenReadyChanged: playWhenReady="
                        + playWhenReady
                        + "; reason="
                        + reason
        );
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Combines the elapsed seconds with a one-letter state name. For example, state 3 at six
        // and a half seconds after construction logs "onPlaybackStateChanged: state=[6.50, R]".
        Logger2.i("EventLogger",
                "onPlaybackStateChanged: state=["
                        + elapsedText()
                        + ", "
                        + playbackStateName(playbackState)
                        + "]"
        );
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The exception goes to Logger2.error as its own argument, and the message holds only the
        // elapsed seconds.
        Logger2.error("EventLogger", "onPlayerError: " + elapsedText(), error);
    }

    @Override
    public void onAudioCodecError(Exception audioCodecError) {
        // Codec and sink errors are concatenated into the message text, so only the exception's
        // toString appears and no separate throwable argument is passed.
        Logger2.i("EventLogger",
                "onAudioCodecError: audioCodecError=" + audioCodecError
        );
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
        Logger2.i("EventLogger", "onAudioEnabled: counters=" + counters);
    }

    @Override
    public void onVideoCodecError(Exception videoCodecError) {
        Logger2.i("EventLogger",
                "onVideoCodecError: videoCodecError=" + videoCodecError
        );
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
        Logger2.i("EventLogger", "onAudioDisabled: counters=" + counters);
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        Logger2.i("EventLogger", "onVideoDisabled: counters=" + counters);
    }

    @Override
    public void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // oldPosition and newPosition print through PositionInfo.toString, and the eventTime
        // argument is ignored.
        Logger2.info("EventLogger",
                "onPositionDiscontin'uity: oldPosition="
                        + oldPosition
                        + ";newPosition="
                        + newPosition
                        + "; reason="
                        + reason
        );
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Logger2.i("EventLogger",
                "onSkipSilenceEnabledChanged: skipSilenceEnabled=" + skipSilenceEnabled
        );
    }

    @Override
    public void onVideoInputFormatChanged(Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        Logger2.i("EventLogger",
                "onVideoInputFormatChanged: format="
                        + format
                        + "; decoderReuseEvaluation="
                        + decoderReuseEvaluation
        );
    }

    @Override
    public void onAudioPositionAdvancing(long playoutStartSystemTimeMs) {
        // The timestamp is printed as received, not converted into the elapsed-seconds form.
        Logger2.i("EventLogger",
                "onAudioPositionAdvancing: playoutStartSystemTimeMs=" + playoutStartSystemTimeMs
        );
    }

    @Override
    public void onDroppedFrames(int droppedFrameCount, long elapsedMs) {
        // Prints the dropped-frame count together with the elapsedMs the callback reports; no rate
        // is derived.
        Logger2.i("EventLogger",
                "onDroppedFrames: count=" + droppedFrameCount + "; elapsedMs=" + elapsedMs
        );
    }

    @Override
    public void onAudioUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // All three values are logged as received, with no unit conversion or derived figures.
        Logger2.i("EventLogger",
                "onAudioUnderrun: bufferSize="
                        + bufferSize
                        + "; bufferSizeMs="
                        + bufferSizeMs
                        + "; elapsedSinceLastFeedMs="
                        + elapsedSinceLastFeedMs
        );
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        // Both decoder-initialized handlers log the two timing values exactly as received, without
        // converting them to seconds.
        Logger2.i("EventLogger",
                "onVideoDecoderInitialized: decoderName="
                        + decoderName
                        + "; initializedTimestampMs="
                        + initializedTimestampMs
                        + "; initializationDurationMs="
                        + initializationDurationMs
        );
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        Logger2.i("EventLogger",
                "onAudioDecoderInitialized: decoderName="
                        + decoderName
                        + "; initializedTimestampMs="
                        + initializedTimestampMs
                        + "; initializationDurationMs="
                        + initializationDurationMs
        );
    }

    @Override
    public void onVideoDecoderReleased(String decoderName) {
        Logger2.i("EventLogger", "onVideoDecoderReleased: decoderName=" + decoderName);
    }

    @Override
    public void onAudioDecoderReleased(String decoderName) {
        Logger2.i("EventLogger", "onAudioDecoderReleased: decoderName=" + decoderName);
    }

    @Override
    public void onAudioSinkError(Exception audioSinkError) {
        Logger2.i("EventLogger",
                "onAudioSinkError: audioSinkError=" + audioSinkError
        );
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        // This is the Player.Listener overload. Unlike the AnalyticsListener variant above, it
        // also prints the Timeline's toString.
        Logger2.i("EventLogger", "onTimelineChanged: timeline=" + timeline + "; reason=" + reason);
    }

    @Override
    public void onRenderedFirstFrame(Object output, long renderTimeMs) {
        // output is typed Object, so the line shows whatever that object's toString reports.
        Logger2.i("EventLogger",
                "onRenderedFirstFrame: output="
                        + output
                        + "; renderTimeMs="
                        + renderTimeMs
        );
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Logger2.i("EventLogger",
                "onVideoSizeChanged: videoSize=" + videoSize
        );
    }

    // Single-letter name of a playback state: idle, buffering, ready, ended.
    private static String playbackStateName(int state) {
        // Plain int literals are matched rather than named constants. Any value outside 1 through
        // 4, such as 0, falls through to "?".
        switch (state) {
            case 1:
                return "I";

            case 2:
                return "B";

            case 3:
                return "R";

            case 4:
                return "E";

            default:
                return "?";
        }
    }

}
