package ru.dalnoto.shapes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Caches one Music per file name. music2 is the most recently added or played track.
 */
public class CMusicManager {
    public static final String LOG = CMusicManager.class.getSimpleName();

    // Global music data
    public Music music2;
    private float volume = 1;
    public HashMap<String, Music> sounds = new HashMap<String, Music>();

    public void setDefaultVolume(float v) {
        volume = v;
    }

    /**
     * Always creates a new Music and replaces any map entry for the same name.
     */
    public Music addSound(final String filename) {
        Gdx.app.log(LOG, "Call addSound: " + filename);
        music2 = Gdx.audio.newMusic(Gdx.files.internal(filename));
        sounds.put(filename, music2);
        return music2;
    }

    public Music playSound(final String filename) {
        return playSound(filename, volume);
    }

    public Music playSound(final String filename, boolean stop) {
        return playSound(filename, volume, stop, false);
    }

    /**
     * This overload stops the current track first. playSound(filename) goes through it too, so it
     * also stops.
     */
    public Music playSound(final String filename, float vol) {
        return playSound(filename, vol, true, false);
    }

    public Music playSound(final String filename, float vol, boolean stop) {
        return playSound(filename, vol, stop, false);
    }

    public Music playSound(final String filename, float vol, boolean stop, boolean loop) {
        Gdx.app.log(LOG, "Call playSound: " + filename + " vol: " + vol + " stop:" + stop + " loop:" + loop);

        if (stop) {
            try {
                if (music2 != null) music2.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Files are loaded on first use and reused afterwards. Any load or playback error is
            // printed, and the previous or null music2 is returned.
            music2 = sounds.get(filename);

            if (music2 == null) {
                music2 = addSound(filename);
            }

            music2.setVolume(vol);
            music2.setLooping(loop);
            music2.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return music2;
    }

    public void stopSound() {
        Gdx.app.log(LOG, "Call stopSound");
        stopSound(music2);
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

    public void stopAllSound() {
        Gdx.app.log(LOG, "Call stopAllSound");
        Iterator it = sounds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry i = (Map.Entry) it.next();
            stopSound((Music) i.getValue());
        }
    }

    /**
     * Disposes every cached track and empties the cache, so later plays reload from disk.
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
