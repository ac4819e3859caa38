/*
 * Tests of BoardScreen: that its sound is loaded with the background track playing on a loop, that
 * the logo opens the home page, and that a shape's icon leads to DetailsScreen, plus the resize
 * and home/back checks shared through ScreenTest.
 */
package ru.dalnoto.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.audio.Music;

import org.junit.Test;

public class BoardScreenTest extends ScreenTest {
    public BoardScreenTest() {
        super("shapes", BoardScreen.class);
    }

    @Test
    public void boardPlaysItsSoundsAndOpensEachShape() {
        assertTrue(host.game().mm.sounds.containsKey("data/mp3/board.mp3"));
        Music background = host.game().mm.sounds.get("data/mp3/board_bg.mp3");
        assertTrue(background.isPlaying());
        assertTrue(background.isLooping());

        host.tap("logo");
        // The logo starts an activity whose data is the home_url string.
        assertEquals(host.activity.getString(R.string.home_url),
                shadowOf(host.activity).getNextStartedActivity().getDataString());

        host.tap("i2");
        host.waitForScreen(DetailsScreen.class);
        // Shape 2's details are recognised by an actor named after its first detail sound.
        assertNotNull(host.actor("data/mp3/shape2_1.mp3"));
    }

    @Test
    public void aResizeAddsNoButtons() {
        assertAResizeAddsNoActors();
    }

    @Test
    public void homeAndBackReturnToTheMenu() {
        assertHomeAndBackReturnToTheMenu();
    }
}
