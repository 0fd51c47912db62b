/*
 * Encodes video and audio into one MPEG-4 file. prepare() picks encoders by MIME type, opens the
 * muxer, wraps the video encoder's input surface in a frame renderer, and starts an audio encoder
 * fed with decoded buffers passed to queueAudioBuffer. Encoded output from both codecs goes
 * through muxVideo and muxAudio, which hold samples in queues until startMuxerIfReady has both
 * output formats, has added the tracks and has started the muxer. Each muxed sample reports
 * progress to the SinkListener. release() tears everything down and returns the first failure, and
 * prepare() must run before the other public methods because it creates the queues and codecs they
 * use.
 */
package app.media2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import app.encoder.framerate.FrameRateChangeSurface;
import app.media4.AppLogger;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class MediaSink {
    /**
     * Callbacks the sink drives: it pulls decoded audio bytes by index, hands the index back once
     * they are copied, and reports free input slots, progress and end of stream.
     */
    public interface SinkListener {
        /**
         * Called after every muxed non-config sample with the latest positive timestamp of each
         * stream and both end-of-stream flags.
         */
        void onProgress(long videoTimeUs, boolean videoEos, long audioTimeUs, boolean audioEos);

        /**
         * Returns the decoded audio buffer for an index given to queueAudioBuffer; a null result
         * makes tryEncodeAudio return without queueing anything.
         */
        ByteBuffer getDecodedBuffer(int index);

        /**
         * Called each time the audio encoder frees an input slot, before the sink tries to pair
         * that slot with a waiting decoded buffer.
         */
        void onInputAvailable();

        /**
         * Called once the bytes at that index have been copied into the encoder, or skipped, so
         * the source can take the buffer back.
         */
        void releaseDecodedBuffer(int index);

        /**
         * Fires after a muxed sample whenever that sample's own stream has ended, so it can come
         * once for video and again for audio; isFinished reports whether both have ended.
         */
        void onFinished();
    }

     private final SinkListener listener;

     private final File outputFile;
     
     /**
      * Only read in prepare, for the source frame rate.
      */
     private final MediaFormat sourceFormat;
     
     private final MediaFormat audioFormat;
     
     private final MediaFormat videoFormat;
     /**
      * Created in prepare; every frame and presentation-time call is delegated to it.
      */
     private FrameOutput frameRenderer = null;
     private MediaCodec videoEncoder = null;
     private MediaCodec audioEncoder = null;
     private MediaMuxer muxer = null;
     private MediaFormat videoOutputFormat = null;
     private MediaFormat audioOutputFormat = null;
     /**
      * Track indices stay -1 until startMuxerIfReady adds the tracks; the format-changed handlers
      * treat a non-negative index as the signal to ignore any later format change.
      */
     private int videoTrack = -1;
     private int audioTrack = -1;
     private boolean videoEos = false;
     private boolean audioEos = false;
     private boolean muxerStarted = false;
     private int videoFrameCount = 0;
     private int audioFrameCount = 0;
     private final ErrorCallback errorHandler;
     /**
      * Decoded audio indices and their buffer infos form two parallel queues: queueAudioBuffer
      * adds to both and tryEncodeAudio polls both, so entry n of one belongs to entry n of the
      * other.
      */
     private LinkedList<Integer> pendingDecodedIndices;
     private LinkedList<OutputBufferInfo> pendingDecodedBuffers;
     /**
      * Audio encoder input slots handed back by the codec and not yet filled.
      */
     private LinkedList<Integer> availableEncoderInputIndices;
     /**
      * Video encoder output indices and infos, also parallel, held while the muxer has not
      * started; the audio pair below works the same way.
      */
     private LinkedList<Integer> pendingVideoIndices;
     private LinkedList<MediaCodec.BufferInfo> pendingVideoInfos;
     private LinkedList<Integer> pendingAudioIndices;
     private LinkedList<MediaCodec.BufferInfo> pendingAudioInfos;
     /**
      * Guards the last-time fields and the onProgress call, which both mux methods reach.
      */
     private final Object lock = new Object();
     private long lastVideoTimeUs = 0;
     private long lastAudioTimeUs = 0;
     
     public MediaSink(File outputFile, MediaFormat inputVideoFormat, MediaFormat audioFormat, MediaFormat videoFormat, SinkListener listener, ErrorCallback errorHandler) {
         this.outputFile = outputFile;
         this.sourceFormat = inputVideoFormat;
         this.audioFormat = audioFormat;
         this.videoFormat = videoFormat;
         this.listener = listener;
         this.errorHandler = errorHandler;
     }

     /**
      * Pairs one waiting decoded buffer with one free encoder input slot per call. It runs both
      * when a decoded buffer arrives and when a slot frees, so whichever of the two comes second
      * moves the data.
      */
     private void tryEncodeAudio() {
         int srcBufferId;
         int encoderBufferId;
         ByteBuffer encoderInputBuffer;
         OutputBufferInfo info2;
         // Nothing happens unless both queues have an entry; the other side will call again later.
         if (availableEncoderInputIndices.size() != 0 && pendingDecodedIndices.size() != 0) {
             srcBufferId = pendingDecodedIndices.poll();
             encoderBufferId = availableEncoderInputIndices.poll();
             info2 = pendingDecodedBuffers.poll();
             encoderInputBuffer = audioEncoder.getInputBuffer(encoderBufferId);
             if(encoderInputBuffer == null){
                 AppLogger.warn(TAG, "tryEncodeAudio: encoderInputBuffer null");
                 return;
             }
             final int srcBufferSize = info2.size;
             final long presentationTimeUs = info2.presentationTimeUs;
             AppLogger.debug(TAG, "audio decoder: processing pending buffer: " + srcBufferId + " of size " + srcBufferSize + " for time " + presentationTimeUs);
             if (srcBufferSize >= 0) {
                 final ByteBuffer srcBuffer = listener.getDecodedBuffer(srcBufferId);
                 if(srcBuffer == null){
                     AppLogger.warn(TAG, "tryEncodeAudio: buffer null");
                     return;
                 }
                 // Copies through a duplicate so the source buffer's own position and limit stay
                 // untouched; with offset 128 and size 4096 the window is bytes 128 to 4224,
                 // written into the encoder slot from position 0.
                 final ByteBuffer inputBuffer = srcBuffer.duplicate();
                 ((Buffer) inputBuffer).position(info2.offset);
                 ((Buffer) inputBuffer).limit(info2.offset + srcBufferSize);
                 ((Buffer) encoderInputBuffer).position(0);
                 encoderInputBuffer.put(inputBuffer);
                 // The decoded timestamp and flags pass through unchanged, so an end-of-stream
                 // flag on decoded audio, even with size 0, becomes end of stream on the encoder
                 // input.
                 audioEncoder.queueInputBuffer(encoderBufferId, 0, srcBufferSize, presentationTimeUs, info2.flags);
             }
             // The source buffer is returned only after its bytes are copied, because the copy
             // reads from it.
             listener.releaseDecodedBuffer(srcBufferId);
             logState();
         }
     }

    
     /**
      * Builds and starts the audio encoder in asynchronous mode; its callbacks drive
      * tryEncodeAudio and muxAudio.
      */
     private MediaCodec createAudioEncoder(final MediaCodecInfo codecInfo, final MediaFormat format) throws IOException {
         final MediaCodec encoder = MediaCodec.createByCodecName(codecInfo.getName());
         // MediaCodec needs the callback set before configure for asynchronous operation.
         encoder.setCallback(new CodecCallback(errorHandler) {
             @Override
             public void handleInputBuffer(final MediaCodec mediaCodec, final int audioInputBufferIndex) {
                 AppLogger.debug(TAG, "audio encoder: returned input buffer: " + audioInputBufferIndex);
                 // The slot is recorded before tryEncodeAudio so that call can use it right away.
                 availableEncoderInputIndices.add(audioInputBufferIndex);
                 listener.onInputAvailable();
                 tryEncodeAudio();
             }

             @Override
             public void handleOutputBuffer(final MediaCodec mediaCodec, final int audioEncoderOutputBufferIndex, final MediaCodec.BufferInfo audioEncoderOutputInfo) {
                 AppLogger.debug(TAG, "audio encoder: returned output buffer: " + audioEncoderOutputBufferIndex + " of size " + audioEncoderOutputInfo.size);
                 muxAudio(audioEncoderOutputBufferIndex, audioEncoderOutputInfo);
             }

             @Override
             public void handleOutputFormatChanged(final MediaCodec mediaCodec, final MediaFormat mediaFormat) {
                 AppLogger.debug(TAG, "audio encoder: output format changed");
                 if (audioTrack >= 0) {
                     AppLogger.warn(TAG, "audio encoder changed its output format again?");
                     return;
                 }
                 // Takes the codec's current output format; muxer tracks need it and can only be
                 // added before the muxer starts.
                 audioOutputFormat = mediaCodec.getOutputFormat();
                 startMuxerIfReady();
             }
         });
         encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
         encoder.start();
         return encoder;
     }

     private MediaMuxer createMuxer(final File outputFile) throws IOException {
         return new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
     }

     /**
      * Builds the video encoder and hands its input surface back through the AtomicReference,
      * since the return value is the codec itself.
      */
     private MediaCodec createVideoEncoder(final MediaCodecInfo codecInfo, final MediaFormat format, AtomicReference<Surface> inputSurface) throws IOException {
         final MediaCodec encoder = MediaCodec.createByCodecName(codecInfo.getName());
         encoder.setCallback(new CodecCallback(errorHandler) {
             // Input arrives through the surface, so there are no input buffers to fill.
             @Override
             public void handleInputBuffer(final MediaCodec mediaCodec, final int n) {
             }

             @Override
             public void handleOutputBuffer(final MediaCodec mediaCodec, final int videoEncoderOutputBufferIndex, final MediaCodec.BufferInfo videoEncoderOutputInfo) {
                 AppLogger.debug(TAG, "video encoder: returned output buffer: " + videoEncoderOutputBufferIndex + " of size " + videoEncoderOutputInfo.size);
                 muxVideo(videoEncoderOutputBufferIndex, videoEncoderOutputInfo);
             }

             @Override
             public void handleOutputFormatChanged(final MediaCodec mediaCodec, final MediaFormat mediaFormat) {
                 AppLogger.debug(TAG, "video encoder: output format changed");
                 if (videoTrack >= 0) {
                     AppLogger.warn(TAG, "video encoder changed its output format again?");
                     return;
                 }
                 videoOutputFormat = mediaCodec.getOutputFormat();
                 startMuxerIfReady();
             }
         });
         encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
         // The input surface has to be created after configure and before start.
         inputSurface.set(encoder.createInputSurface());
         encoder.start();
         return encoder;
     }

     private void logState() {
         AppLogger.debug(TAG, String.format(Locale.US, "loop: V{encoded:%d(done:%b)} A{encoded:%d(done:%b)} muxing:%b(V:%d,A:%d)", videoFrameCount, videoEos, audioFrameCount, audioEos, muxerStarted, videoTrack, audioTrack));
     }

     /**
      * Writes one encoded audio sample, or queues it while the muxer is not running;
      * startMuxerIfReady later replays the queue through this same method.
      */
     private void muxAudio(final int audioEncoderOutputBufferIndex, final MediaCodec.BufferInfo audioEncoderOutputInfo) {
         final int audioEncoderOutputBufferSize = audioEncoderOutputInfo.size;
         final long audioTimeUs = audioEncoderOutputInfo.presentationTimeUs;
         if (!muxerStarted) {
             // Only the index and info are stored; the buffer itself is fetched from the codec
             // when the sample is replayed.
             pendingAudioIndices.add(audioEncoderOutputBufferIndex);
             pendingAudioInfos.add(audioEncoderOutputInfo);
             AppLogger.debug(TAG, "audio encoder: queue buffer for time " + audioTimeUs);
             return;
         }
         final ByteBuffer encoderOutputBuffer = audioEncoder.getOutputBuffer(audioEncoderOutputBufferIndex);
         if(encoderOutputBuffer == null){
             AppLogger.warn(TAG, "muxAudio: encoderOutputBuffer null");
             return;
         }
         // Codec config buffers are released without being written as samples.
         if ((audioEncoderOutputInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0x0) {
             AppLogger.debug(TAG, "audio encoder: codec config buffer");
             audioEncoder.releaseOutputBuffer(audioEncoderOutputBufferIndex, false);
             return;
         }
         AppLogger.debug(TAG, "audio encoder: returned buffer for time " + audioTimeUs);
         // Empty buffers, such as an end-of-stream marker without data, are released without a
         // write but still counted.
         if (audioEncoderOutputBufferSize != 0) {
             muxer.writeSampleData(audioTrack, encoderOutputBuffer, audioEncoderOutputInfo);
         }
         audioEncoder.releaseOutputBuffer(audioEncoderOutputBufferIndex, false);
         ++audioFrameCount;
         if ((audioEncoderOutputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0x0) {
             AppLogger.debug(TAG, "audio encoder: EOS");
             audioEos = true;
         }
         synchronized (lock) {
             // Zero timestamps are skipped so a final buffer stamped 0 cannot reset progress:
             // after 5000000 µs of audio, a 0 µs end-of-stream buffer leaves lastAudioTimeUs at
             // 5000000.
             if(audioTimeUs > 0)
                 lastAudioTimeUs = audioEncoderOutputInfo.presentationTimeUs;
             listener.onProgress(lastVideoTimeUs, videoEos, lastAudioTimeUs, audioEos);
         }
         if(audioEos)
             listener.onFinished();
         logState();
     }

     /**
      * Same steps as muxAudio, for the video encoder: queue until the muxer starts, drop config
      * buffers, write non-empty samples, then update the video counter, end-of-stream flag and
      * progress.
      */
     private void muxVideo(final int videoEncoderOutputBufferIndex, final MediaCodec.BufferInfo videoEncoderOutputInfo) {
         final int videoEncoderOutputBufferSize = videoEncoderOutputInfo.size;
         final long videoTimeUs = videoEncoderOutputInfo.presentationTimeUs;
         if (!muxerStarted) {
             pendingVideoIndices.add(videoEncoderOutputBufferIndex);
             pendingVideoInfos.add(videoEncoderOutputInfo);
             AppLogger.debug(TAG, "video encoder: queue buffer for time " + videoTimeUs);
             return;
         }
         final ByteBuffer encoderOutputBuffer = videoEncoder.getOutputBuffer(videoEncoderOutputBufferIndex);
         if(encoderOutputBuffer == null){
             AppLogger.warn(TAG, "muxVideo: encoderOutputBuffer null");
             return;
         }
         if ((videoEncoderOutputInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0x0) {
             AppLogger.debug(TAG, "video encoder: codec config buffer");
             videoEncoder.releaseOutputBuffer(videoEncoderOutputBufferIndex, false);
             return;
         }
         AppLogger.debug(TAG, "video encoder: returned buffer for time " + videoTimeUs);
         if (videoEncoderOutputBufferSize != 0) {
             muxer.writeSampleData(videoTrack, encoderOutputBuffer, videoEncoderOutputInfo);
         }
         videoEncoder.releaseOutputBuffer(videoEncoderOutputBufferIndex, false);
         ++videoFrameCount;
         if ((videoEncoderOutputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0x0) {
             AppLogger.debug(TAG, "video encoder: EOS");
             videoEos = true;
         }
         synchronized (lock) {
             if(videoTimeUs > 0)
                 lastVideoTimeUs = videoEncoderOutputInfo.presentationTimeUs;
             listener.onProgress(lastVideoTimeUs, videoEos, lastAudioTimeUs, audioEos);
         }
         if(videoEos)
             listener.onFinished();
         logState();
     }
    
     /**
      * Returns the first listed encoder whose supported types match the MIME type, ignoring case,
      * or null when none does.
      */
     private static MediaCodecInfo findEncoder(final String mimeType) {
         final MediaCodecInfo[] codecInfos = new MediaCodecList(0).getCodecInfos();
         for (int i = 0; i < codecInfos.length; ++i) {
             final MediaCodecInfo codecInfo = codecInfos[i];
             if (codecInfo.isEncoder()) {
                 final String[] supportedTypes = codecInfo.getSupportedTypes();
                 for (int j = 0; j < supportedTypes.length; ++j) {
                     if (supportedTypes[j].equalsIgnoreCase(mimeType)) {
                         return codecInfo;
                     }
                 }
             }
         }
         return null;
     }
     
     /**
      * Called from each format-changed callback, and does its work once, when both output formats
      * are known.
      */
     private void startMuxerIfReady() {
         if (!muxerStarted && audioOutputFormat != null && videoOutputFormat != null) {
             AppLogger.debug(TAG, "muxer: adding video track.");
             // Both tracks must be added before the muxer starts.
             videoTrack = muxer.addTrack(videoOutputFormat);
             AppLogger.debug(TAG, "muxer: adding audio track.");
             audioTrack = muxer.addTrack(audioOutputFormat);
             AppLogger.debug(TAG, "muxer: starting");
             muxer.start();
             // The flag is set before draining so the replayed calls write to the muxer instead of
             // queueing again.
             muxerStarted = true;
             MediaCodec.BufferInfo info;
             // Queued video is replayed first, then audio, each in arrival order, by polling each
             // pair of parallel queues together.
             while((info = pendingVideoInfos.poll()) != null){
                 final int index = pendingVideoIndices.poll();
                 muxVideo(index, info);
             }
             while((info = pendingAudioInfos.poll()) != null){
                 final int index = pendingAudioIndices.poll();
                 muxAudio(index, info);
             }
         }
     }

     /**
      * Ends input on the surface-fed encoder; the encoder then emits an end-of-stream buffer that
      * muxVideo turns into videoEos.
      */
     public void signalEndOfVideo() {
         videoEncoder.signalEndOfInputStream();
     }

     /**
      * Delegates to the renderer, so prepare must have run.
      */
     public void setPresentationTime(long timeUs){
         frameRenderer.setPresentationTime(timeUs);
     }

     /**
      * Resets all counters, flags and queues, then creates the muxer and both encoders.
      */
     public void prepare() throws IOException {
         videoOutputFormat = null;
         audioOutputFormat = null;
         videoTrack = -1;
         audioTrack = -1;
         videoEos = false;
         audioEos = false;
         muxerStarted = false;
         videoFrameCount = 0;
         audioFrameCount = 0;
         pendingDecodedIndices = new LinkedList<>();
         pendingDecodedBuffers = new LinkedList<>();
         availableEncoderInputIndices = new LinkedList<>();
         pendingVideoIndices = new LinkedList<>();
         pendingVideoInfos = new LinkedList<>();
         pendingAudioIndices = new LinkedList<>();
         pendingAudioInfos = new LinkedList<>();
         final String videoMime = videoFormat.getString(MediaFormat.KEY_MIME);
         final MediaCodecInfo videoCodecInfo = findEncoder(videoMime);
         // When either MIME type has no encoder, prepare logs and returns without creating the
         // muxer or any encoder.
         if (videoCodecInfo == null) {
             AppLogger.error(TAG, "Unable to find an appropriate codec for " + videoMime);
             return;
         }
         AppLogger.debug(TAG, "video found codec: " + videoCodecInfo.getName() + ", format: " + videoFormat);
         final String audioMime = audioFormat.getString(MediaFormat.KEY_MIME);
         final MediaCodecInfo audioCodecInfo = findEncoder(audioMime);
         if (audioCodecInfo == null) {
             AppLogger.error(TAG, "Unable to find an appropriate codec for " + audioMime);
             return;
         }
         AppLogger.debug(TAG, "audio found codec: " + audioCodecInfo.getName() + ", format: " + audioFormat);
         muxer = createMuxer(outputFile);
         AtomicReference<Surface> inputSurface = new AtomicReference<>();
         // The video encoder comes first because the renderer needs its input surface.
         videoEncoder = createVideoEncoder(videoCodecInfo, videoFormat, inputSurface);

         int videoFrameRateOut = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
         // When the source format has no frame rate, the output rate is used, so no conversion is
         // set up.
         int videoFrameRateIn = sourceFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? sourceFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : videoFrameRateOut;
         AppLogger.debug(TAG, "video frame rates: " + videoFrameRateIn + " ->: " + videoFrameRateOut);

         frameRenderer = new SurfaceOutput(inputSurface.get());
         // Rates more than 1 apart get a frame-rate-changing wrapper around the surface renderer:
         // 30 to 24 differs by 6 and is wrapped, 30 to 29 is not.
         if(Math.abs(videoFrameRateIn - videoFrameRateOut) > 1){
             int videoWidthOut = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
             int videoHeightOut = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
             // bindWindow is called on the plain renderer before it is wrapped.
             stopRenderer();
             frameRenderer = new FrameRateChangeSurface(frameRenderer, videoWidthOut, videoHeightOut, videoFrameRateOut);
         }
         audioEncoder = createAudioEncoder(audioCodecInfo, audioFormat);
     }

     /**
      * True only once both encoders' end-of-stream buffers have gone through the mux path.
      */
     public boolean isFinished() {
         return videoEos && audioEos;
     }

     public void stopRenderer() {
         frameRenderer.bindWindow();
     }

     public void onFrameReady(long timeNs) {
         AppLogger.debug(TAG, "onVideoFrameReady: publishCurrentFrame");
         frameRenderer.presentFrame(timeNs);
     }

     /**
      * Entry point for decoded audio: the index and info wait in the parallel queues until an
      * encoder slot is free.
      */
     public void queueAudioBuffer(int indexOut, OutputBufferInfo info) {
         pendingDecodedIndices.add(indexOut);
         pendingDecodedBuffers.add(info);
         tryEncodeAudio();
     }

    /**
     * Stops and releases the video encoder, audio encoder, muxer and renderer, each in its own try
     * so one failure does not skip the rest; only the first exception is returned.
     */
    public Exception release() {
         Exception audioException = null;
        try {
            if (videoEncoder != null) {
                videoEncoder.stop();
                videoEncoder.release();
            }
        } catch (Exception e) {
            audioException = e;
        }
        try {
            if (audioEncoder != null) {
                audioEncoder.stop();
                audioEncoder.release();
            }
        } catch (Exception e) {
            if (audioException == null)
                audioException = e;
        }
        try {
            // MediaMuxer.stop throws when the muxer never started, for example if one output
            // format never arrived; that failure is caught and kept like the others.
            if (muxer != null) {
                muxer.stop();
                muxer.release();
            }
        } catch (Exception e) {
            if (audioException == null)
                audioException = e;
        }
        try {
            if (frameRenderer != null) {
                frameRenderer.release();
            }
        } catch (Exception e) {
            if (audioException == null)
                audioException = e;
        }
        // References are cleared so a second release finds nothing to stop.
        frameRenderer = null;
        videoEncoder = null;
        audioEncoder = null;
        muxer = null;
        return audioException;
    }

    private static final String TAG = "MediaSink";

    /**
     * Delegates to the renderer's bindContext, so prepare must have created the renderer.
     */
    public void renderPendingFrame() {
        frameRenderer.bindContext();
    }
}
