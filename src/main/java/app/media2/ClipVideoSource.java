/*
 * Decodes a clip's video track asynchronously and forwards each frame inside the trim range to the
 * encoder, using the FrameSinkBase calls around each frame. start() resets progress, works out the
 * displayed size from the rotation, seeks to the trim start, then builds the surface and decoder.
 * The input callback feeds samples up to the trim end, the output callback renders only frames at
 * or after the trim start, and end of stream calls release(). releaseWithError() tears down the
 * decoder, surface and thread in that order.
 */
package app.media2;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.HandlerThread;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Locale;

import app.media4.AppLogger;
import app.media4.MediaUtils;
import app.videocompress.MediaClip;
import stubs.EncodeOptions;

/**
 * Video source that decodes a clip's video track onto an OutputSurface,
 * skipping samples outside the clip's trim range, and hands every rendered
 * frame on to the encoder.
 */
public class ClipVideoSource extends FrameSinkBase implements ErrorCallback {

    private static final String TAG = "ClipVideoSource";

    private EncodeOptions sinkConfig;

    private final ErrorCallback listener;

    /**
     * Start and end times in microseconds; -1 for either one leaves that side unbounded.
     */
    private final MediaClip trimRange;
    // Work variables.
    private final MediaExtractor extractor;
    /**
     * Source track format; supplies the rotation and dimensions, and configures the decoder.
     */
    private final MediaFormat inputFormat;
    /**
     * Only its width and height are read, as the encoder's frame size.
     */
    private final MediaFormat targetFormat;
    private OutputSurface outputSurface = null;
    private MediaCodec decoder = null;
    private MediaFormat outputFormat = null;

    /**
     * Set once the end-of-stream buffer has been queued to the decoder, after which the input
     * callback reads nothing more.
     */
    private boolean inputEos = false;
    /**
     * Set when the decoder's output carries the end-of-stream flag.
     */
    private boolean outputEos = false;

    /**
     * Both counters feed logState() only.
     */
    private int extractedCount = 0;
    private int decodedCount = 0;

    /**
     * Owns the looper for codec callbacks; created with each decoder and quit on release.
     */
    private HandlerThread decoderThread;


    /**
     * The sinkConfig argument is stored for building the OutputSurface.
     */
    public ClipVideoSource(MediaClip trimRange,
                           MediaExtractor extractor,
                           MediaFormat inputFormat,
                           EncodeOptions sinkConfig,
                           MediaFormat targetFormat,
                           FrameHelper frameOutput,
                           ErrorCallback listener) {
        super(frameOutput);
        this.trimRange = trimRange;
        this.extractor = extractor;
        this.inputFormat = inputFormat;
        this.targetFormat = targetFormat;
        this.sinkConfig = sinkConfig;
        this.listener = listener;
    }

