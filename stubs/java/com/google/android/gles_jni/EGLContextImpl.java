// Stand-in (test scope) for the device's graphics driver, a host, beside the stand-in EGLContext:
// EGL10's constants create this class outside Robolectric's sandbox, where the framework's version
// binds the native GL driver, which does not exist here. A context of this driver has no GL.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // Throws for every caller, whereas Android's context returns its GL implementation.
        throw new UnsupportedOperationException("no GL driver here");
    }
}
