// Stand-in for libGDX's native buffer helpers: direct buffers in place of native memory.
package ru.dalnoto.shapes.host;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BufferUtils.class)
public class ShadowBufferUtils {
    @Implementation
    protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
        return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
    }

    /** Copies count floats of src from offset into dst from its start, whatever its limit. */
    @Implementation
    protected static void copyJni(float[] src, Buffer dst, int count, int offset) {
        FloatBuffer out = dst instanceof ByteBuffer
                ? ((ByteBuffer) dst).duplicate().order(ByteOrder.nativeOrder()).clear().asFloatBuffer()
                : (FloatBuffer) ((FloatBuffer) dst).duplicate().clear();
        out.put(src, offset, count);
    }
}
