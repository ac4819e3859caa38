/*
 * Checks that creating MainActivity does not wait for getExtraConfig and that an interstitial is
 * still shown, logged as "call showInterstitialAd", once the config arrives. SlowNetwork blocks
 * the config fetch on a static latch until the test counts it down, and sets a volatile flag that
 * the test thread reads.
 */
package ru.dalnoto.shapes;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The extra config comes from R.string.extra_config's URL, which may be slow to answer. */
@RunWith(RobolectricTestRunner.class)
public class ExtraConfigTest {
    private static final CountDownLatch answer = new CountDownLatch(1);
    private static volatile boolean answered;

    /** MainActivity on a network that answers the config only when the test lets it. */
    public static class SlowNetwork extends MainActivity {
        @Override
        public String getExtraConfig() {
            try {
                // Waits at most 10 s, so a latch never counted down cannot hang the run.
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again, since await clears it before throwing.
                Thread.currentThread().interrupt();
            }
            answered = true;
            return super.getExtraConfig();
        }
    }

    @Test
    public void theStartDoesNotWaitForTheConfigWhichIsUsedOnceItComes() throws InterruptedException {
        Robolectric.buildActivity(SlowNetwork.class).create();
        // Still false here means create() returned while getExtraConfig was blocked, so the fetch
        // is not on the main thread.
        assertFalse("the start waited for the network", answered);
        answer.countDown();
        // Up to 500 rounds of 10 ms, about 5 s, idling the main looper so callbacks posted once
        // the config arrives can run.
        for (int i = 0; i < 500 && Logs.messages("CLOCKS", "call showInterstitialAd").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(Logs.messages("CLOCKS", "call showInterstitialAd").isEmpty());
    }
}
