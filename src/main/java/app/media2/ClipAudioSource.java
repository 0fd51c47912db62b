/*
 * Decodes an audio track asynchronously, feeding MediaCodec only the extractor samples whose
 * timestamps fall inside the clip's trim range, and passes each decoded buffer index to the
 * listener held by the superclass. start() seeks the extractor and builds the decoder. From then
 * on the codec's callbacks do the work: they pull samples into each free input buffer and dispatch
 * each output buffer. The listener reads the data through getOutputBuffer and hands it back with
 * releaseOutputBuffer; stop() frees the codec.
 */
package app.media2;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.media4.AppLogger;
import app.media4.MediaUtils;
import app.videocompress.MediaClip;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

public class ClipAudioSource extends DecodedBufferSource {
    /**
     * Null before start() and after stop(); the buffer methods then do nothing.
     */
    private MediaCodec decoder;
    private final MediaExtractor extractor;
    private final MediaFormat format;
    private final ErrorCallback errorListener;
    /**
     * A start or end of -1 leaves that side of the range open.
     */
    private final MediaClip trimRange;
    private MediaFormat outputFormat;

    /**
     * Set once end of stream is queued; input callbacks after that queue nothing.
     */
    private boolean inputDone;
    private boolean outputDone;

    private int extractedCount;
    private int decodedCount;

    public ClipAudioSource(MediaClip trimRange, MediaExtractor extractor, MediaFormat format, OutputBufferListener listener, ErrorCallback errorCallback) {
        super(listener);

        outputFormat = null;
        inputDone = false;
        outputDone = false;

        extractedCount = 0;
        decodedCount = 0;

        decoder = null;

        this.trimRange = trimRange;
        this.extractor = extractor;
        this.format = format;
        errorListener = errorCallback;
    }

    private MediaCodec createDecoder(MediaFormat format) throws IOException {
        AppLogger.debug("ClipAudioSource", "createDecoder: " + format);
        MediaCodec decoder = MediaCodec.createDecoderByType(MediaUtils.getMime(format));

        CodecCallback callback = new CodecCallback(errorListener) {

            @Override
            public void handleInputBuffer(MediaCodec mediaCodec, int inputBufferId) {
                MediaCodec decoder = mediaCodec;
                int id = inputBufferId;

                ByteBuffer buffer = decoder.getInputBuffer(id);
                if(buffer == null) {
                    AppLogger.warn("ClipAudioSource", "onInputBufferAvailable audio: decoderInputBuffer null");
                } else {

                    // Skip samples outside the trim range until one is queued or the input ends.
                    while(true) {
                        if(inputDone) {
                            break;
                        }
                        boolean sampleQueued = false;
                        // A negative size means the extractor has run out, and that is the only
                        // path that sets inputDone.
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        long sampleTime = extractor.getSampleTime();
                        AppLogger.debug("ClipAudioSource", "audio extractor: returned buffer of size " + sampleSize + " for time " + sampleTime);
                        if(sampleSize < 0) {
                            AppLogger.debug("ClipAudioSource", "audio extractor: EOS dispatched");
                            // End of stream goes out as an empty flagged buffer, so the decoder
                            // can drain and emit its own end-of-stream output.
                            decoder.queueInputBuffer(id, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            long trimStart = trimRange.getStartUs();
                            long trimEnd = trimRange.getEndUs();
                            // With a range of 2,000,000 to 5,000,000 µs, a sample at 1,950,000
                            // left over from the sync seek is dropped, 3,000,000 is queued and
                            // 5,100,000 is dropped. A dropped sample loops to read the next one
                            // into the same buffer, so everything past the end is read and
                            // discarded until end of stream.
                            if(trimStart != -1L && sampleTime < trimStart) {
                                AppLogger.debug("ClipAudioSource", "audio extractor: The current sample is before the trim start time.");
                            } else if(trimEnd != -1L && sampleTime > trimEnd) {
                                AppLogger.debug("ClipAudioSource", "audio extractor: The current sample is over the trim end time.");
                            } else {
                                decoder.queueInputBuffer(id, 0, sampleSize, sampleTime, extractor.getSampleFlags());
                                extractedCount++;
                                sampleQueued = true;
                            }

                            // The result is only logged; after a false return, the next read
                            // reports a negative size.
                            if(!extractor.advance()) {
                                AppLogger.debug("ClipAudioSource", "audio extractor: EOS detected");
                            }
                        }

                        logProgress();
                        if(sampleQueued) {
                            break;
                        }
                    }
                }
            }

            @Override
            public void handleOutputBuffer(MediaCodec codec, int outputBufferId, MediaCodec.BufferInfo info) {
                AppLogger.debug("ClipAudioSource", "audio decoder: returned output buffer: " + outputBufferId + " of size " + info.size);
                // Config buffers hold no audio, so they are released at once instead of reaching
                // the listener.
                if((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    AppLogger.debug("ClipAudioSource", "audio decoder: codec config buffer");
                    codec.releaseOutputBuffer(outputBufferId, false);
                } else {
                    AppLogger.debug("ClipAudioSource", "audio decoder: returned buffer for time " + info.presentationTimeUs);
                    // The listener now owns this index and must hand it back through
                    // releaseOutputBuffer; the end-of-stream buffer is dispatched as well.
                    dispatchOutput(outputBufferId, new OutputBufferInfo(info));
                    decodedCount++;

                    if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        AppLogger.debug("ClipAudioSource", "audio decoder: EOS");
                        outputDone = true;
                    }

                    logProgress();
                }
            }

            @Override
            public void handleOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                outputFormat = codec.getOutputFormat();
                AppLogger.debug("ClipAudioSource", "audio decoder: output format changed: " + outputFormat);
            }
        };

        // setCallback comes before configure because that order puts MediaCodec in asynchronous
        // mode; start() then begins delivering input buffers to the callback.
        decoder.setCallback(callback);
        decoder.configure(format, null, null, 0);
        decoder.start();
        AppLogger.debug("ClipAudioSource", "createDecoder: started");
        return decoder;
    }

