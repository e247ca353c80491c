/*
 * Drives SismosActivity in Robolectric over events written straight into LocalDB, with the stub
 * GoogleMap in place of the real map. Markers are read back through its getMarkers and tapped at
 * their icons' screen points. The tests cover the period tabs on map and list, list rows and the
 * event popup, marker and empty-map taps, the distance line fed by simulated GPS fixes, and the
 * region and zoom-to-extent buttons. Events are inserted before start(), which builds the activity
 * and idles once.
 */
package pt.pridaria.sismos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.gisgeo.core.gggoogmaps.GGGoogMapUtils;
import pt.pridaria.sismos.dto.IPMASismo;
import pt.pridaria.sismos.frags.SismosMapFragment;

@RunWith(RobolectricTestRunner.class)
public class SismosActivityTest {

    private final Application ctx = RuntimeEnvironment.getApplication();
    private SismosActivity act;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
    }

    private void start() {
        act = Robolectric.buildActivity(SismosActivity.class).setup().get();
        TestUtil.idle();
    }

    private GoogleMap map() {
        // TestUtil.map idles first, then reads the map through the fragment's onMapReadyCallback.
        // The stub MapView hands its map out only in a main-looper post.
        return TestUtil.map(TestUtil.mapFragment(act));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int vis(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    private SismosActivity click(int id) {
        act.findViewById(id).performClick();
        TestUtil.idle();
        return act;
    }

    private void tab(int i) {
        ((TabLayout) act.findViewById(R.id.tbl_days)).getTabAt(i).select();
        TestUtil.idle();
    }

    private List<String> regions() {
        List<String> r = new ArrayList<>();
        for (Marker m : map().getMarkers()) {
            // Every marker must carry an IPMASismo tag here, while tapMarker passes over untagged
            // markers.
            IPMASismo s = (IPMASismo) m.getTag();
            r.add(s.getRegison() + " " + s.getMagnitude());
        }
        // Sorted so the assertion ignores the order the markers were added in; entries read like
        // "Lisboa 2.3".
        Collections.sort(r);
        return r;
    }

    /** Taps, seen close up, the marker of the event in region. */
    private void tapMarker(GoogleMap map, String region) {
        for (Marker m : map.getMarkers()) {
            if (m.getTag() != null && ((IPMASismo) m.getTag()).getRegison().equals(region)) {
                // Centring the camera on the marker puts its screen point at the view centre,
                // where the stub's tap looks for the topmost icon covering it. At zoom 8 the other
                // test events lie far from that point.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), 8));
                TestUtil.tap(map, m);
                return;
            }
        }
        fail("no marker " + region);
    }

    private void insertThree() {
        // Ages of 1 h, 72 h (3 days) and 480 h (20 days), one for each period tab.
        TestUtil.insert(ctx, 1, 38.7, -9.1, 2.3, "Lisboa", null, null, "a1");
        TestUtil.insert(ctx, 72, 37.8, -25.5, 3.1, "Acores", null, null, "b1");
        TestUtil.insert(ctx, 20 * 24, 32.6, -16.9, 4.0, "Madeira", null, null, "c1");
    }

    @Test
    public void mapShowsEventsOfPeriodAsMarkers() {
        insertThree();
        start();
        // Only the 1-hour-old Lisboa shows on the tab selected at start.
        assertEquals(List.of("Lisboa 2.3"), regions());
        tab(2);
        assertEquals(List.of("Acores 3.1", "Lisboa 2.3", "Madeira 4.0"), regions());
    }

    @Test
    public void periodTabsFilterByAge() {
        insertThree();
        start();
        ListView list = click(R.id.tablist).findViewById(R.id.lv_sisms);
        for (int t = 0; t < 3; t++) {
            tab(t); // 1 h, 3 days, 20 days old: 1, 2, 3 rows
            assertEquals("tab " + t, t + 1, list.getAdapter().getCount());
        }
    }

    @Test
    public void listShowsRowsAndOpensPopup() {
        TestUtil.insert(ctx, 1, 38.7, -9.1, 2.3, "Lisboa", "III", null, "a1");
        // Rows come newest first: Lisboa (1 h, degree III), then Faro (2 h, magnitude -99), then
        // Leiria (3 h, empty event id).
        TestUtil.insert(ctx, 2, 37.0, -8.0, -99, "Faro", null, null, "b1");
        TestUtil.insert(ctx, 3, 39.0, -9.0, 1.2, "Leiria", null, null, "");
        start();
        ListView list = click(R.id.tablist).findViewById(R.id.lv_sisms);
        assertEquals(3, list.getCount());
        View r0 = row(list, 0), r1 = row(list, 1), r2 = row(list, 2);
        IPMASismo s0 = (IPMASismo) r0.getTag(R.id.sismo_tag_obj);
        assertEquals("2.3", text(r0, R.id.tv_magnitude));
        assertEquals("Lisboa", text(r0, R.id.tv_ref));
        // The expected text is formatted from the event in the row's sismo_tag_obj tag, in the
        // JVM's default locale and time zone.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd 'às' HH'h'mm").format(s0.getDatetime()), text(r0, R.id.tv_dh));
        assertEquals("III", text(r0, R.id.tv_degree));
        assertEquals(View.INVISIBLE, vis(r0, R.id.iv_nodegree));
        // A magnitude of -99 shows as the lable_notdefined text, both in the row and in the popup.
        assertEquals(act.getString(R.string.lable_notdefined), text(r1, R.id.tv_magnitude));
        assertEquals(View.VISIBLE, vis(r1, R.id.iv_nodegree));
        assertEquals(View.INVISIBLE, vis(r2, R.id.iv_nodegree));

        // Clicking Faro's row opens the ll_selsismo popup, filled in with that event.
        list.performItemClick(r1, 1, list.getItemIdAtPosition(1));
        TestUtil.idle();
        View p = act.findViewById(R.id.ll_selsismo);
        assertEquals(View.VISIBLE, p.getVisibility());
        assertEquals("Faro", text(p, R.id.tv_ref));
        assertEquals(act.getString(R.string.lable_notdefined), text(p, R.id.tv_magnitude));

        click(R.id.tabmap);
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.fr_content) instanceof SismosMapFragment);
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void markerTapOpensDetailsAndMapTapClosesThem() {
        TestUtil.insert(ctx, 1, 38.7, -9.1, 2.3, "Lisboa", null, null, "a1");
        TestUtil.insert(ctx, 2, 37.8, -25.5, 3.1, "Acores", "IV", "sm1", "b1");
        start();
        GoogleMap map = map();
        tapMarker(map, "Lisboa");
        View p = act.findViewById(R.id.ll_selsismo);
        assertEquals(View.VISIBLE, p.getVisibility());
        assertFalse(text(p, R.id.tv_dh).isEmpty());
        assertEquals("2.3", text(p, R.id.tv_magnitude));
        assertEquals("Lisboa", text(p, R.id.tv_ref));
        // Depth 10 and source IPMA are the fixed values TestUtil.insert writes. A null degree
        // shows as --, and with no shakemap id both buttons are INVISIBLE.
        assertEquals(act.getString(R.string.lable_depth, 10), text(p, R.id.tv_depth));
        assertEquals(act.getString(R.string.lable_source, "IPMA"), text(p, R.id.tv_source));
        assertEquals(GGGoogMapUtils.format_corrds_in_degrees(38.7, -9.1), text(p, R.id.tv_coords));
        assertEquals("--", text(p, R.id.tv_degree));
        assertEquals(View.INVISIBLE, vis(p, R.id.bt_shakemap));
        assertEquals(View.INVISIBLE, vis(p, R.id.bt_macrosism));

        // Acores has degree IV and shakemap id sm1. Tapping it while the popup is open refills the
        // same popup, which now shows both buttons.
        tapMarker(map, "Acores");
        assertEquals("IV", text(p, R.id.tv_degree));
        assertEquals(View.VISIBLE, vis(p, R.id.bt_shakemap));
        assertEquals(View.VISIBLE, vis(p, R.id.bt_macrosism));

        click(R.id.ib_closepopup);
        assertEquals(View.INVISIBLE, p.getVisibility());

        tapMarker(map, "Lisboa");
        assertEquals(View.VISIBLE, p.getVisibility());
        // With the camera at (0, 0) and zoom 8, pixel (1, 1) lies thousands of pixels from every
        // test event. The stub's tap finds no icon there and reports a map click, which hides the
        // popup.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 8));
        map.tap(1, 1);
        TestUtil.idle();
        assertEquals(View.INVISIBLE, p.getVisibility());
    }

    @Test
    public void distanceToSelectedEvent() {
        // Granted before start() so the activity can ask for location updates, which
        // shadowOf(lm).simulateLocation then feeds.
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = ctx.getSystemService(LocationManager.class);
        TestUtil.insert(ctx, 1, 38.7, -9.1, 2.3, "Lisboa", null, null, "a1");
        start();
        tapMarker(map(), "Lisboa");
        TextView dist = act.findViewById(R.id.tv_distance);

        // Java builds the expected text first, so move runs before getText is read. At latitude
        // 38.7, 0.1 degree east (-9.0) is about 8.7 km, compared in Km as metres / 1000. Then
        // 0.005 degree west (-9.105) is about 434 m, compared in m.
        assertEquals(act.getString(R.string.lable_distanceto, move(lm, -9.0) / 1000, "Km"), dist.getText().toString());
        assertEquals(act.getString(R.string.lable_distanceto, move(lm, -9.105), "m"), dist.getText().toString());
    }

    /** Puts the device at (38.7, lon); returns its distance in m to (38.7, -9.1). */
    private float move(LocationManager lm, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past minTime 1000 ms
        // e stands at the event's coordinates only to measure distanceTo.
        Location l = at(LocationManager.GPS_PROVIDER, lon), e = at("e", -9.1);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        TestUtil.idle();
        return e.distanceTo(l);
    }

    private static Location at(String provider, double lon) {
        Location l = new Location(provider);
        l.setLatitude(38.7);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void regionButtonsAndZoomToExtent() {
        start();
        GoogleMap map = map();
        // boxes[i] is the area the camera target must land in after clicking buttons[i].
        double[][] boxes = {{36.003231, 43.507427, -11.030104, -3.010085},
                {36.092058, 40.085113, -32.431471, -23.444655}, {32.127595, 33.489529, -17.693312, -15.726760}};
        int[] buttons = {R.id.ib_ptcont, R.id.ib_arqacores, R.id.ib_arqmad};
        for (int i = 0; i < 3; i++) {
            click(buttons[i]);
            LatLng t = map.getCameraPosition().target;
            double[] b = boxes[i]; // lat min, max, lon min, max
            assertTrue("region " + i, t.latitude > b[0] && t.latitude < b[1] && t.longitude > b[2] && t.longitude < b[3]);
            // Each region button also zooms in past 2.
            assertTrue(map.getCameraPosition().zoom > 2);
        }
        ArrayList<View> found = new ArrayList<>();
        // The extent control is found by its content description inside the map fragment's view,
        // and the first match is clicked.
        TestUtil.mapFragment(act).getView().findViewsWithText(found, "Zoom to extent", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        TestUtil.idle();
        // The centre is checked to within 1e-6 degree. Zoom is exactly 0 because the stub's
        // moveCamera clamps every zoom into the range 0 to 21.
        assertEquals(40.350680, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-30.717776, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(0, map.getCameraPosition().zoom, 0);
    }
}
