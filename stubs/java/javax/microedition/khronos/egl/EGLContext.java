// Stand-in (test scope) for the device's graphics driver, a host. The framework's EGLContext binds
// the native driver, which does not exist here; Robolectric loads javax.* classes outside its
// sandbox, so no shadow can reach that binding, and this class takes the framework's place on the
// test class path. Its EGL has one display with one configuration and answers that configuration's
// attributes, so code that asks EGL for the GPU's limits (the image cropper's largest texture) runs.
package javax.microedition.khronos.egl;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGLDisplay DISPLAY = new EGLDisplay() {
    };
    /** The one configuration and its attributes: pbuffers up to 4096 pixels a side, as common GPUs allow. */
    private static final EGLConfig CONFIG = new EGLConfig() {
    };
    private static final Map<Integer, Integer> ATTRIBUTES = Map.of(EGL10.EGL_MAX_PBUFFER_WIDTH, 4096,
            EGL10.EGL_MAX_PBUFFER_HEIGHT, 4096, EGL10.EGL_MAX_PBUFFER_PIXELS, 4096 * 4096);
    private static volatile boolean initialized;
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, EGLContext::driver);

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    /** The driver's answer to the EGL10 call: the display, its version, configurations and their attributes. */
    private static Object driver(Object egl, Method method, Object[] args) {
        switch (method.getName()) {
            case "eglGetDisplay":
                return DISPLAY;
            case "eglInitialize":
                int[] version = (int[]) args[1];
                if (version != null) {
                    version[0] = 1;
                    version[1] = 4;
                }
                initialized = args[0] == DISPLAY;
                return initialized;
            case "eglGetConfigs":
                EGLConfig[] configs = (EGLConfig[]) args[1];
                int[] count = (int[]) args[3];
                if (!initialized) {
                    return false;
                }
                count[0] = configs == null ? 1 : Math.min(1, (Integer) args[2]);
                if (count[0] > 0 && configs != null) {
                    configs[0] = CONFIG;
                }
                return true;
            case "eglGetConfigAttrib":
                // Only the three pbuffer limits are answered. Any other attribute returns false
                // and leaves the output array untouched, whereas a device driver fills in each
                // attribute it defines.
                Integer answer = initialized && args[1] == CONFIG ? ATTRIBUTES.get((Integer) args[2]) : null;
                if (answer != null) {
                    ((int[]) args[3])[0] = answer;
                }
                return answer != null;
            case "eglTerminate":
                initialized = false;
                return true;
            default:
                // Every other EGL10 call, such as eglChooseConfig or eglCreateContext, throws
                // here, whereas Android's EGL carries it out in the driver.
                throw new UnsupportedOperationException(method.getName());
        }
    }
}
