/*
 * Turns one still image into three seconds of identical video frames. start() asks the Coil image
 * loader for a bitmap scaled to fit the output width and height. The load callback reads the frame
 * rate, sets the frame count and spacing, and starts a producer thread. That thread sets up a
 * BitmapRenderer, draws the bitmap once per frame with rising timestamps, and calls release()
 * after the last frame. releaseWithError() cancels a pending load and stops the producer.
 */
package app.media2;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;

import app.media4.AppLogger;
import coil.request.ImageRequest;
import coil.request.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import coil.Coil;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import coil.size.Scale;
import stubs.EncodeOptions;

/**
 * Video source that renders a single still image as a three-second clip.
 */
public final class ImageVideoSource extends FrameSinkBase {

    private static final String TAG = "ImageVideoSource";

    public static final Companion Companion = new Companion(null);

    private final Context context;

    private final Uri uri;

    private EncodeOptions sinkConfig;

    private final MediaFormat format;

    /**
     * Handle of the pending image request, disposed on release.
     */
    private Disposable loadRequest;

    private ProducerThread producer;

    /**
     * Set by the producer after the last frame; ends its loop.
     */
    private boolean eosReached;

    private int framesEmitted;

    /**
     * Frame rate times three, set only once the bitmap arrives.
     */
    private int totalFrames;

    /**
     * Gap between frame timestamps; integer division makes 30 fps give 33,333,333 ns.
     */
    private long frameDurationNs;

    public ImageVideoSource(Context context, Uri input, MediaFormat outputFormat, EncodeOptions sinkConfig, FrameHelper helper) {
        super(helper);
        this.context = context;
        this.uri = input;
        this.format = outputFormat;
    }

    private final void loadBitmap(Context context, Uri uri, MediaFormat videoFormat, Function1<? super Bitmap, Unit> listener) {
        int width = videoFormat.getInteger("width");
        int height = videoFormat.getInteger("height");

        AppLogger.debug(TAG, "loadBitmap: " + width + "x" + height);
        // allowHardware(false) asks for a bitmap whose pixels can be read, and Scale.FIT keeps the
        // whole image within width by height.
        loadRequest = Coil.imageLoader(context).enqueue((new ImageRequest.Builder(context))
                .allowHardware(false)
                .data(uri)
                .size(width, height)
                .scale(Scale.FIT)
                .target(new BitmapTarget(listener))
                .build());
    }

    private final void logState() {
        AppLogger.debug(TAG, "V{decoded:" + this.framesEmitted + "(done:" + this.eosReached + ")}");
    }

    @Override
    public void start() {
        AppLogger.debug(TAG, "init");

        // Returns at once; frames begin only after a successful load, and nothing follows a failed
        // one.
        loadBitmap(context, uri, format, new ImageVideoSource.BitmapLoadCallback());
    }

    @Override
    public Exception releaseWithError() {
        Disposable loader = loadRequest;
        if (loader != null) {
            loader.dispose();
        }

        // cancel() only clears the running flag, so the thread stops at its next loop check and
        // may finish the frame in progress.
        ProducerThread t = producer;
        if (t != null) {
            t.cancel();
        }

        producer = null;
        // Always returns null; failures during this cleanup are not reported.
        return null;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * Kotlin function object so the load result can be passed to BitmapTarget as a Function1.
     */
    private final class BitmapLoadCallback extends Lambda implements Function1 {

        public void onBitmapLoaded(Bitmap bitmap) {
            int fps = format.getInteger("frame-rate");

            // 30 fps gives 90 frames; a frame rate of 0 makes the division below throw
            // ArithmeticException.
            totalFrames = fps * 3;
            frameDurationNs = 1000000000L / fps;

            AppLogger.debug(TAG, "init: frameDtNs: " + frameDurationNs + ", fps: " + fps);

            producer = new ProducerThread(bitmap, sinkConfig);
            ProducerThread t = producer;
            if (t != null) {
                t.start();
            }
        }

        @Override
        public Object invoke(Object value) {
            onBitmapLoaded((Bitmap) value);
            return Unit.INSTANCE;
        }

        BitmapLoadCallback() {
            super(1);
        }
    }

    private final class ProducerThread extends Thread {

        private final Bitmap bitmap;

        private boolean running;

        public ProducerThread(Bitmap bitmap, EncodeOptions sinkConfig) {
            super("ImageToVideoProducerThread");
            this.bitmap = bitmap;
            running = true;
            AppLogger.debug(TAG, "ProducerThread");
        }

        public final void cancel() {
            running = false;
        }

        @Override
        public void run() {
            BitmapRenderer renderer;
            AppLogger.debug(TAG, "ProducerThread: run");

            // Renderer setup sits between finish() and begin(), like each frame below.
            finish();

            // Built on the producer thread, where its GL calls in setup() and draw() are made.
            renderer = new BitmapRenderer(bitmap);
            renderer.setup();

            begin();

            AppLogger.debug(TAG, "ProducerThread: run: running: " + running
                    + ", decoderDone: " + eosReached);
            while (running) {

                if (eosReached) {
                    break;
                }

                AppLogger.debug(TAG, "ProducerThread: run: loop: " +
                        framesEmitted + "/" + totalFrames);

                // After the last frame, release() runs once and eosReached is set, so the next
                // pass exits the loop.
                if (framesEmitted >= totalFrames) {
                    release();
                    eosReached = true;
                    logState();
                    continue;
                }

                // Frame n is stamped n times the frame duration, computed in long: at 30 fps frame
                // 3 lands at 99,999,999 ns.
                long ptsNs = framesEmitted * frameDurationNs;

                setTimestamp(ptsNs);
                // Each frame is drawn between finish() and begin(), with its timestamp set just
                // before.
                finish();

                AppLogger.debug(TAG, "ProducerThread: drawFrame");

                renderer.draw();

                renderFrame(ptsNs);

                AppLogger.debug(TAG, "ProducerThread: frame " + framesEmitted + " drawn at " + ptsNs + "ns");

                begin();

                framesEmitted = framesEmitted + 1;

                logState();
            }

        }
    }
}
