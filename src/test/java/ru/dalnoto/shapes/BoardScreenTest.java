package ru.dalnoto.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.audio.Music;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dalnoto.shapes.host.Host;

@RunWith(RobolectricTestRunner.class)
public class BoardScreenTest {
    private Host host;

    @Before
    public void start() {
        host = Host.start();
        host.tap("shapes");
        host.waitForScreen(BoardScreen.class);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void boardPlaysItsSoundsAndOpensEachShape() {
        assertTrue(host.game().mm.sounds.containsKey("data/mp3/board.mp3"));
        Music background = host.game().mm.sounds.get("data/mp3/board_bg.mp3");
        assertTrue(background.isPlaying());
        assertTrue(background.isLooping());

        host.tap("logo");
        assertEquals(host.activity.getString(R.string.home_url),
                shadowOf(host.activity).getNextStartedActivity().getDataString());

        host.tap("i2");
        host.waitForScreen(DetailsScreen.class);
        assertNotNull(host.actor("data/mp3/shape2_1.mp3"));
    }

    @Test
    public void homeAndBackReturnToTheMenu() {
        host.tap("home");
        host.waitForScreen(MenuScreen.class);
        host.tap("shapes");
        host.waitForScreen(BoardScreen.class);
        host.back();
        host.waitForScreen(MenuScreen.class);
    }
}