    private void logProgress() {
        AppLogger.debug(
            "ClipAudioSource",
            String.format(
                Locale.US,
                "A{extracted:%d(done:%b) decoded:%d(done:%b)}",
                extractedCount,
                inputDone,
                decodedCount,
                outputDone
            )
        );
    }

    @Override
    public ByteBuffer getOutputBuffer(int outputBufferId) {
        if(decoder == null) {
            return null;
        }

        try {
            return decoder.getOutputBuffer(outputBufferId);
        } catch(Exception e) {
            // Failures go to the error callback and come back as null rather than being thrown.
            errorListener.onError(e);
            return null;
        }
    }

    @Override
    public void start() throws IOException {
        // Flags and counters are reset so that a restarted source tracks end of stream from
        // scratch.
        outputFormat = null;
        inputDone = false;
        outputDone = false;
        extractedCount = 0;
        decodedCount = 0;
        long seekTimeUs = trimRange.getStartUs();

        // Seeking to the previous sync sample gives the decoder a point it can start from; the
        // input callback drops any samples before the trim start.
        if(seekTimeUs != -1L) {
            extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        decoder = createDecoder(format);
    }

    @Override
    public Exception stop() {
        // Errors are logged and returned, not thrown, and the field is cleared either way, so a
        // second stop() does nothing.
        Exception ret = null;
        try {
            if(decoder != null) {
                decoder.stop();
                decoder.release();
            }
        } catch(Exception e) {
            ret = e;
            AppLogger.errorWithCause("ClipAudioSource", "error while releasing mDecoder", e);
        }
        decoder = null;
        return ret;
    }

    @Override
    public void releaseOutputBuffer(int outputBufferId) {
        // The local copy keeps the null check and the call on the same codec even if stop() clears
        // the field meanwhile.
        MediaCodec d = decoder;
        if(d == null) {
            return;
        }

        try {
            d.releaseOutputBuffer(outputBufferId, false);
        } catch(Exception e) {
            errorListener.onError(e);
        }
    }

    @Override
    public void release() {
    }
}
