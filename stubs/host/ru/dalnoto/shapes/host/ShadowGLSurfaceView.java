// Stand-in for the Android renderer (GLSurfaceView's GL thread) under Robolectric: there is no GL
// here. onResume starts one daemon thread that creates and sizes the surface with the display's
// size, then draws a frame about every 16 ms until onPause. The GL it hands over draws nothing.
package ru.dalnoto.shapes.host;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    /** A GL whose calls return defaults: 0, false, null, and a name for glGetString. */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(),
            new Class<?>[]{GL11.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    Class<?> type = method.getReturnType();
                    if (type == String.class) return "GL stand-in";
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                }
            });

    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private Thread frames;
    private volatile boolean drawing;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void requestRender() {
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void onResume() {
        drawing = true;
        if (frames != null) return;
        final DisplayMetrics display = view.getResources().getDisplayMetrics();
        frames = new Thread(new Runnable() {
            @Override
            public void run() {
                renderer.onSurfaceCreated(GL, null);
                renderer.onSurfaceChanged(GL, display.widthPixels, display.heightPixels);
                while (true) {
                    if (drawing) renderer.onDrawFrame(GL);
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "GLThread stand-in");
        frames.setDaemon(true);
        frames.start();
    }

    @Implementation
    protected void onPause() {
        drawing = false;
    }
}
