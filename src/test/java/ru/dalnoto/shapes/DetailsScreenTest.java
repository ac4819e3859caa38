/*
 * Tests of DetailsScreen, opened by tapping a shape's icon on the board. It plays its first three
 * detail sounds in turn through a static timer, the first at once and each later one after the
 * previous sound's length plus 200 ms, and tapping a detail plays that sound and stops the
 * remaining turns. Played sounds are read back from the game's log lines that start with "SND: ".
 * Other tests cover the default uncaught exception handler, resizes, next/prev wrap-around and the
 * way back to the board.
 */
package ru.dalnoto.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

public class DetailsScreenTest extends ScreenTest {
    public DetailsScreenTest() {
        super("shapes", BoardScreen.class);
    }

    /** The turn-taking timer is static and would play on into the next test. */
    @After
    public void endTheTurns() {
        DetailsScreen.timer.cancel();
    }

    private void open(int shape) {
        host.tap("i" + shape);
        host.waitForScreen(DetailsScreen.class);
    }

    private static String sound(int shape, int detail) {
        return "data/mp3/shape" + shape + "_" + detail + ".mp3";
    }

    private List<String> played() {
        return Logs.messages(ShapesGame.LOG, "SND: ");
    }

    /** Lets ms pass; returns when each sound played in that time was first seen. */
    private List<Long> watchSounds(long ms) {
        List<Long> times = new ArrayList<Long>();
        // Sounds logged before the call are not counted.
        int seen = played().size();
        // Each pass calls host.run(5) and stamps every newly logged sound with the wall-clock time
        // it was noticed, so the times are only as precise as one pass.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; host.run(5))
            for (; seen < played().size(); seen++) times.add(System.currentTimeMillis());
        return times;
    }

    @Test
    public void theFirstThreeSoundsPlayInTurnEachAfterTheLastOnesLength() {
        open(1);
        List<Long> times = watchSounds(5000);
        assertEquals(Arrays.asList(sound(1, 1), sound(1, 2), sound(1, 3)), played());
        // Expected delays: the second sound waits for the first one's length plus 200 ms and the
        // third for the second one's; a 1500 ms first sound, for example, gives a logged delay of
        // 1700.
        long first = host.activity.getMp3Duration(sound(1, 1)) + 200, second = host.activity.getMp3Duration(sound(1, 2)) + 200;
        assertEquals(Arrays.asList("0", "" + first, "" + second), Logs.messages(ShapesGame.LOG, "Schedule timer "));
        // The last two sounds must start at least the second delay apart, with 20 ms of slack for
        // the polling.
        assertTrue(times.get(times.size() - 1) - times.get(times.size() - 2) >= second - 20);
    }

    @Test
    public void aTurnWaitsForTheGameThreadToPlay() {
        open(1);
        Logs.waitFor(host, ShapesGame.LOG, "SND: ");
        final long second = host.activity.getMp3Duration(sound(1, 1)) + 200;
        // the game's thread is busy drawing until past the second turn's time
        int playedMeanwhile = host.onGameThread(new Callable<Integer>() {
            @Override
            public Integer call() throws InterruptedException {
                Thread.sleep(second + 300);
                return played().size();
            }
        });
        // The turn that fell due during the sleep has not played yet; it plays once the thread is
        // free, as checked below.
        assertEquals(1, playedMeanwhile);
        host.run(100);
        assertEquals(Arrays.asList(sound(1, 1), sound(1, 2)), played());
    }

    @Test
    public void tappingADetailPlaysItAndEndsTheTurns() {
        open(2);
        Logs.waitFor(host, ShapesGame.LOG, "SND: ");
        // The detail's scale before the tap; the tap must enlarge it.
        float base = host.actor(sound(2, 3)).getScaleX();
        host.tap(sound(2, 3));
        assertTrue(host.actor(sound(2, 3)).getScaleX() > base);
        // No further sounds in 3 s shows the remaining turns were stopped.
        assertTrue(watchSounds(3000).isEmpty());
        assertEquals(Arrays.asList(sound(2, 1), sound(2, 3)), played());
        assertSame(host.game().mm.sounds.get(sound(2, 3)), host.game().mm.current);
    }

    @Test
    public void aCrashStillReachesTheHandlerThatWasThere() throws Exception {
        final List<Throwable> reported = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before open(1), so the single report expected below holds only if any handler
        // set while the screen opens still passes the crash on to this one.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                reported.add(e);
            }
        });
        try {
            open(1);
            Thread crashing = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("crash");
                }
            });
            crashing.start();
            crashing.join();
            assertEquals(1, reported.size());
        } finally {
            // Puts the runner's handler back even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aResizeAddsNoDetails() {
        open(1);
        assertAResizeAddsNoActors();
    }

    @Test
    public void nextAndPrevWrapAround() {
        // From shape 3, next wraps to 1, prev from 1 wraps back to 3, and prev again gives 2; each
        // screen is recognised by its first detail sound.
        open(3);
        host.tap("next");
        host.waitForScreen(DetailsScreen.class);
        assertNotNull(host.actor(sound(1, 1)));
        host.tap("prev");
        host.waitForScreen(DetailsScreen.class);
        assertNotNull(host.actor(sound(3, 1)));
        host.tap("prev");
        host.waitForScreen(DetailsScreen.class);
        assertNotNull(host.actor(sound(2, 1)));
    }

    @Test
    public void homeAndBackReturnToTheBoard() {
        open(1);
        host.tap("home");
        host.waitForScreen(BoardScreen.class);
        open(2);
        // back must lead to the board just as the home button does.
        host.back();
        host.waitForScreen(BoardScreen.class);
    }
}
