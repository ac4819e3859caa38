// Stand-in for the device's launcher: starts the game under Robolectric, echoes its log, sends
// the taps given in -Dtaps a second apart, and prints the screen shown after each. A tap is "x,y"
// (screen pixels from the top left) or the name of a shown actor; "a>b" drags from a to b; "back"
// is the Back key. Run:
// mvn -q test -Dtest=Launcher -Dtaps="640,400 back"
package ru.dalnoto.shapes.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        Host host = Host.start();
        host.run(1000);
        System.out.println("SCREEN " + host.describe());
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (tap.isEmpty()) continue;
            String[] ends = tap.split(">");
            if (tap.equalsIgnoreCase("back")) {
                host.back();
            } else if (ends.length == 2) {
                Vector2 from = point(host, ends[0]), to = point(host, ends[1]);
                host.drag(from.x, from.y, to.x, to.y);
            } else {
                Vector2 at = point(host, tap);
                host.tap(at.x, at.y);
            }
            host.run(1000);
            for (Intent started; (started = shadowOf(host.activity).getNextStartedActivity()) != null; )
                System.out.println("STARTED " + started.getAction() + " " + started.getDataString());
            System.out.println("AFTER " + tap + ": "
                    + (host.activity.isFinishing() ? "the activity finished" : "SCREEN " + host.describe()));
        }
    }

    /** "x,y" in screen pixels, or the centre of the shown actor of that name. */
    private static Vector2 point(Host host, String at) {
        String[] xy = at.split(",");
        if (xy.length == 2) return new Vector2(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
        if (host.actor(at) == null) throw new AssertionError("no actor " + at + " on " + host.describe());
        return host.centre(host.actor(at));
    }
}
