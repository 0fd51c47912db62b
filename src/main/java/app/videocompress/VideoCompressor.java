/*
 * Transcodes one clip, either a video or a still image, into an mp4 file by feeding an audio
 * source and a video source into a MediaSink, then blocking until the sink finishes or an error is
 * reported. encodeMp4 checks the mime type, picks input and output formats through the
 * OutputFormatStrategy, builds the sink and both sources, starts them, and then waits on a shared
 * lock. The sources and the sink call back through audioListener, videoListener, sinkListener and
 * onError. These callbacks forward work to whichever sink or audio source is current and wake the
 * waiting thread. Failures from any stage, including the release steps, are collected in the
 * single error field, where the first one is kept and later rethrown.
 */
package app.videocompress;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import app.media2.ClipAudioSource;
import app.media2.ClipVideoSource;
import app.media2.DecodedBufferSource;
import app.media2.ErrorCallback;
import app.media2.FrameSinkBase;
import app.media2.ImageVideoSource;
import app.media2.MediaSink;
import app.media2.OutputBufferInfo;
import app.media2.SilentAudioSource;
import app.media4.AppLogger;
import app.media4.MediaUtils;
import format.DefaultFormatStrategy;
import format.OutputFormatStrategy;
import stubs.EncodeOptions;

public class VideoCompressor implements ErrorCallback {
    private static final String TAG = "VideoCompressor";

    /**
     * Monitor shared by awaitEncode, sinkListener.onFinished and onError; the waiting and the
     * notifying both synchronize on it.
     */
    private final Object lock = new Object();

    private final File outputFile;
    private final OutputFormatStrategy formatStrategy;
    private final MediaClip clip;
    private final ProgressListener progressListener;
    private final Context context;
    /**
     * Passed unchanged to ClipVideoSource or ImageVideoSource when the video pipeline is built.
     */
    private EncodeOptions tuning;

    /**
     * Pipeline objects are created in encodeMp4 and set back to null once it completes normally.
     * Callbacks read these fields and only log a warning when they find null.
     */
    private MediaExtractor audioExtractor = null;
    private MediaExtractor videoExtractor = null;
    private DecodedBufferSource audioSource = null;
    private FrameSinkBase videoSource = null;
    private MediaSink mediaSink = null;
    /**
     * Clip start in microseconds, or 0 when the clip has no start bound; subtracted from sink
     * timestamps when computing progress.
     */
    private long startUs;
    /**
     * Stays 0 until encodeMp4 computes it. While it is 0 no progress is reported, which also keeps
     * the progress division from dividing by zero.
     */
    private long durationUs = 0;
    /**
     * First failure recorded by a callback or a release step; onError and the release steps only
     * fill it while it is still null.
     */
    private Exception error = null;

    /**
     * Package-private; instances come from Builder, whose build method rejects a missing clip or
     * output file.
     */
    VideoCompressor(Context context,
                    MediaClip clip,
                    File outputFile,
                    OutputFormatStrategy outputFormatStrategy,
                    EncodeOptions tuning,
                    ProgressListener progressListener) {
        this.context = context;
        this.clip = clip;
        this.outputFile = outputFile;
        this.formatStrategy = outputFormatStrategy;
        this.progressListener = progressListener;
    }

    /**
     * Loops until an error is recorded or the sink reports it is finished. The loop re-checks
     * after each wake-up because notifyAll may arrive before completion.
     */
    private void awaitEncode() {
        synchronized (lock) {
            while (error == null && !mediaSink.isFinished()) {
                try {
                    AppLogger.debug(TAG, "awaitEncode: started waiting");
                    lock.wait();
                    AppLogger.debug(TAG, "awaitEncode: finished waiting");
                } catch (InterruptedException e) {
                    AppLogger.warnWithCause(TAG, "awaitEncode", e);
                }
            }
        }
    }

