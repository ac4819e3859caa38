// Stand-in for javax.microedition.khronos.egl.EGL10 under Robolectric: android-all's copy loads the
// native EGL when first touched, and there is no EGL here. Only what libGDX's AndroidGraphics calls.
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
    Object EGL_DEFAULT_DISPLAY = null;

    EGLContext eglGetCurrentContext();

    EGLDisplay eglGetDisplay(Object nativeDisplay);

    boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);
}
