// Stand-in for libGDX's native library loader: the natives libGDX 0.9.9 calls are shadows here
// (ShadowMatrix4, ShadowBufferUtils, ShadowGdx2DPixmap), so there is nothing to load.
package ru.dalnoto.shapes.host;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GdxNativesLoader.class)
public class ShadowGdxNativesLoader {
    /**
     * Loads no native library here; libGDX's loader does.
     */
    @Implementation
    public static void load() {
    }
}
