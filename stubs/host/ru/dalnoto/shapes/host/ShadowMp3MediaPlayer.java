// Stand-in for the device's media player under Robolectric: Robolectric's ShadowMediaPlayer plays
// only sources it has a MediaInfo for, so each file range set as a source gets one, with the
// duration summed from the MPEG-1 layer III frames found in it. It plays no sound.
package ru.dalnoto.shapes.host;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowMp3MediaPlayer extends ShadowMediaPlayer {
    private static final int[] BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        // Not closed: closing the stream would close the caller's descriptor.
        ByteBuffer data = ByteBuffer.allocate((int) length);
        new FileInputStream(fd).getChannel().read(data, offset);
        addMediaInfo(DataSource.toDataSource(fd, offset, length), new MediaInfo(durationMs(data.array()), 0));
        super.setDataSource(fd, offset, length);
    }

    /** The length in ms of the MPEG-1 layer III frames (1152 samples each) in data. */
    static int durationMs(byte[] data) {
        double ms = 0;
        int i = 0;
        while (i + 4 <= data.length) {
            int h = ((data[i] & 0xff) << 24) | ((data[i + 1] & 0xff) << 16) | ((data[i + 2] & 0xff) << 8) | (data[i + 3] & 0xff);
            int bitrate = (h >>> 12) & 0xf, rate = (h >>> 10) & 0x3;
            // sync, MPEG-1, layer III, a bitrate and a sample rate
            if ((h >>> 21) != 0x7ff || ((h >>> 19) & 3) != 3 || ((h >>> 17) & 3) != 1
                    || bitrate == 0 || bitrate == 15 || rate == 3) {
                // Skips MPEG-2 and free-format frames, which a real player would time.
                i++;
                continue;
            }
            i += 144000 * BITRATES[bitrate] / SAMPLE_RATES[rate] + ((h >>> 9) & 1);
            ms += 1152 * 1000.0 / SAMPLE_RATES[rate];
        }
        return (int) Math.round(ms);
    }
}
