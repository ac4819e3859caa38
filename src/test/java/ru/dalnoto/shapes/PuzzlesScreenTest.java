/*
 * Tests of PuzzlesScreen, opened by tapping a picture on PicturesScreen. A puzzle takes its
 * background and template from its atlas, scatters pieces p1 to p3 apart inside the 1280x800 field
 * and below the banner's dead zone, keeps a dragged piece within those limits, and steps through
 * pictures with next and prev. assertPlaced holds the placement rules that both the shown pieces
 * and thirty extra calcPosition calls must keep.
 */
package ru.dalnoto.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.concurrent.Callable;

import org.junit.Test;

public class PuzzlesScreenTest extends ScreenTest {
    /** puzzles.json's "deadZone": the banner's height at the top. */
    private static final int DEAD_ZONE = 90;
    private static final String[] PIECES = {"p1", "p2", "p3"};

    public PuzzlesScreenTest() {
        super("pictures", PicturesScreen.class);
    }

    private PuzzlesScreen open(String picture) {
        host.tap(picture);
        return host.waitForScreen(PuzzlesScreen.class);
    }

    private static Rectangle bounds(Actor a) {
        return new Rectangle(a.getX(), a.getY(), a.getWidth(), a.getHeight());
    }

    /** Inside the 1280x800 field, below the dead zone, and over no other actor of the puzzle. */
    private static void assertPlaced(Actor piece, Group container) {
        Rectangle r = bounds(piece);
        // The left and bottom edges must be strictly above 0, and the right edge at most 1280.
        assertTrue(piece.getName() + " " + r, r.x > 0 && r.y > 0 && r.x + r.width <= 1280);
        // The top may reach 800 less a 10 pixel margin less the dead zone, that is 700.
        assertTrue(piece.getName() + " " + r, r.y + r.height <= 800 - 10 - DEAD_ZONE);
        // Any overlap with another child of the container fails, so a piece must also keep clear
        // of everything else the container holds.
        for (Actor other : container.getChildren())
            if (other != piece) assertFalse(piece.getName() + " over " + other.getName(), bounds(other).overlaps(r));
    }

    @Test
    public void aPuzzleShowsItsBackgroundTemplateAndPiecesPlacedApart() throws Exception {
        PuzzlesScreen puzzle = open("i1");
        TextureAtlas atlas = field(puzzle, "puzzleAtlas");
        // The background must use the texture of the atlas's "bg" region, and the template that of
        // "tpl".
        assertSame(atlas.findRegion("bg").getTexture(), puzzle.background.getTexture());
        assertSame(atlas.findRegion("tpl").getTexture(), ScreenTest.<Sprite>field(puzzle, "tpl").getTexture());
        for (String name : PIECES) assertPlaced(host.actor(name), host.actor(name).getParent());
    }

    @Test
    public void placementKeepsClearOfThePiecesAndTheDeadZone() throws Exception {
        final PuzzlesScreen puzzle = open("i2");
        final Group container = field(puzzle, "container");
        // The new 200x150 actors are never added to container, so each is checked only against
        // what the puzzle already holds.
        for (int i = 0; i < 30; i++) {
            final Actor piece = new Actor();
            piece.setSize(200, 150);
            host.onGameThread(new Callable<Void>() {
                @Override
                public Void call() {
                    puzzle.calcPosition(piece);
                    return null;
                }
            });
            assertPlaced(piece, container);
        }
    }

    @Test
    public void aDraggedPieceMovesButStaysInTheFieldAndOutOfTheDeadZone() {
        open("i1");
        Actor piece = host.actor("p2");
        Vector2 at = host.centre(piece);
        // toward the middle, where a piece placed at random has room to move
        float dx = at.x < 640 ? 30 : -30, dy = at.y < 400 ? 20 : -20;
        host.drag(at.x, at.y, at.x + dx, at.y + dy);
        Vector2 moved = host.centre(piece);
        // The piece follows the pointer to within a pixel.
        assertEquals(at.x + dx, moved.x, 1f);
        assertEquals(at.y + dy, moved.y, 1f);

        // to the top edge and then the right one, each in ten steps: the piece stops within a step
        float step = moved.y / 10;
        host.drag(moved.x, moved.y, moved.x, 0);
        float top = piece.getY() + piece.getHeight();
        // The top plus the dead zone must stay under 800 but no more than one step short of it;
        // with moved.y 500, for example, the step is 50, so top + 90 must lie between 750 and 800.
        assertTrue(top + " under the dead zone", top + DEAD_ZONE < 800 && top + DEAD_ZONE >= 800 - step);
        at = host.centre(piece);
        step = (1279 - at.x) / 10;
        host.drag(at.x, at.y, 1279, at.y);
        float right = piece.getX() + piece.getWidth();
        // Likewise the right edge stays under 1280 but within one step of it.
        assertTrue(right + " inside the field", right < 1280 && right >= 1280 - step);
    }

    @Test
    public void aResizeAddsNoPieces() {
        open("i1");
        assertAResizeAddsNoActors();
    }

    @Test
    public void nextAndPrevWrapAround() throws Exception {
        open("i2");
        host.tap("next");
        // Opened from i2, the three taps read n as 1, then 2, then 1 again, so next and prev wrap
        // at both ends.
        assertEquals(1, (int) field(host.waitForScreen(PuzzlesScreen.class), "n"));
        host.tap("prev");
        assertEquals(2, (int) field(host.waitForScreen(PuzzlesScreen.class), "n"));
        host.tap("prev");
        assertEquals(1, (int) field(host.waitForScreen(PuzzlesScreen.class), "n"));
    }

    @Test
    public void homeReturnsToThePicturesAndBackToTheMenu() {
        open("i1");
        host.tap("home");
        host.waitForScreen(PicturesScreen.class);
        open("i1");
        // back from a puzzle goes past the pictures straight to the menu, unlike the home button.
        host.back();
        host.waitForScreen(MenuScreen.class);
        assertNotNull(host.actor("pictures"));
    }
}
