package filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import effects.LutBitmap;
import logging.Logger2;
import render.GlRenderer;
import render.RenderMode;

/**
 * Draws the video frame (an external OES texture) through a colour lookup table. Without a LUT
 * the frame is drawn unchanged. Rotation comes from the GlRenderer; the output is the GL surface,
 * and the frame is fitted inside it keeping its aspect ratio. setup, draw and release run on the GL
 * thread.
 */
public class LutFilter {

    private static final String TAG = "LutFilter";

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String PLAIN_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private static final String LUT_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "uniform sampler2D lutTexture;\n" +
            "void main() {\n" +
            "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "  float blue = color.b * 63.0;\n" +
            "  vec2 quad1;\n" +
            "  quad1.y = floor(floor(blue) / 8.0);\n" +
            "  quad1.x = floor(blue) - (quad1.y * 8.0);\n" +
            "  vec2 quad2;\n" +
            "  quad2.y = floor(ceil(blue) / 8.0);\n" +
            "  quad2.x = ceil(blue) - (quad2.y * 8.0);\n" +
            "  vec2 pos1 = quad1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
            "  vec2 pos2 = quad2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
            "  vec4 lut = mix(texture2D(lutTexture, pos1), texture2D(lutTexture, pos2), fract(blue));\n" +
            "  gl_FragColor = vec4(lut.rgb, color.a);\n" +
            "}\n";

    // x, y, u, v for a full-screen triangle strip.
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private final GlRenderer renderer;
    private final LutBitmap lut;
    private final FloatBuffer quad;
    private final float[] mvpMatrix = new float[16];

    private int program;
    private int lutTextureId;
    private int positionHandle;
    private int textureCoordHandle;
    private int mvpMatrixHandle;
    private int stMatrixHandle;
    private int textureHandle;
    private int lutTextureHandle;

    public LutFilter(GlRenderer renderer, LutBitmap lut) {
        this.renderer = renderer;
        this.lut = lut;
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /** Builds the program and uploads the LUT. Call again after the GL context was recreated. */
    public void setup() {
        boolean withLut = lut != null && lut.getBitmap() != null;
        program = createProgram(VERTEX_SHADER, withLut ? LUT_FRAGMENT_SHADER : PLAIN_FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        stMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "sTexture");
        lutTextureHandle = withLut ? GLES20.glGetUniformLocation(program, "lutTexture") : -1;

        lutTextureId = 0;
        if (withLut) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            lutTextureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTextureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, lut.getBitmap(), 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * Draws the frame into a viewWidth x viewHeight viewport, the GL surface's size, which the
     * aspect fit uses too. videoAspect is the frame's width/height before rotation, or 0 when
     * unknown (the frame then fills the output).
     */
    public void draw(int oesTextureId, float[] stMatrix, int viewWidth, int viewHeight, float videoAspect) {
        if (program == 0) {
            return;
        }
        GLES20.glViewport(0, 0, viewWidth, viewHeight);

        int degrees = 0;
        if (renderer != null && renderer.getRotation() != null) {
            degrees = renderer.getRotation().getDegrees();
        }
        float scaleX = 1f;
        float scaleY = 1f;
        if (videoAspect > 0f && viewWidth > 0 && viewHeight > 0) {
            boolean sideways = degrees == RenderMode.ROTATION_90.getDegrees()
                    || degrees == RenderMode.ROTATION_270.getDegrees();
            float frameAspect = sideways ? 1f / videoAspect : videoAspect;
            float outAspect = viewWidth / (float) viewHeight;
            if (frameAspect > outAspect) {
                scaleY = outAspect / frameAspect;
            } else {
                scaleX = frameAspect / outAspect;
            }
        }
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1f);
        Matrix.rotateM(mvpMatrix, 0, -degrees, 0f, 0f, 1f);

        GLES20.glUseProgram(program);
        quad.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(positionHandle);
        quad.position(2);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
        GLES20.glUniform1i(textureHandle, 0);
        if (lutTextureId != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTextureId);
            GLES20.glUniform1i(lutTextureHandle, 1);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    /** Frees the program and the LUT texture; the filter can be set up again afterwards. */
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        if (lutTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{lutTextureId}, 0);
            lutTextureId = 0;
        }
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Logger2.e(TAG, "createProgram: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Logger2.e(TAG, "loadShader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
