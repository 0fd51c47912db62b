/*
 * Decodes audio from a raw app resource opened by openExtractor. Each time the extractor runs out,
 * the clip replays from its start with timestamps shifted by a fixed offset per pass, until a
 * shifted time passes limitUs. start() creates an asynchronous decoder whose input callback reads
 * samples from the extractor and whose output callback passes each decoded buffer index to
 * dispatchOutput. Consumers read each buffer with getOutputBuffer and return it with
 * releaseOutputBuffer. stop() releases the decoder and returns any failure rather than throwing
 * it.
 */
package app.media2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.media4.AppLogger;
import app.media4.MediaUtils;
import app.videocompress.ResourceIds;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

public class SilentAudioSource extends DecodedBufferSource{
    private final ErrorCallback errorHandler;
    /**
     * Last timestamp, in microseconds, that may be queued; the first shifted sample beyond it ends
     * the stream.
     */
    private final long limitUs;
    private static final int resourceId = ResourceIds.resId;
    // time offset added to each pass over the looped clip, in microseconds
    private static final long duration = 1032000L;

    public SilentAudioSource(final MediaExtractor extractor, final MediaFormat format, final long limitUs,
                             final OutputBufferListener bufferListener, final ErrorCallback errorHandler) {
        super(bufferListener);
        this.limitUs = limitUs;
        this.extractor = extractor;
        this.format = format;
        this.errorHandler = errorHandler;
    }

    private final MediaExtractor extractor;
    private final MediaFormat format;
    private MediaCodec decoder = null;
    private MediaFormat outputFormat = null;
    private boolean extractorEos = false;
    private boolean decoderEos = false;
    private int extractedCount = 0;
    private int decodedCount = 0;
    /**
     * Number of completed passes over the clip, multiplied by duration to shift timestamps.
     */
    private int loopCount = 0;

