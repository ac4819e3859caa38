/*
 * Tests of PicturesScreen: its picture icons, the logo's home page link and a picture opening
 * PuzzlesScreen, plus the resize and home/back checks shared through ScreenTest.
 */
package ru.dalnoto.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class PicturesScreenTest extends ScreenTest {
    public PicturesScreenTest() {
        super("pictures", PicturesScreen.class);
    }

    @Test
    public void aPictureOpensItsPuzzleAndLogoTheHomePage() {
        // A second icon shows the screen lists more than one picture.
        assertNotNull(host.actor("i2"));
        host.tap("logo");
        assertEquals(host.activity.getString(R.string.home_url),
                shadowOf(host.activity).getNextStartedActivity().getDataString());
        host.tap("i1");
        host.waitForScreen(PuzzlesScreen.class);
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
