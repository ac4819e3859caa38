package ru.dalnoto.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dalnoto.shapes.host.Host;

@RunWith(RobolectricTestRunner.class)
public class PicturesScreenTest {
    private Host host;

    @Before
    public void start() {
        host = Host.start();
        host.tap("pictures");
        host.waitForScreen(PicturesScreen.class);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aPictureOpensItsPuzzleAndLogoTheHomePage() {
        assertNotNull(host.actor("i2"));
        host.tap("logo");
        assertEquals(host.activity.getString(R.string.home_url),
                shadowOf(host.activity).getNextStartedActivity().getDataString());
        host.tap("i1");
        host.waitForScreen(PuzzlesScreen.class);
    }

    @Test
    public void homeAndBackReturnToTheMenu() {
        host.tap("home");
        host.waitForScreen(MenuScreen.class);
        host.tap("pictures");
        host.waitForScreen(PicturesScreen.class);
        host.back();
        host.waitForScreen(MenuScreen.class);
    }
}