    private MediaCodec createDecoder(final MediaFormat inputFormat) throws IOException {
        final MediaCodec decoder = MediaCodec.createDecoderByType(MediaUtils.getMime(inputFormat));
        decoder.setCallback(new CodecCallback(errorHandler) {
            // Fills this input slot with one sample or with end of stream. A sample goes in at
            // loopCount * duration + sampleTime while that stays within limitUs: with limitUs
            // 3000000, a sample at 500000 on pass 2 goes in at 2564000, but one at 1000000 would
            // land at 3064000, so an empty end-of-stream buffer is queued instead.
            @Override
            public void handleInputBuffer(final MediaCodec mediaCodec, int decoderInputBufferIndex) {
                final ByteBuffer decoderInputBuffer = decoder.getInputBuffer(decoderInputBufferIndex);
                if(decoderInputBuffer == null){
                    AppLogger.warn(TAG, "onInputBufferAvailable audio: decoderInputBuffer null");
                    return;
                }
                boolean submittedAudioDecoderEos = false;
                // The loop repeats only when no sample was read, such as right after the
                // wrap-around seek, and ends once a sample or end of stream is queued; after end
                // of stream, later slots are left unfilled.
                while (!extractorEos) {
                    int sampleSize = extractor.readSampleData(decoderInputBuffer, 0);
                    long sampleTime = extractor.getSampleTime();
                    AppLogger.debug(TAG, "audio extractor: returned buffer of size " + sampleSize + " for time " + sampleTime);
                    if (sampleSize >= 0){
                        if(loopCount * duration + sampleTime <= limitUs){
                            mediaCodec.queueInputBuffer(decoderInputBufferIndex, 0, sampleSize, loopCount * duration + sampleTime, extractor.getSampleFlags());
                            ++extractedCount;
                            submittedAudioDecoderEos = true;
                        }
                        else {
                            AppLogger.debug(TAG, "audio extractor: EOS");
                            mediaCodec.queueInputBuffer(decoderInputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            extractorEos = true;
                        }
                    }
                    // When advance finds no further sample, the extractor seeks back to the start
                    // and the pass count grows, so the next reads carry timestamps one duration
                    // later.
                    if(!extractor.advance()){
                        AppLogger.debug(TAG, "audio extractor: loop extractor");
                        extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        ++loopCount;
                    }
                    logState();
                    if (submittedAudioDecoderEos) {
                        break;
                    }
                }
            }

            @Override
            public void handleOutputBuffer(final MediaCodec mediaCodec, final int decoderOutputBufferIndex, final MediaCodec.BufferInfo decoderOutputInfo) {
                AppLogger.debug(TAG, "audio decoder: returned output buffer: " + decoderOutputBufferIndex + " of size " + decoderOutputInfo.size);
                // Codec config output is released at once and never dispatched.
                if ((decoderOutputInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0x0) {
                    AppLogger.debug(TAG, "audio decoder: codec config buffer");
                    mediaCodec.releaseOutputBuffer(decoderOutputBufferIndex, false);
                    return;
                }
                AppLogger.debug(TAG, "audio decoder: returned buffer for time " + decoderOutputInfo.presentationTimeUs);
                // The buffer stays with the decoder until a consumer calls releaseOutputBuffer
                // with this index.
                dispatchOutput(decoderOutputBufferIndex, new OutputBufferInfo(decoderOutputInfo));
                ++decodedCount;
                if ((decoderOutputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0x0) {
                    AppLogger.debug(TAG, "audio decoder: EOS");
                    decoderEos = true;
                }
                logState();
            }

            @Override
            public void handleOutputFormatChanged(final MediaCodec mediaCodec, final MediaFormat newFormat) {
                outputFormat = decoder.getOutputFormat();
                AppLogger.debug(TAG, "audio decoder: output format changed: " + outputFormat);
            }
        });
        decoder.configure(inputFormat, null, null, 0);
        decoder.start();
        return decoder;
    }

    /**
     * Sets the raw resource as the data source using the descriptor's offset and length, because a
     * resource can sit inside a larger file.
     */
    public static MediaExtractor openExtractor(Context context) throws IOException {
        AssetFileDescriptor fd = context.getResources().openRawResourceFd(resourceId);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        return extractor;
    }

    private void logState() {
        AppLogger.debug(TAG, String.format(Locale.US, "A{extracted:%d(done:%b) decoded:%d(done:%b)}", extractedCount, extractorEos, decodedCount, decoderEos));
    }

    /**
     * Returns null before start, after stop, or when the codec throws, in which case the exception
     * is reported.
     */
    @Override
    public ByteBuffer getOutputBuffer(int bufferId) {
        if(decoder == null)
            return null;
        try {
            return decoder.getOutputBuffer(bufferId);
        } catch (Exception e) {
            errorHandler.onError(e);
            return null;
        }
    }

    /**
     * Resets the counters, the flags and the pass count so timestamps start again from the first
     * pass, then creates the decoder.
     */
    @Override
    public void start() throws IOException {
        outputFormat = null;
        extractorEos = false;
        decoderEos = false;
        extractedCount = 0;
        decodedCount = 0;
        loopCount = 0;
        decoder = createDecoder(format);
    }

    /**
     * Stops and releases the decoder and returns any failure instead of throwing; the reference is
     * cleared either way, so later buffer calls return at once.
     */
    @Override
    public Exception stop() {
        Exception ex = null;
        try {
            if(decoder != null) {
                decoder.stop();
                decoder.release();
            }
        } catch (Exception e) {
            AppLogger.errorWithCause(TAG, "error while releasing mDecoder", e);
            ex = e;
        }
        decoder = null;
        return ex;
    }

    /**
     * The extractor comes from the caller and is not released here.
     */
    @Override
    public void release() {
    }

    /**
     * Hands a dispatched buffer back to the decoder without rendering it, and does nothing after
     * stop.
     */
    @Override
    public void releaseOutputBuffer(int bufferId){
        if(decoder == null)
            return;
        try {
            decoder.releaseOutputBuffer(bufferId, false);
        } catch (Exception e) {
            errorHandler.onError(e);
        }
    }

    private static final String TAG = "SilentAudioSource";
}
