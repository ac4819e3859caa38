package ru.dalnoto.shapes;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dalnoto.shapes.host.Host;

/** Starts the game before each test, on the screen that a button of the main menu opens, and stops it after. */
@RunWith(RobolectricTestRunner.class)
abstract class ScreenTest {
    private final String button;
    private final Class<? extends AbstractScreen> screen;
    protected Host host;

    /** button null: the main menu itself. */
    ScreenTest(String button, Class<? extends AbstractScreen> screen) {
        this.button = button;
        this.screen = screen;
    }

    @Before
    public void start() {
        host = Host.start();
        if (button == null) return;
        host.tap(button);
        host.waitForScreen(screen);
    }

    @After
    public void stop() {
        host.stop();
    }

    /** A private field of the game's object, read for what a test cannot see on the screen. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** A resize of the same size, as after a pause, leaves the shown screen's actors as they are. */
    protected void assertAResizeAddsNoActors() {
        int before = actors(host.screen().stage.getRoot());
        host.resize(1280, 800);
        assertEquals(before, actors(host.screen().stage.getRoot()));
    }

    private static int actors(Group group) {
        int n = group.getChildren().size;
        for (Actor actor : group.getChildren())
            if (actor instanceof Group) n += actors((Group) actor);
        return n;
    }

    /** "home" and Back on the screen each return to the main menu. */
    protected void assertHomeAndBackReturnToTheMenu() {
        host.tap("home");
        host.waitForScreen(MenuScreen.class);
        host.tap(button);
        host.waitForScreen(screen);
        host.back();
        host.waitForScreen(MenuScreen.class);
    }
}
