package ru.dalnoto.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

public class SorterScreenTest extends ScreenTest {
    private SorterScreen sorter;

    public SorterScreenTest() {
        super("sorting", SorterScreen.class);
    }

    @Before
    public void shown() {
        sorter = (SorterScreen) host.screen();
    }

    private List<Button> boxes() throws Exception {
        return new ArrayList<Button>(ScreenTest.<List<Button>>field(sorter, "boxes"));
    }

    private List<Button> items() throws Exception {
        return new ArrayList<Button>(ScreenTest.<List<Button>>field(sorter, "objs"));
    }

    private static int type(Actor a) {
        return Integer.parseInt(a.getName());
    }

    private Button boxOf(int type) throws Exception {
        for (Button box : boxes()) if (type(box) == type) return box;
        return null;
    }

    private void drag(Actor item, Actor to) {
        Vector2 from = host.centre(item), target = host.centre(to);
        host.drag(from.x, from.y, target.x, target.y);
    }

    private void assertTask() throws Exception {
        Set<Integer> types = new HashSet<Integer>();
        for (Button box : boxes()) {
            types.add(type(box));
            assertEquals("the box's icon", 2, box.getChildren().size);
        }
        assertEquals(3, types.size());
        List<Button> items = items();
        assertEquals(7, items.size());
        for (Button item : items) assertTrue(types.contains(type(item)));
    }

    @Test
    public void anItemDroppedOnItsBoxGoesWithACrystalAndABurst() throws Exception {
        assertTask();
        Button item = items().get(0);
        Button box = boxOf(type(item));
        drag(item, box);
        assertFalse(items().contains(item));
        host.run(600);
        assertFalse(item.hasParent());
        assertTrue(host.game().mm.sounds.containsKey("data/mp3/crystal.mp3"));
        ParticleEmitter burst = ScreenTest.<ParticleEffect>field(sorter, "effect").getEmitters().get(0);
        assertEquals(box.getX() + box.getWidth() / 2 - 35, burst.getX(), 0.01f);
        assertEquals(box.getY() + box.getHeight() / 2 + 20, burst.getY(), 0.01f);
    }

    @Test
    public void anItemDroppedElsewhereStays() throws Exception {
        Button item = items().get(0);
        Button other = null;
        for (Button box : boxes()) if (type(box) != type(item)) other = box;
        drag(item, other);
        assertTrue(items().contains(item));
        host.run(600);
        assertTrue(item.hasParent());
        assertEquals(1f, item.getColor().a, 0f);
        assertEquals(host.centre(other).x, host.centre(item).x, 2f);
    }

    @Test
    public void tappingABoxPlaysItsTypesSound() throws Exception {
        Button box = boxes().get(1);
        host.tap(host.centre(box).x, host.centre(box).y);
        String sound = "data/mp3/box" + type(box) + ".mp3";
        assertSame(host.game().mm.sounds.get(sound), host.game().mm.current);
    }

    @Test
    public void sortingEverythingShowsSuccessAndTheNextTouchDealsANewTask() throws Exception {
        List<Button> first = items();
        for (Button item : first) drag(item, boxOf(type(item)));
        assertTrue(items().isEmpty());
        host.run(800);
        assertEquals(1f, host.actor("success").getColor().a, 0f);
        assertEquals(0f, host.actor("boy").getColor().a, 0f);
        assertTrue(host.game().mm.sounds.containsKey("data/mp3/finish.mp3"));

        host.tap(640, 400);
        host.run(500);
        assertTask();
        assertNotSame(first.get(0), items().get(0));
        assertEquals(0f, host.actor("success").getColor().a, 0f);
        assertEquals(1f, boxes().get(0).getColor().a, 0f);
    }

    @Test
    public void everyNewTaskHasThreeBoxTypesAndItemsOfThoseTypes() throws Exception {
        final List<Button> items = field(sorter, "objs");
        for (int i = 0; i < 20; i++) {
            host.onGameThread(new Callable<Void>() {
                @Override
                public Void call() {
                    // as when every item is sorted
                    for (Button item : items) item.remove();
                    items.clear();
                    sorter.resetGame();
                    return null;
                }
            });
            assertTask();
        }
    }

    @Test
    public void aDropIsWithinReachUnder140PixelsFromTheBoxOnEachAxis() {
        Actor box = new Actor(), item = new Actor();
        box.setBounds(200, 100, 240, 200);
        item.setSize(110, 110);
        // item centres against the box's centre (320, 200)
        for (int[] at : new int[][]{{459, 200, 1}, {460, 200, 0}, {320, 339, 1}, {320, 61, 1}, {320, 60, 0}, {181, 339, 1}}) {
            item.setPosition(at[0] - 55, at[1] - 55);
            assertEquals(at[0] + "," + at[1], at[2] == 1, sorter.testPredmetPos(box, item));
        }
    }

    @Test
    public void aResizeAddsNoBoxesOrItems() {
        assertAResizeAddsNoActors();
    }

    @Test
    public void homeAndBackReturnToTheMenu() {
        assertHomeAndBackReturnToTheMenu();
    }
}
