// Stand-in for libGDX's native image decoder (gdx2d): decodes with javax.imageio into RGBA8888.
package ru.dalnoto.shapes.host;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Gdx2DPixmap.class)
public class ShadowGdx2DPixmap {
    private static final AtomicLong handles = new AtomicLong();

    /** Fills nativeData with {handle, width, height, format}; null when the data is no image. */
    @Implementation
    protected static ByteBuffer load(long[] nativeData, byte[] buf, int off, int len, int format) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(buf, off, len));
        if (image == null) return null;
        int width = image.getWidth(), height = image.getHeight();
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                pixels.putInt(Integer.rotateLeft(image.getRGB(x, y), 8));
        pixels.flip();
        nativeData[0] = handles.incrementAndGet();
        nativeData[1] = width;
        nativeData[2] = height;
        nativeData[3] = Gdx2DPixmap.GDX2D_FORMAT_RGBA8888;
        return pixels;
    }
}
