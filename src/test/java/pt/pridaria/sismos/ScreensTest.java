/*
 * Before each test, seeds two events and opens SismosActivity on its list. Lisboa is one hour old,
 * with shakemap id sm7 and event id s1. Faro is two hours old, with no shakemap id and an empty
 * event id. Rows come newest first, so row 0 is Lisboa and row 1 is Faro, and each button test
 * checks that Faro's popup hides the button and Lisboa's shows it. Links are checked through the
 * ACTION_VIEW intents the activity records, and drawer steps draw the decor view by hand between
 * them.
 */
package pt.pridaria.sismos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The event popup's shakemap and survey buttons, the drawer and the About screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Expected both from the popup's survey button and from the drawer's survey entry; it holds no
     * event id, not even Lisboa's s1.
     */
    private static final String SURVEY = "http://survey.ipma.pt/index.php/2019/lang/pt/newtest/Y?";
    private SismosActivity act;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        TestUtil.insert(RuntimeEnvironment.getApplication(), 1, 38.7, -9.1, 3.2, "Lisboa", null, "sm7", "s1");
        TestUtil.insert(RuntimeEnvironment.getApplication(), 2, 37.0, -8.0, 2.1, "Faro", null, null, "");
        act = Robolectric.buildActivity(SismosActivity.class).setup().get();
        act.findViewById(R.id.tablist).performClick();
        TestUtil.idle();
        // Otherwise that recorded start would be the first thing next() returns in a test.
        shadowOf(act).clearNextStartedActivities(); // the map's location permission request
    }

    /** Taps list row i (newest first) and returns the popup's button. */
    private View popupButton(int i, int id) {
        ListView lv = act.findViewById(R.id.lv_sisms);
        // Clicks with a freshly built row view at position i and id 0. The popup is in the
        // activity's own view tree, so its button is looked up there.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
        return act.findViewById(id);
    }

    /** 1 s of frames, drawing the window: the drawer slides in draw(), which Robolectric's frames skip. */
    private void frames() {
        View d = act.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so the decor view must already have
        // a size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888));
        // 20 rounds of 50 ms idling make up the 1 s.
        for (int k = 0; k < 20; k++) {
            TestUtil.idle();
            d.draw(canvas);
        }
    }

    private Intent next() {
        return shadowOf(act).getNextStartedActivity();
    }

    private void assertOpensLink(String url) {
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void shakemapButtonShowsTheIntensityImage() {
        // Row 1 is Faro, which has no shakemap id, so its button is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, popupButton(1, R.id.bt_shakemap).getVisibility());
        View bt = popupButton(0, R.id.bt_shakemap);
        assertEquals(View.VISIBLE, bt.getVisibility());
        bt.performClick();
        Intent intent = next();
        assertEquals(ShakeMapActivity.class.getName(), intent.getComponent().getClassName());
        // Set after the click and before ShakeMapActivity is built, and cleared in finally so
        // later tests see no override. The expected URL is this base, then the shakemap id sm7,
        // then /download/intensity.jpg.
        System.setProperty("ipma.shakemap", "http://127.0.0.1:9/x");
        try {
            WebView wv = Robolectric.buildActivity(ShakeMapActivity.class, intent).setup().get()
                    .findViewById(R.id.wv_shakemap);
            assertEquals("http://127.0.0.1:9/x/sm7/download/intensity.jpg", shadowOf(wv).getLastLoadedUrl());
        } finally {
            System.clearProperty("ipma.shakemap");
        }
    }

    @Test
    public void surveyButtonOpensTheSurvey() {
        assertEquals(View.INVISIBLE, popupButton(1, R.id.bt_sismoquiz).getVisibility());
        View bt = popupButton(0, R.id.bt_sismoquiz);
        assertEquals(View.VISIBLE, bt.getVisibility());
        bt.performClick();
        assertOpensLink(SURVEY);
    }

    @Test
    public void drawerHighlightsLinksAndClosesOnBack() {
        // The DrawerLayout is taken as content_frame's parent.
        DrawerLayout drawer = (DrawerLayout) act.findViewById(R.id.content_frame).getParent();
        View map = act.findViewById(R.id.menubtn_sismmap);
        assertTrue(map.isSelected());
        drawer.openDrawer(GravityCompat.START);
        frames();
        // Tapping the entry of the screen already shown only closes the drawer: no activity starts
        // and the activity stays open.
        map.performClick();
        frames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(next());
        assertFalse(act.isFinishing());

        // View ids and expected links in pairs, read two at a time.
        Object[] links = {R.id.menubtn_siteipma, "http://www.ipma.pt/", R.id.menubtn_twiteripma,
                "https://twitter.com/ipma_pt", R.id.menubtn_shakemaps, "http://shakemap.ipma.pt/",
                R.id.menubtn_sentiusismo, SURVEY};
        for (int i = 0; i < links.length; i += 2) {
            act.findViewById((Integer) links[i]).performClick();
            assertOpensLink((String) links[i + 1]);
        }
        act.findViewById(R.id.menubtn_about).performClick();
        assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());

        drawer.openDrawer(GravityCompat.START);
        frames();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back closes the open drawer and keeps the activity; only the second back
        // finishes it.
        act.onBackPressed();
        frames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void aboutShowsNameAndSource() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.tv_about_app)).getText().toString()
                .contains(about.getString(R.string.app_name)));
        assertTrue(((TextView) about.findViewById(R.id.tv_about_text)).getText().toString().contains("IPMA"));
    }
}
