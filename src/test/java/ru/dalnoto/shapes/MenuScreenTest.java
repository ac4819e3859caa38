/*
 * Tests of MenuScreen, the first screen: its named actors and looping music, the interstitial and
 * not-premium state logged at start, the banner frame as each screen's settings place it, scaling
 * in a larger window, links opened by the logo and app icons, back finishing the activity, and a
 * refused premium purchase. Banner placement is read from the layout rules, margins, gravity and
 * scale of the frame found under R.id.main.
 */
package ru.dalnoto.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Test;

public class MenuScreenTest extends ScreenTest {
    public MenuScreenTest() {
        super(null, MenuScreen.class);
    }

    /** The banner's frame: the child of R.id.main that holds the AdView. */
    private RelativeLayout banner() {
        // Takes the first RelativeLayout child whose first child is an AdView; null makes the
        // callers' checks fail.
        ViewGroup main = host.activity.findViewById(R.id.main);
        for (int i = 0; i < main.getChildCount(); i++) {
            View child = main.getChildAt(i);
            if (child instanceof RelativeLayout && ((RelativeLayout) child).getChildAt(0) instanceof AdView)
                return (RelativeLayout) child;
        }
        return null;
    }

    @Test
    public void startShowsTheMenuWithItsMusicBannerAndNoPremium() throws Exception {
        for (String name : new String[]{"shapes", "sorting", "pictures", "logo", "stop2", "i1", "i2"})
            assertNotNull(name, host.actor(name));
        assertTrue(host.actor("stop2").isVisible());
        Music music = field(host.screen(), "music");
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        // Start-up work finishes later, so the test waits for these log lines instead of checking
        // them at once.
        Logs.waitFor(host, "CLOCKS", "call interstitial.onAdLoaded");
        Logs.waitFor(host, "CLOCKS", "User is NOT PREMIUM");
        assertFalse(host.activity.isPremium());

        // mainmenu.json: "center|bottom,0,0,10,0,1,3"
        RelativeLayout banner = banner();
        assertNotNull(banner);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // The setting's anchors center|bottom give horizontal centring and bottom alignment, and
        // its fourth field, 10, becomes the bottom margin.
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_HORIZONTAL));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(10, params.bottomMargin);
        assertEquals(View.VISIBLE, banner.getVisibility());
        host.run(200);
        // The setting's last field picks the ad size: 3 gives a 728-wide ad here, and 1 a 320-wide
        // one in the tests below.
        assertEquals(728, banner.getChildAt(0).getWidth());
        // Bottom edge = 800 screen height - 10 bottom margin = 790.
        assertEquals(800 - 10, banner.getBottom());
    }

    @Test
    public void aResizeAddsNoButtons() {
        assertAResizeAddsNoActors();
    }

    @Test
    public void aLargerWindowScalesTheMenuUp() {
        // Grown by 1.5 in each direction from 1280x800.
        host.resize(1920, 1200);
        // the logo, at 130,80 on the 1280x800 screen
        host.tap(130 * 1.5f, 80 * 1.5f);
        assertEquals(host.activity.getString(R.string.home_url),
                shadowOf(host.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void mainItemsBob() {
        Actor shapes = host.actor("shapes"), logo = host.actor("logo");
        float shapesY = shapes.getY(), logoY = logo.getY();
        host.run(500);
        // The main items move while the logo keeps its y over 500 ms.
        assertTrue(shapes.getY() != shapesY);
        assertEquals(logoY, logo.getY(), 0f);
    }

    @Test
    public void logoAndAppIconsOpenTheirUrls() {
        host.tap("logo");
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(host.activity.getString(R.string.home_url), intent.getDataString());

        host.tap("i2");
        // An app icon opens its own address instead of the home page.
        assertEquals("https://example.com/app2", shadowOf(host.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backIsNotCaughtSoTheActivityFinishes() {
        host.back();
        // The menu does not take back, so the activity's default handling finishes it.
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void buyingPremiumIsRefusedAndTheAdsStay() {
        Logs.waitFor(host, "CLOCKS", "User is NOT PREMIUM");
        // stop2 starts the premium purchase; the error log line shows its refusal has reached the
        // purchase listener.
        host.tap("stop2");
        Logs.waitFor(host, "CLOCKS", "**** TrivialDrive Error: Error purchasing");
        assertFalse(host.activity.isPremium());
        // After the refusal the banner is still shown.
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void eachScreenPlacesTheBannerAsItsSettingSays() {
        host.tap("shapes");
        host.waitForScreen(BoardScreen.class);
        // Gives the banner time to take the new screen's setting.
        host.run(100);
        // board.json: "center|bottom,0,0,0,0,1,3"
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(0, params.bottomMargin);
        host.tap("i1");
        host.waitForScreen(DetailsScreen.class);
        host.run(200);
        // details.json: "center|top,0,0,0,0,1,1", a BANNER
        params = (RelativeLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        // Top alignment with no margin puts the frame at y 0.
        assertEquals(0, banner().getTop());
        assertEquals(320, banner().getChildAt(0).getWidth());
        // Stops the details turns so they do not play on into later tests.
        DetailsScreen.timer.cancel();
    }

    /** Runs changeAdmobState on the shown screen, as a screen's settings would. */
    private RelativeLayout admob(String json) throws Exception {
        // Applies a setting straight to the shown screen, then allows 100 ms of layout before the
        // frame is read back.
        host.screen().changeAdmobState(new JSONObject(json));
        host.run(100);
        return banner();
    }

    @Test
    public void admobPosPlacesTheBanner() throws Exception {
        // Here the anchors are left|top, the four margins 5 to 8, the scale 2 and the ad size 1.
        RelativeLayout banner = admob("{\"enabled\": true, \"pos\": \"left|top,5,6,7,8,2,1\"}");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_LEFT));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        // A new setting replaces the earlier rules: the bottom alignment from the start-up setting
        // is gone.
        assertEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(Gravity.LEFT | Gravity.TOP, banner.getGravity());
        // top, right, bottom, left
        assertEquals(5, params.topMargin);
        assertEquals(6, params.rightMargin);
        assertEquals(7, params.bottomMargin);
        assertEquals(8, params.leftMargin);
        // The sixth field scales the whole frame.
        assertEquals(2f, banner.getScaleX(), 0f);
        host.run(200);
        assertEquals(320, banner.getChildAt(0).getWidth());

        params = (RelativeLayout.LayoutParams) admob("{\"enabled\": true, \"pos\": \"right|center,0,0,0,0,1,1\"}").getLayoutParams();
        // With left or right first, a second anchor of center means vertical centring.
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_VERTICAL));
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, banner().getGravity());
    }

    @Test
    public void admobDisabledHidesTheBanner() throws Exception {
        // enabled false hides the frame as GONE, and a later enabled setting shows it again.
        assertEquals(View.GONE, admob("{\"enabled\": false}").getVisibility());
        assertEquals(View.VISIBLE, admob("{\"enabled\": true, \"pos\": \"center|bottom,0,0,0,0,1,3\"}").getVisibility());
    }
}
