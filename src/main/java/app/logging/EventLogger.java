package app.logging;

import a4.a_2;

import android.os.SystemClock;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import log.Logger2;

import o4.x_2;
import o4.z_2;

import v2.j1_2;
import v2.n_2;
import v2.v1_2;
import v2.w0_2;

import v3.d0_2;
import v3.q_2;
import v3.t_2;
import v3.w_2;

import w2.g1_2;

import x2.r_2;

import y2.d_2;
import y2.g_2;

/**
 * Logs player, analytics, media source and renderer events through Logger2.
 */
public final class EventLogger implements j1_2.e_2, g1_2, d0_2, r_2, x_2 {

    /**
     * One instance is shared by every logger. Locale.US keeps '.' as the decimal separator
     * whatever the device locale is.
     */
    private static final NumberFormat timeFormat;

    static {
        timeFormat = NumberFormat.getInstance(Locale.US);
        // Output always has exactly two decimals: formatSeconds(1234) gives "1.23" and
        // formatSeconds(500) gives "0.50". Values of 1000 seconds or more also get a grouping
        // comma, as in formatSeconds(1234567) giving "1,234.57".
        timeFormat.setMinimumFractionDigits(2);
        timeFormat.setMaximumFractionDigits(2);
    }

    /**
     * elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes. Elapsed
     * text is therefore the time since this logger was constructed.
     */
    private final long startTimeMs;
    private String elapsedText() {
        return formatSeconds(SystemClock.elapsedRealtime() - startTimeMs);
    }
    /**
     * value is in milliseconds; dividing by 1000.0f gives seconds before formatting.
     */
    private static String formatSeconds(long value) {
        return timeFormat.format(value / 1000.0f);
    }

    /**
     * context names the failing callback; the exception is passed to Logger2.l alongside the
     * message.
     */
    private void logInternalError(String context, Exception e){
        Logger2.l("EventLogger", "internalError ["+ elapsedText()+", "+context+"]", e);
    }

    public EventLogger(){
        startTimeMs = SystemClock.elapsedRealtime();

    }

    @Override
    public void z(Metadata metadata) {
        Logger2.i("EventLogger",
                "onMetadata: metadata=" + metadata
        );
    }

    @Override
    public void H(List<a_2> cues) {
        Logger2.i("EventLogger",
                "onCues: cues=" + cues
        );
    }