    /**
     * Creates and starts a decoder for the given format that renders to the
     * given surface. Codec callbacks are delivered on a dedicated handler thread.
     */
    private MediaCodec createDecoder(MediaFormat format, Surface surface) {
        AppLogger.debug(TAG, "createDecoder: " + format);

        decoderThread = new HandlerThread("VideoDecoderThread");
        // The thread has to be started before getLooper() can return its looper.
        decoderThread.start();
        CodecCallbackHandler handler = new CodecCallbackHandler(decoderThread.getLooper());

        CodecCallback callback = new CodecCallback(listener) {

            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                ByteBuffer decoderInputBuffer = codec.getInputBuffer(index);
                // Without a buffer nothing can be queued, so this index is left unused.
                if (decoderInputBuffer == null) {
                    AppLogger.error(TAG, "onInputBufferAvailable video: decoderInputBuffer null");
                    return;
                }
                // Loops because samples past the trim end are skipped without using the buffer;
                // each pass reads the next sample into the same buffer.
                while (!inputEos) {
                    // push samples to the decoder
                    int size = extractor.readSampleData(
                            decoderInputBuffer, 0);
                    long presentationTime = extractor.getSampleTime();
                    AppLogger.debug(TAG, "video extractor: returned buffer of size " + size
                            + " for time " + presentationTime);
                    boolean queued = false;
                    // A negative size means the extractor has no samples left.
                    if (size >= 0) {
                        long endTrimTimeUs = trimRange.getEndUs();
                        // Samples up to and including the end time are kept: with an end of
                        // 5,000,000 a sample at 5,000,000 is queued and one at 5,033,333 is
                        // dropped. Later samples are still read and discarded until the stream
                        // ends, so end of stream is sent only then.
                        if (endTrimTimeUs == -1L
                                || presentationTime <= endTrimTimeUs) {
                            codec.queueInputBuffer(
                                    index,
                                    0,
                                    size,
                                    presentationTime,
                                    extractor.getSampleFlags());
                            extractedCount += 1;
                            queued = true;
                        } else {
                            AppLogger.debug(TAG, "video extractor: The current sample is over the trim end time.");
                        }
                        // Advances past skipped samples as well; once it returns false, the next
                        // read yields a negative size and end of stream is queued.
                        boolean advanced = extractor.advance();
                        if (!advanced) {
                            AppLogger.debug(TAG, "video extractor: EOS detected");
                        }
                    } else {
                        AppLogger.debug(TAG, "video extractor: EOS dispatched");
                        // An empty buffer flagged end of stream tells the decoder that no more
                        // input follows.
                        codec.queueInputBuffer(
                                index,
                                0,
                                0,
                                0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEos = true;
                    }
                    logState();
                    // Stop once a sample has been queued; otherwise keep
                    // reading until one is or the stream ends.
                    if (queued) {
                        break;
                    }
                }
            }

            @Override
            public void onOutputBufferAvailable(
                    MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                AppLogger.debug(TAG, "video decoder: returned output buffer: "
                        + index + " of size " + info.size);
                // Config buffers hold no picture, so they are released without rendering.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    AppLogger.debug(TAG, "video decoder: codec config buffer");
                    codec.releaseOutputBuffer(index, false);
                    return;
                }
                AppLogger.debug(TAG, "video decoder: returned buffer for time "
                        + info.presentationTimeUs + "us");
                boolean render = false;
                // Empty buffers are not rendered, but the end-of-stream check below still runs for
                // them.
                if (info.size == 0) {
                    AppLogger.debug(TAG, "video decoder: info.size == 0");
                } else {
                    // Frames before the start are decoded and then dropped; they come from the
                    // seek to the previous sync sample in start(). With a start of 2,000,000 and a
                    // keyframe at 1,500,000, frames from 1,500,000 up to just below 2,000,000 are
                    // dropped.
                    long startTrimTimeUs = trimRange.getStartUs();
                    // Check whether the current output is in the range of trim.
                    if (startTrimTimeUs == -1L
                            || info.presentationTimeUs >= startTrimTimeUs) {
                        render = true;
                    } else {
                        AppLogger.debug(TAG, "video decoder: The current sample is before the trim start time.");
                    }
                }
                // Releasing with render true sends the frame to the decoder's output surface;
                // false discards it.
                codec.releaseOutputBuffer(index, render);
                if (render) {
                    // Microseconds become nanoseconds: 40,000 us is stamped as 40,000,000 ns.
                    setTimestamp(info.presentationTimeUs * 1000L);
                    // The surface wait, draw and hand-off to the encoder all sit between finish()
                    // and begin().
                    finish();
                    AppLogger.debug(TAG, "output surface: await new image");
                    // Must follow releaseOutputBuffer(index, true), because only that call sends
                    // the frame to the surface.
                    outputSurface.awaitFrame();

                    AppLogger.debug(TAG, "output surface: unbind image");
                    outputSurface.drawFrame();

                    renderFrame(info.presentationTimeUs * 1000L);
                    AppLogger.debug(TAG, "video encoder: notified of new frame");

                    begin();

                    decodedCount += 1;
                }
                // Checked for unrendered buffers too, so end of stream on an empty or pre-trim
                // buffer still releases the source.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    AppLogger.debug(TAG, "video decoder: EOS");
                    outputEos = true;
                    release();
                }
                logState();
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                // The stored format is cleared in start() and otherwise only logged.
                outputFormat = codec.getOutputFormat();
                AppLogger.debug(TAG, "video decoder: output format changed: "
                        + outputFormat);
            }
        };
        handler.create(false, MediaUtils.getMime(format), callback);
        MediaCodec codec = handler.getCodec();

        // Configuring with a surface makes the decoder render into it instead of returning
        // readable bytes; no crypto is used and flags of 0 select decoding.
        codec.configure(format, surface, null, 0);
        codec.start();
        AppLogger.debug(TAG, "createDecoder: started");
        return codec;
    }

    /**
     * Logs the extractor and decoder progress.
     */
    private void logState() {
        AppLogger.debug(TAG, String.format(Locale.US,
                "V{extracted:%d(done:%b) decoded:%d(done:%b)} ",
                extractedCount, inputEos,
                decodedCount, outputEos));

    }

    @Override
    public void start() {
        // Resets progress state before a new decode run.
        outputFormat = null;
        inputEos = false;
        outputEos = false;
        extractedCount = 0;
        decodedCount = 0;

        int rotation = 0;
        // Rotation stays 0 when the format does not carry one.
        if (inputFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            rotation = inputFormat.getInteger(MediaFormat.KEY_ROTATION);
        }

        int clipWidth;
        int clipHeight;
        // A quarter turn swaps the sides, so a 1920x1080 track rotated by 90 gives a 1080x1920
        // clip.
        if (rotation == 90 || rotation == 270) {
            clipWidth = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            clipHeight = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        } else {
            clipWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            clipHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        }

        int encoderWidth = targetFormat.getInteger(MediaFormat.KEY_WIDTH);
        int encoderHeight = targetFormat.getInteger(MediaFormat.KEY_HEIGHT);

        if (trimRange.getStartUs() != -1) {
            // SEEK_TO_PREVIOUS_SYNC lands on the sync sample at or before the start so decoding
            // can begin there.
            extractor.seekTo(trimRange.getStartUs(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        // The OutputSurface is built between finish() and begin(), the same bracket placed around
        // each rendered frame.
        finish();

        outputSurface = new OutputSurface(clipWidth, clipHeight, rotation,
                sinkConfig, encoderWidth, encoderHeight, this);
        // The decoder renders into the OutputSurface, so the surface has to exist before the
        // decoder is configured.
        decoder = createDecoder(inputFormat, outputSurface.getSurface());

        begin();
    }

    @Override
    public Exception releaseWithError() {
        // Holds the first failure; any later failure is only logged.
        Exception endError = null;
        MediaCodec codec;
        try {
            if ((codec = decoder) != null) {
                codec.stop();
                codec.release();
            }
        } catch (Exception cause) {
            endError = cause;
            AppLogger.errorWithCause(TAG, "error while releasing decoder", cause);
        }
        try {
            if (outputSurface != null) {
                outputSurface.release();
            }
        } catch (Exception cause) {
            AppLogger.errorWithCause(TAG, "error while releasing outputSurface", cause);
            if (endError == null) {
                endError = cause;
            }
        }

        // quitSafely lets messages already queued run before the looper stops.
        if (decoderThread != null) {
            decoderThread.quitSafely();
        }

        // With these cleared, a second call skips every step and returns null.
        decoder = null;
        outputSurface = null;
        decoderThread = null;


        return endError;
    }

    @Override
    public void onError(Exception error) {
        // Codec errors are passed unchanged to the listener given at construction.
        listener.onError(error);
    }
}
