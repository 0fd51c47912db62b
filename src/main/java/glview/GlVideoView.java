/*
 * Runs on two threads: the main thread attaches the player and requests filter changes, while the
 * GL thread creates the external texture, latches decoded frames from the SurfaceTexture and draws
 * them with the current filter. Rendering happens only on request, triggered by a new frame, a
 * filter change or a video size change. Each new GL context gets a fresh texture, SurfaceTexture
 * and Surface, which are handed to the player on the main thread before the old ones are released.
 */
package glview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import filter.LutFilter;

/**
 * GLSurfaceView that shows an ExoPlayer's video through a LutFilter. The player renders into a
 * SurfaceTexture owned by this view; each new frame is drawn with the current filter. Until a
 * filter is set, frames are drawn unchanged.
 */
public class GlVideoView extends GLSurfaceView
        implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener, VideoListener {

    /**
     * Texture transform from the SurfaceTexture; identity until the first frame is latched.
     */
    private final float[] stMatrix = new float[16];

    private SimpleExoPlayer player;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int textureId;
    private int viewWidth;
    private int viewHeight;
    /**
     * Width over height of the displayed picture, written from player callbacks and read on the GL
     * thread; stays 0 until the first valid size arrives.
     */
    private volatile float videoAspect;
    /**
     * Guarded by this object's lock, which onFrameAvailable and the latch in onDrawFrame share.
     */
    private boolean frameAvailable;

    private LutFilter filter = new LutFilter(null, null);
    // Set on the main thread, swapped in on the GL thread at the next frame.
    private volatile LutFilter pendingFilter;

    public GlVideoView(Context context) {
        this(context, null);
    }

    public GlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * If the surface already exists the player gets it now; otherwise the runnable posted by
     * onSurfaceCreated attaches it.
     */
    public void setPlayer(SimpleExoPlayer player) {
        if (this.player != null) {
            this.player.removeVideoListener(this);
        }
        this.player = player;
        if (player != null) {
            player.addVideoListener(this);
            if (surface != null) {
                player.setVideoSurface(surface);
            }
        }
    }

    public void setGlFilter(LutFilter filter) {
        pendingFilter = filter;
        requestRender();
    }

    /** Detaches the player and frees the surface. Call after onPause, before dropping the view. */
    public void release() {
        // The player's surface is cleared before the Surface is released, so the player is never
        // left rendering into a released Surface.
        SimpleExoPlayer player = this.player;
        if (player != null) {
            player.removeVideoListener(this);
            if (surface != null) {
                player.clearVideoSurface(surface);
            }
            this.player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        final SurfaceTexture oldTexture = surfaceTexture;
        final Surface oldSurface = surface;
        final SurfaceTexture newTexture = new SurfaceTexture(textureId);
        newTexture.setOnFrameAvailableListener(this);
        final Surface newSurface = new Surface(newTexture);
        surfaceTexture = newTexture;
        surface = newSurface;
        android.opengl.Matrix.setIdentityM(stMatrix, 0);

        // A new GL context invalidates every GL object, so the filter is built again.
        filter.setup();

        // The player switch and the release of the old pair run on the main thread in this order,
        // so the player moves to the new Surface before the old one goes away.
        post(() -> {
            if (player != null) {
                player.setVideoSurface(newSurface);
            }
            if (oldSurface != null) {
                oldSurface.release();
            }
            if (oldTexture != null) {
                oldTexture.release();
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Read once into a local; the old filter is released and the new one set up here because
        // their GL objects belong to this thread's context.
        LutFilter next = pendingFilter;
        if (next != null) {
            pendingFilter = null;
            filter.release();
            filter = next;
            filter.setup();
        }
        synchronized (this) {
            if (frameAvailable && surfaceTexture != null) {
                // Without a new frame the texture keeps its last image and stMatrix its last
                // value, so the same picture is redrawn.
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(stMatrix);
                frameAvailable = false;
            }
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.draw(textureId, stMatrix, viewWidth, viewHeight, videoAspect);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameAvailable = true;
        requestRender();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (width > 0 && height > 0) {
            // For 1920x1080 with square pixels the aspect is about 1.778; a 90 or 270 degree
            // rotation left unapplied inverts it to 0.5625. Zero sizes are skipped, leaving the
            // previous aspect.
            float aspect = width * pixelWidthHeightRatio / height;
            videoAspect = (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) ? 1f / aspect : aspect;
        }
        requestRender();
    }
}