    /**
     * Decodes only the image header (inJustDecodeBounds), so no pixel data is loaded. It then
     * builds a video format with the image's width and height, using the image's own mime type.
     */
    private static MediaFormat createImageFormat(Context context, Uri imageUri, String mimeType) throws FileNotFoundException {
        // use android api to get image width & height and create a video with those dimensions
        InputStream imageStream = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            imageStream = contentResolver.openInputStream(imageUri);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(imageStream, null, bmOptions);
            AppLogger.debug(TAG, "getImageMediaFormat: bmOptions: " + bmOptions.outWidth + "x" + bmOptions.outHeight);
            return MediaFormat.createVideoFormat(mimeType, bmOptions.outWidth, bmOptions.outHeight);
        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                    AppLogger.errorWithCause(TAG, "getImageMediaFormat: IOException", e);
                }
            }
        }
    }

    /**
     * Copies mediaSink into a local so the null check and the queue call use the same reference
     * even if the field changes in between.
     */
    private void sendAudioBuffer(int index, OutputBufferInfo info) {
        MediaSink sink = mediaSink;
        if (sink != null) {
            sink.queueAudioBuffer(index, info);
        } else {
            AppLogger.warn(TAG, "onAudioBufferReady: mediaSink null");
        }
    }

    /**
     * Runs the whole encode on the calling thread. After everything is released, it throws the
     * first recorded error, if any.
     */
    public void encodeMp4() throws Exception {
        AppLogger.debug(TAG, "encodeMp4: " + clip.getUri());

        // -1 means the clip has no start bound, so encoding starts at time 0.
        startUs = clip.getStartUs() != -1 ? clip.getStartUs() : 0L;

        MediaFormat audioInputFormat = null;
        MediaFormat videoInputFormat;
        MediaFormat audioOutputFormat;
        MediaFormat videoOutputFormat;

        try {
            String mime = MediaUtils.getMimeType(context, clip.getUri());
            // Only video/ and image/ mime types pass this check; a null mime type is rejected here
            // as well.
            if (mime == null || (!mime.startsWith("video/") && !mime.startsWith("image/"))) {
                throw new UnsupportedMimeTypeException("Unknown mime type: " + mime);
            }
            final boolean videoSource = mime.startsWith("video/");
            AppLogger.debug(TAG, "encodeMp4: mimeType: " + mime + ", isVideo: " + videoSource);

            MediaFormat imageInputFormat = null;
            // Two separate extractors on the same Uri let the audio and video tracks be read
            // independently of each other.
            if (videoSource) {
                audioExtractor = new MediaExtractor();
                audioExtractor.setDataSource(context, clip.getUri(), null);
                videoExtractor = new MediaExtractor();
                videoExtractor.setDataSource(context, clip.getUri(), null);
                audioInputFormat = MediaUtils.selectAudioTrack(audioExtractor);
                AppLogger.debug(TAG, "encodeMp4: audioInputFormat: " + audioInputFormat);
                videoInputFormat = MediaUtils.selectVideoTrack(videoExtractor);
                AppLogger.debug(TAG, "encodeMp4: videoInputFormat: " + videoInputFormat);
            } else {
                imageInputFormat = createImageFormat(context, clip.getUri(), mime);
                AppLogger.debug(TAG, "encodeMp4: imageInputFormat: " + imageInputFormat);
                videoInputFormat = null;
            }
            // audioInputFormat is still null here for an image, or for a video with no audio
            // track.
            boolean hasAudioTrack = audioInputFormat != null;
            AppLogger.debug(TAG, "encodeMp4: hasAudioTrack: " + hasAudioTrack);

            // Without a source audio track, any extractor already opened is released and replaced
            // by one from SilentAudioSource, which supplies the audio input format so the output
            // still gets an audio stream.
            if (!hasAudioTrack) {
                if (audioExtractor != null) {
                    audioExtractor.release();
                }
                audioExtractor = SilentAudioSource.openExtractor(context);
                audioInputFormat = MediaUtils.selectAudioTrack(audioExtractor);
            }
            audioOutputFormat = formatStrategy.audioFormat(audioInputFormat);
            // For an image, the format from createImageFormat serves as the video input both for
            // the strategy and for the sink.
            videoOutputFormat = formatStrategy.videoFormat(videoSource ? videoInputFormat : imageInputFormat);
            AppLogger.debug(TAG, "encodeMp4: videoOutputFormat: " + videoOutputFormat);

            // create MediaSink instance to mux audio and video streams (from their input pipelines)
            // to an mp4 file
            mediaSink = new MediaSink(
                    outputFile,
                    videoSource ? videoInputFormat : imageInputFormat,
                    audioOutputFormat,
                    videoOutputFormat,
                    sinkListener,
                    this);

            // When a start bound is set, the end bound is used. For example, start 2,000,000 and
            // end 7,000,000 give 5,000,000 µs. Without a start bound, the full media duration
            // minus 0 is used. Images get a fixed 3 seconds.
            if (videoSource) {
                durationUs = (clip.getStartUs() != -1 ?
                        clip.getEndUs() :
                        MediaUtils.getDurationUs(context, clip.getUri()).longValue()) - startUs;
            } else {
                durationUs = 3 * 1000000L; // 3 seconds
            }

            if (hasAudioTrack) {
                // pipeline that extracts the clip's audio to mediaSink.
                audioSource = new ClipAudioSource(clip, audioExtractor, audioInputFormat, audioListener, this);
            } else {
                // pipeline for a silent audio stream to mediaSink.
                AppLogger.debug(TAG, "encodeMp4: durationUs: " + durationUs);
                // durationUs has to be computed before this point, since it is passed to the
                // silent source.
                audioSource = new SilentAudioSource(audioExtractor, audioInputFormat, durationUs, audioListener, this);
            }

            // pipeline for the video (or still image) to mediaSink.
            if (videoSource) {
                this.videoSource = new ClipVideoSource(clip, videoExtractor, videoInputFormat, tuning, videoOutputFormat, videoListener, this);
            } else {
                this.videoSource = new ImageVideoSource(context, clip.getUri(), videoOutputFormat, tuning, videoListener);
            }

            // The sink is prepared first, then the sources are started; the sources push buffers
            // and frames into the sink through the listeners while this thread waits.
            mediaSink.prepare();
            audioSource.start();
            this.videoSource.start();

            // Returns once sinkListener.onFinished or onError has notified the lock and the loop
            // condition no longer holds.
            awaitEncode();
        } finally {
            AppLogger.debug(TAG, "releasing extractor, decoder, encoder, and muxer");
            // Try to release everything we acquired, even if one of the releases fails, in which
            // case we save the first exception we got and re-throw at the end (unless some
            // other exception has already been thrown).
            if (audioExtractor != null) {
                AppLogger.debug(TAG, "release audio extractor");
                try {
                    audioExtractor.release();
                } catch (Exception e) {
                    if (error == null) {
                        error = e;
                    }
                }
            }
            if (videoExtractor != null) {
                AppLogger.debug(TAG, "release video extractor");
                try {
                    videoExtractor.release();
                } catch (Exception e) {
                    if (error == null) {
                        error = e;
                    }
                }
            }
            if (audioSource != null) {
                AppLogger.debug(TAG, "release audio source");
                // stop, releaseWithError and release return an exception rather than throwing one;
                // a null return leaves error unchanged.
                Exception exception = audioSource.stop();
                if (error == null) {
                    error = exception;
                }
            }
            if (videoSource != null) {
                AppLogger.debug(TAG, "release video source");
                Exception exception = this.videoSource.releaseWithError();
                if (error == null) {
                    error = exception;
                }
            }
            if (mediaSink != null) {
                AppLogger.debug(TAG, "release media sink");
                Exception exception = mediaSink.release();
                if (error == null) {
                    error = exception;
                }
            }
            AppLogger.debug(TAG, "released extractor, decoder, encoder, and muxer");
        }

        // These resets and the final rethrow run only when the try block finished normally; if it
        // threw, that exception propagates after the release steps instead.
        audioExtractor = null;
        videoExtractor = null;
        audioSource = null;
        videoSource = null;
        mediaSink = null;

        if (error != null) {
            throw error;
        }
    }

    /**
     * Forwards each decoded audio buffer index and its info to the sink through sendAudioBuffer.
     */
    private final DecodedBufferSource.OutputBufferListener audioListener = this::sendAudioBuffer;

    /**
     * Maps each FrameHelper callback from the video source onto one MediaSink call; every method
     * only logs a warning when the sink is null.
     */
    private final FrameSinkBase.FrameHelper videoListener = new FrameSinkBase.FrameHelper() {
        @Override
        public void setTimestamp(long adjustedPresentationTimeUs) {
            if (mediaSink != null) {
                mediaSink.setPresentationTime(adjustedPresentationTimeUs);
            } else {
                AppLogger.warn(TAG, "beforeOnVideoFrameReady: mediaSink null");
            }
        }

        @Override
        public void begin() {
            if (mediaSink != null) {
                mediaSink.renderPendingFrame();
            } else {
                AppLogger.warn(TAG, "releaseVideoWriter: mediaSink null");
            }
        }

        @Override
        public void end() {
            if (mediaSink != null) {
                mediaSink.stopRenderer();
            } else {
                AppLogger.warn(TAG, "lockVideoWriter: mediaSink null");
            }
        }

        @Override
        public void renderFrame(long adjustedPresentationTimeUs) {
            if (mediaSink != null) {
                mediaSink.onFrameReady(adjustedPresentationTimeUs);
            } else {
                AppLogger.warn(TAG, "onVideoFrameReady: mediaSink null");
            }
        }

        @Override
        public void releaseHelper() {
            if (mediaSink != null) {
                mediaSink.signalEndOfVideo();
            } else {
                AppLogger.warn(TAG, "signalEndOfVideoInputStream: mediaSink null");
            }
        }
    };

    /**
     * Receives progress and completion from the sink, and lets the sink reach the audio source's
     * decoded buffers by index.
     */
    private final MediaSink.SinkListener sinkListener = new MediaSink.SinkListener() {
        @Override
        public void onProgress(long currentVideoTimeUs, boolean videoFinished,
                               long currentAudioTimeUs, boolean audioFinished) {
            if (VideoCompressor.this.progressListener != null && VideoCompressor.this.durationUs != 0) {
                // Each stream's progress is its time past startUs divided by durationUs, capped at
                // 1. For example, with startUs 2,000,000 and durationUs 5,000,000, video at
                // 4,500,000 gives 0.5 and finished audio gives 1.0. The reported value is
                // round(100 × 1.5 / 2) = 75.
                double videoProgress = videoFinished ? 1.0 : Math.min(1.0, (double) (currentVideoTimeUs - startUs) / durationUs);
                double audioProgress = audioFinished ? 1.0 : Math.min(1.0, (double) (currentAudioTimeUs - startUs) / durationUs);
                int progress = (int) Math.round(100.0 * (videoProgress + audioProgress) / 2.0);
                VideoCompressor.this.progressListener.onProgress(progress);
            }
        }

        @Override
        public ByteBuffer getDecodedBuffer(int idx) {
            // The field is read once into a local so the null check and the call see the same
            // source.
            DecodedBufferSource audioSource = VideoCompressor.this.audioSource;
            if (audioSource != null) {
                return audioSource.getOutputBuffer(idx);
            } else {
                AppLogger.warn(TAG, "getAudioOutputBuffer: audioSource null");
                return null;
            }
        }

        @Override
        public void onInputAvailable() {
            DecodedBufferSource audioSource = VideoCompressor.this.audioSource;
            if (audioSource != null) {
                audioSource.release();
            } else {
                AppLogger.warn(TAG, "onAudioInputBufferAvailable: audioSource null");
            }
        }

        @Override
        public void releaseDecodedBuffer(int idx) {
            DecodedBufferSource audioSource = VideoCompressor.this.audioSource;
            if (audioSource != null) {
                audioSource.releaseOutputBuffer(idx);
            } else {
                AppLogger.warn(TAG, "releaseAudioOutputBuffer: audioSource null");
            }
        }

        @Override
        public void onFinished() {
            // Only wakes the waiter; awaitEncode then checks mediaSink.isFinished to decide
            // whether to stop waiting.
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    };

    @Override
    public void onError(Exception e) {
        AppLogger.error(TAG, "onException: " + e);
        if (error == null) {
            error = e;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Runs encodeMp4 on a new thread but joins it at once, so the caller still blocks until the
     * encode ends. Any exception from the thread is stored in error and rethrown here.
     */
    public void encodeOnThread() throws Exception {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    encodeMp4();
                } catch (Exception e) {
                    AppLogger.errorWithCause(TAG, "encodeMp4OnThread: Exception", e);
                    error = e;
                }
            }
        };
        thread.start();
        thread.join();

        if (error != null) throw error;
    }

    /**
     * clip and outputFile must be set before build. formatStrategy defaults to a
     * DefaultFormatStrategy, and progressListener may stay null, in which case no progress is
     * reported.
     */
    public static final class Builder {
        private MediaClip clip;

        private final Context context;
        private EncodeOptions tuning;
        private OutputFormatStrategy formatStrategy;
        private File outputFile;
        private ProgressListener progressListener = null;

        public Builder(Context context) {
            this.context = context;
        }

        public VideoCompressor build() {
            if (clip == null) {
                throw new IllegalStateException("Input is required.");
            }
            if (outputFile == null) {
                throw new IllegalStateException("Output is required.");
            }

            // The default strategy is built lazily here and stored in this builder, so later build
            // calls reuse it.
            if (formatStrategy == null) {
                formatStrategy = new DefaultFormatStrategy.Builder().build();
            }

            return new VideoCompressor(context, clip, outputFile, formatStrategy,
                    tuning, progressListener);
        }

        public Builder setFormatStrategy(OutputFormatStrategy formatStrategy) {
            this.formatStrategy = formatStrategy;
            return this;
        }

        public Builder setClip(MediaClip clip) {
            this.clip = clip;
            return this;
        }

        public Builder setOutputFile(File outputFile) {
            this.outputFile = outputFile;
            return this;
        }

        /**
         * Set the progress listener to be notified about compression progress.
         *
         * @param progressListener a progress listener
         * @return This builder.
         */
        public Builder setProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }
    }
}
