/*
 * Plays audio tracks by file name, loading each through libgdx once and then reusing it. Every
 * playSound overload ends in the four-argument form; the short forms use the stored default
 * volume, and only that form can loop. Stopping goes through stopSound(Music), which ignores null.
 * clearSounds disposes all cached tracks and empties the map, so the next playSound loads them
 * again.
 */
package ru.dalnoto.shapes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Caches one Music per file name. current is the track most recently added or played.
 */
public class CMusicManager {
    public static final String LOG = CMusicManager.class.getSimpleName();

    // Global music data
    public Music current;
    /**
     * Default volume of 1, used by the overloads that take no volume.
     */
    private float volume = 1;
    public HashMap<String, Music> sounds = new HashMap<String, Music>();

    public void setDefaultVolume(float v) {
        volume = v;
    }

    /**
     * Loads a new Music on every call, stores it under the file name and makes it current.
     */
    public Music addSound(final String filename) {
        Gdx.app.log(LOG, "Call addSound: " + filename);
        current = Gdx.audio.newMusic(Gdx.files.internal(filename));
        sounds.put(filename, current);
        return current;
    }

    public Music playSound(final String filename) {
        return playSound(filename, volume);
    }

    public Music playSound(final String filename, boolean stop) {
        return playSound(filename, volume, stop, false);
    }

    public Music playSound(final String filename, float vol) {
        return playSound(filename, vol, true, false);
    }

    public Music playSound(final String filename, float vol, boolean stop) {
        return playSound(filename, vol, stop, false);
    }

    public Music playSound(final String filename, float vol, boolean stop, boolean loop) {
        Gdx.app.log(LOG, "Call playSound: " + filename + " vol: " + vol + " stop:" + stop + " loop:" + loop);

        // With stop true the previous track halts before the new one starts; with false both can
        // sound at once.
        if (stop) {
            try {
                if (current != null) current.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Files are loaded on first use and reused afterwards. Any load or playback error is
            // printed, and the previous or null current track is returned.
            current = sounds.get(filename);

            if (current == null) {
                current = addSound(filename);
            }

            current.setVolume(vol);
            current.setLooping(loop);
            current.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return current;
    }

    public void stopSound() {
        Gdx.app.log(LOG, "Call stopSound");
        stopSound(current);
    }

    public void stopSound(String filename) {
        Gdx.app.log(LOG, "Call stopSound(filename)");
        try {
            Music m = sounds.get(filename);
            if (m != null) stopSound(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopSound(Music m) {
        Gdx.app.log(LOG, "Call stopSound(m)");
        if (m != null) {
            try {
                m.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops each cached track but keeps it loaded for reuse.
     */
    public void stopAllSound() {
        Gdx.app.log(LOG, "Call stopAllSound");
        Iterator it = sounds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry i = (Map.Entry) it.next();
            stopSound((Music) i.getValue());
        }
    }

    /**
     * Disposes each cached Music and then empties the map.
     */
    public void clearSounds() {
        Gdx.app.log(LOG, "Call clearSounds");
        Iterator it = sounds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry i = (Map.Entry) it.next();
            ((Music) i.getValue()).dispose();
        }
        sounds.clear();
    }

    public void dispose() {
        clearSounds();
    }
}
