package gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Shader program that draws a textured quad. Quad() samples a GL_TEXTURE_2D texture; a subclass
 * may pass GL_TEXTURE_EXTERNAL_OES for SurfaceTexture frames. The program is built on first use,
 * on the thread whose GL context is current then.
 */
public class Quad {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private final int textureTarget;
    private int programHandle;
    private int uMVPMatrixLoc;
    private int uTexMatrixLoc;
    private int aPositionLoc;
    private int aTextureCoordLoc;

    public Quad() {
        this(GLES20.GL_TEXTURE_2D);
    }

    protected Quad(int textureTarget) {
        this.textureTarget = textureTarget;
    }

    private void ensureProgram() {
        if (programHandle != 0) {
            return;
        }
        String fragmentShader = textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES ? FRAGMENT_SHADER_EXT : FRAGMENT_SHADER_2D;
        programHandle = GlUtils.createProgram(VERTEX_SHADER, fragmentShader);
        aPositionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition");
        aTextureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        uMVPMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        uTexMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
    }

    /** Creates a texture object of this program's target, with linear filtering and edge clamping. */
    public int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GlUtils.checkGlError("glGenTextures");
        int texId = textures[0];
        GLES20.glBindTexture(textureTarget, texId);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtils.checkGlError("glTexParameter");
        return texId;
    }

    /** Deletes the program, if built. */
    public void release() {
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }
    }

    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex,
              int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        ensureProgram();
        GLES20.glUseProgram(programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        GLES20.glUniformMatrix4fv(uMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(uTexMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(aPositionLoc);
        GLES20.glVertexAttribPointer(aPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aTextureCoordLoc);
        GLES20.glVertexAttribPointer(aTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
        GlUtils.checkGlError("glDrawArrays");
        GLES20.glDisableVertexAttribArray(aPositionLoc);
        GLES20.glDisableVertexAttribArray(aTextureCoordLoc);
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }
}
