package ru.dalnoto.shapes;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

import ru.dalnoto.shapes.host.Host;

/** What the game has logged, read back by the tests. */
final class Logs {
    private Logs() {
    }

    /** The messages of the tag that start with prefix, that prefix cut off, in order. */
    static List<String> messages(String tag, String prefix) {
        List<String> found = new ArrayList<String>();
        // ShadowLog holds every message logged during the test, so earlier ones count too.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.startsWith(prefix)) found.add(item.msg.substring(prefix.length()));
        return found;
    }

    /** Lets time pass until a message of the tag starts with prefix. */
    static void waitFor(Host host, String tag, String prefix) {
        // Up to 400 runs of 10 ms, about 4 s of game time, before the assertion fails.
        for (int i = 0; i < 400 && messages(tag, prefix).isEmpty(); i++) host.run(10);
        assertTrue("logged: " + prefix, !messages(tag, prefix).isEmpty());
    }
}