    @Override
    public void M(int windowIndex, w_2.a_2 mediaPeriodId, q_2 loadEventInfo, t_2 mediaLoadData) {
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
    public void w(int windowIndex, w_2.a_2 mediaPeriodId, q_2 loadEventInfo, t_2 mediaLoadData) {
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
    public void C0(int windowIndex, w_2.a_2 mediaPeriodId, q_2 loadEventInfo, t_2 mediaLoadData, IOException error, boolean wasCanceled) {
        // Load errors log only the callback name and the IOException; the window index, period,
        // load data and wasCanceled flag are dropped.
        logInternalError("onLoadError", error);
    }

    @Override
    public void F0(int windowIndex, w_2.a_2 mediaPeriodId, q_2 loadEventInfo, t_2 mediaLoadData) {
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
    public void J0(int windowIndex, w_2.a_2 mediaPeriodId, t_2 mediaLoadData) {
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
    public void P0(int windowIndex, w_2.a_2 mediaPeriodId, t_2 mediaLoadData) {
        Logger2.i("EventLogger",
                "onUpstreamDiscarded: windowIndex="
                        + windowIndex
                        + "; mediaPeriodId="
                        + mediaPeriodId
                        + "; mediaLoadData="
                        + mediaLoadData
        );
    }

    @Override
    public void Y(g1_2.a_2 eventTime, int reason) {
        // The eventTime argument is not logged, here or in the other methods that take g1_2.a_2.
        Logger2.k("EventLogger", "onTimelineChanged: reason=" + reason);
    }

    @Override
    public void B0(g1_2.a_2 eventTime, boolean isPlaying) {
        Logger2.k("EventLogger", "onIsPlayingChanged: isPlaying=" + isPlaying);
    }

    @Override
    public void R0(g1_2.a_2 eventTime, int playbackSuppressionReason) {
        Logger2.k("EventLogger",
                "onPlaybackSuppressionReasonChanged: playbackSuppressionReason="
                        + playbackSuppressionReason
        );
    }

    @Override
    public void p(g1_2.a_2 eventTime, w0_2 mediaItem, int reason) {
        Logger2.k("EventLogger",
                "onMediaItemTransition: mediaItem="
                        + mediaItem
                        + "; reason="
                        + reason
        );
    }

    @Override
    public void v1(long totalProcessingOffsetUs, int frameCount) {
        Logger2.i("EventLogger",
                "onVideoFrameProcessingOffset: totalProcessingOffsetUs="
                        + totalProcessingOffsetUs
                        + "; frameCount="
                        + frameCount
        );
    }

    @Override
    public void q0(d_2 counters) {
        Logger2.i("EventLogger", "onVideoEnabled: counters=" + counters);
    }

    @Override
    public void c(Format format, g_2 decoderReuseEvaluation) {
        Logger2.i("EventLogger",
                "onAudioInputFormatChanged: format="
                        + format
                        + "; decoderReuseEvaluation="
                        + decoderReuseEvaluation
        );
    }

    @Override
    public void O(boolean playWhenReady, int reason) {
        Logger2.i("EventLogger",
                "onPlayWhenReadyChanged: playWhenReady="
                        + playWhenReady
                        + "; reason="
                        + reason
        );
    }

    @Override
    public void v(int playbackState) {
        // Only the playback-state and player-error entries carry the elapsed time.
        Logger2.i("EventLogger",
                "onPlaybackStateChanged: state=["
                        + elapsedText()
                        + ", "
                        + playbackStateName(playbackState)
                        + "]"
        );
    }

    @Override
    public void t(n_2 error) {
        Logger2.l("EventLogger", "onPlayerError: " + elapsedText(), error);
    }

    @Override
    public void N0(Exception audioCodecError) {
        // The exception is concatenated into the string, so only its toString text is logged,
        // without a stack trace. The video codec and audio sink errors are logged the same way.
        Logger2.i("EventLogger",
                "onAudioCodecError: audioCodecError=" + audioCodecError
        );
    }

    @Override
    public void j1(d_2 counters) {
        Logger2.i("EventLogger", "onAudioEnabled: counters=" + counters);
    }

    @Override
    public void Q0(Exception videoCodecError) {
        Logger2.i("EventLogger",
                "onVideoCodecError: videoCodecError=" + videoCodecError
        );
    }

    @Override
    public void f0(d_2 counters) {
        Logger2.i("EventLogger", "onAudioDisabled: counters=" + counters);
    }

    @Override
    public void i0(d_2 counters) {
        Logger2.i("EventLogger", "onVideoDisabled: counters=" + counters);
    }

    @Override
    public void s1(g1_2.a_2 eventTime, j1_2.f_2 oldPosition, j1_2.f_2 newPosition, int reason) {
        Logger2.k("EventLogger",
                "onPositionDiscontin'uity: oldPosition="
                        + oldPosition
                        + ";newPosition="
                        + newPosition
                        + "; reason="
                        + reason
        );
    }

    @Override
    public void d(boolean skipSilenceEnabled) {
        Logger2.i("EventLogger",
                "onSkipSilenceEnabledChanged: skipSilenceEnabled=" + skipSilenceEnabled
        );
    }

    @Override
    public void J(Format format, g_2 decoderReuseEvaluation) {
        Logger2.i("EventLogger",
                "onVideoInputFormatChanged: format="
                        + format
                        + "; decoderReuseEvaluation="
                        + decoderReuseEvaluation
        );
    }

    @Override
    public void G0(long playoutStartSystemTimeMs) {
        Logger2.i("EventLogger",
                "onAudioPositionAdvancing: playoutStartSystemTimeMs=" + playoutStartSystemTimeMs
        );
    }

    @Override
    public void l0(int droppedFrameCount, long elapsedMs) {
        Logger2.i("EventLogger",
                "onDroppedFrames: count=" + droppedFrameCount + "; elapsedMs=" + elapsedMs
        );
    }

    @Override
    public void o1(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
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
    public void s(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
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
    public void c0(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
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
    public void e(String decoderName) {
        Logger2.i("EventLogger", "onVideoDecoderReleased: decoderName=" + decoderName);
    }

    @Override
    public void b0(String decoderName) {
        Logger2.i("EventLogger", "onAudioDecoderReleased: decoderName=" + decoderName);
    }

    @Override
    public void b(Exception audioSinkError) {
        Logger2.i("EventLogger",
                "onAudioSinkError: audioSinkError=" + audioSinkError
        );
    }

    @Override
    public void N(v1_2 timeline, int reason) {
        // This logs the same "onTimelineChanged" label as Y; the "timeline=" field is what tells
        // the two callbacks apart in the log.
        Logger2.i("EventLogger", "onTimelineChanged: timeline=" + timeline + "; reason=" + reason);
    }

    @Override
    public void t0(Object output, long renderTimeMs) {
        Logger2.i("EventLogger",
                "onRenderedFirstFrame: output="
                        + output
                        + "; renderTimeMs="
                        + renderTimeMs
        );
    }

    @Override
    public void f(z_2 videoSize) {
        Logger2.i("EventLogger",
                "onVideoSizeChanged: videoSize=" + videoSize
        );
    }

    // Single-letter name of a playback state: idle, buffering, ready, ended.
    private static String playbackStateName(int state) {
        switch (state) {
            case 1:
                return "I";

            case 2:
                return "B";

            case 3:
                return "R";

            case 4:
                return "E";

            // Any value outside 1 to 4, including 0, prints "?" rather than failing.
            default:
                return "?";
        }
    }

}
