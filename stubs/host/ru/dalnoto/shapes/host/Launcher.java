// Stand-in for the device's launcher: starts the game under Robolectric, echoes its log, sends
// the taps given in -Dtaps ("x,y" screen pixels from the top left, or "back") a second apart, and
// prints the screen shown after each. Run: mvn -q test -Dtest=Launcher -Dtaps="640,400 back"
package ru.dalnoto.shapes.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
            if (tap.equalsIgnoreCase("back")) {
                host.back();
            } else {
                String[] xy = tap.split(",");
                host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            }
            host.run(1000);
            for (Intent started; (started = shadowOf(host.activity).getNextStartedActivity()) != null; )
                System.out.println("STARTED " + started.getAction() + " " + started.getDataString());
            System.out.println("AFTER " + tap + ": "
                    + (host.activity.isFinishing() ? "the activity finished" : "SCREEN " + host.describe()));
        }
    }
}
