/*
 * End-to-end Robolectric tests of the IPMA-backed screens against a loopback HttpServer. The
 * server answers each URL path with its body from the files map, and with 404 when the path is
 * missing. Each test registers JSON zone files or macroseismic XML, then drives the real
 * activities: the launch sync into the table, the menu sync onto the map, and the macroseismic map
 * reached from an event's details popup. zone and ev build the JSON payloads, with times written
 * as UTC strings while the default time zone is Atlantic/Azores.
 */
package pt.pridaria.sismos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import pt.gisgeo.core.gggoogmaps.GGGoogMapFragment;
import pt.pridaria.sismos.dto.IPMASismo;
import pt.pridaria.sismos.dto.MacrossismicaStation;
import pt.pridaria.sismos.utils.AppMyUtils;

/** The jobs that talk to IPMA (launch sync, menu sync, macroseismic map), against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class IpmaTest {
    private static final String PTS = "/public-data/seismology/points/";
    /**
     * H is one hour in ms; NOW drops its milliseconds because utc() writes whole seconds, so times
     * read back can equal NOW offsets exactly.
     */
    private static final long H = 3600000, NOW = System.currentTimeMillis() / 1000 * 1000;
    /**
     * Concurrent because server threads read it while the test thread adds files mid-test.
     */
    private final Map<String, String> files = new ConcurrentHashMap<>();
    /**
     * The original default zone, restored in tearDown.
     */
    private final TimeZone tz = TimeZone.getDefault();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        TimeZone.setDefault(TimeZone.getTimeZone("Atlantic/Azores")); // not UTC
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = files.get(ex.getRequestURI().getPath());
            byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends a 404 with no body; files that exist go out as UTF-8 with
            // status 200.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        // Port 0 took a free port; the app is pointed at it through the ipma.api property, which
        // tearDown clears.
        System.setProperty("ipma.api", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty("ipma.api");
        server.stop(0);
        TimeZone.setDefault(tz);
    }

    @Test
    public void launchFillsTableThenOpensList_alsoWhenServerIsDown() throws Exception {
        // Three zone files: a is sensed, with shakemap pt-a and degree III, and sits at zone 7's
        // last-activity time; b has shakemap "0", c an empty shakemap and a null sensed, and zone
        // 15 has no events.
        files.put(PTS + "7.json", zone(NOW - H, NOW - 2 * H,
                ev(NOW - 2 * H, "a", "pt-a", "III", true), ev(NOW - 5 * H, "b", "0", null, false)));
        files.put(PTS + "3.json", zone(NOW - 3 * H, NOW, ev(NOW - 4 * H, "c", "", null, null)));
        files.put(PTS + "15.json", zone(NOW - H / 2, NOW));
        launch();
        List<IPMASismo> rows = TestUtil.sismos(ctx, 0);
        assertEquals(3, rows.size());
        // Rows come newest first across zone files: a at 2 h, c at 4 h, b at 5 h.
        IPMASismo a = rows.get(0), c = rows.get(1), b = rows.get(2);
        assertEquals(NOW - 2 * H, a.getDatetime().getTime());
        assertEquals("pt-a", a.getShakemapID());
        assertEquals("III", a.getDegree());
        assertTrue(a.isSensed() && a.isLastForZone());
        // Shakemap ids "0" and "" are both stored as null, and a null sensed reads as false.
        assertNull(b.getShakemapID());
        assertNull(c.getShakemapID());
        assertNull(b.getDegree());
        assertFalse(b.isSensed() || b.isLastForZone() || c.isSensed() || c.isLastForZone());
        // Index 1 of the sync dates equals the earliest updateDate of the three zones, NOW - 3H.
        assertEquals(NOW - 3 * H, AppMyUtils.getSyncDates(ctx)[1]);

        server.stop(0); // down: the list still opens and the rows stay
        launch();
        assertEquals(3, TestUtil.sismos(ctx, 0).size());
    }

    @Test
    public void menuSyncShowsNewEventsAndSyncLabel() throws Exception {
        files.put(PTS + "7.json", zone(NOW - H, NOW - H, ev(NOW - H, "n", null, null, false)));
        files.put(PTS + "3.json", zone(NOW - 2 * H, NOW));
        files.put(PTS + "15.json", zone(NOW, NOW));
        // The table starts empty, so the map has no markers until the sync menu item runs.
        SismosActivity act = Robolectric.buildActivity(SismosActivity.class).setup().get();
        GoogleMap map = TestUtil.map(TestUtil.mapFragment(act));
        assertTrue(map.getMarkers().isEmpty());
        shadowOf(act).clickMenuItem(R.id.menu_sync);
        TestUtil.await(() -> map.getMarkers().size() == 1);
        assertEquals("n", ((IPMASismo) map.getMarkers().get(0).getTag()).getSismoID());
        // The label shows NOW - 2H, the earliest of the three zone updateDates, as relative text.
        assertEquals(DateUtils.getRelativeDateTimeString(act, NOW - 2 * H, DateUtils.SECOND_IN_MILLIS,
                DateUtils.YEAR_IN_MILLIS, 0).toString(), text(act, R.id.tv_ipma_date));
    }

    @Test
    public void macroseismicMapFromDetailsPopup() throws Exception {
        // One stored event, two hours old, with sismo id pt1; tapping its marker opens the details
        // popup with the macroseismic button.
        TestUtil.insert(ctx, 2, 38.7, -9.1, 3.0, "Sintra", "IV", null, "pt1");
        SismosActivity act = Robolectric.buildActivity(SismosActivity.class).setup().get();
        GoogleMap map = TestUtil.map(TestUtil.mapFragment(act));
        Marker event = map.getMarkers().get(0);
        TestUtil.tap(map, event);
        act.findViewById(R.id.bt_macrosism).performClick();
        Intent in = shadowOf(act).getNextStartedActivity();
        Calendar cal = Calendar.getInstance();
        cal.setTime(((IPMASismo) event.getTag()).getDatetime());
        // The year is taken in the default zone, Atlantic/Azores here.
        String year = "" + cal.get(Calendar.YEAR);
        assertEquals(MacrossismicActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("pt1", in.getStringExtra(MacrossismicActivity.EXTRA_SISMOID));
        assertEquals(year, in.getStringExtra(MacrossismicActivity.EXTRA_YEAR));

        MacrossismicActivity mac = Robolectric.buildActivity(MacrossismicActivity.class, in).setup().get();
        View error = mac.findViewById(R.id.ll_error), popup = mac.findViewById(R.id.ll_selstaion);
        // No XML is served yet, so the first load fails and shows the error view.
        TestUtil.await(() -> error.getVisibility() == View.VISIBLE); // 404
        GoogleMap mm = TestUtil.map((GGGoogMapFragment) mac.getSupportFragmentManager().findFragmentById(R.id.f_map));
        String xml = "/public-data/seismology/macrossismica/" + year + "/pt1.xml";
        files.put(xml, "<macross-data><earthquake><mdplist><station name=\"A\" lat=\"38.7\" lon=\"-9.1\" intensity=\"3\" nobs=\"1\"/>"
                + "<station name=\"B\" lat=\"41.1\" lon=\"-8.6\" nobs=\"1\"/></mdplist></earthquake></macross-data>");
        // Retrying fetches the same path again, which now serves A with an intensity and B without
        // one.
        mac.findViewById(R.id.bt_tryagain).performClick();
        TestUtil.await(() -> mm.getMarkers().size() == 1); // B has no intensity: the error stays
        assertEquals(View.VISIBLE, error.getVisibility());
        // Two mdplist stations and one in a nested stationlist, each with a source.
        files.put(xml, "<macross-data><earthquake>"
                + "<mdplist><station name=\"Sintra\" lat=\"38.7\" lon=\"-9.1\" intensity=\"3.5\" source=\"IPMA\" nobs=\"42\"/>"
                + "<station name=\"Porto\" lat=\"41.1\" lon=\"-8.6\" intensity=\"2\" source=\"IPMA\" nobs=\"7\"/>"
                + "<stationlist><station name=\"PESTR\" lat=\"37.0\" lon=\"-7.9\" intensity=\"1.2\" source=\"PM\"/>"
                + "</stationlist></mdplist></earthquake></macross-data>");
        mac.findViewById(R.id.bt_tryagain).performClick();
        TestUtil.await(() -> error.getVisibility() == View.GONE);
        StringBuilder kinds = new StringBuilder();
        for (Marker m : mm.getMarkers()) {
            MacrossismicaStation s = (MacrossismicaStation) m.getTag();
            kinds.append(s.getName()).append(':').append(s.getType()).append('/').append(s.getNobs()).append(' ');
        }
        // Markers follow document order; mdplist stations are type 1 with their nobs, and the
        // stationlist one is type 2 with nobs -1 as it has none.
        assertEquals("Sintra:1/42 Porto:1/7 PESTR:2/-1 ", kinds.toString());

        View nobsRow = (View) mac.findViewById(R.id.tv_nobs).getParent();
        TestUtil.tap(mm, mm.getMarkers().get(0));
        assertEquals(View.VISIBLE, popup.getVisibility());
        // Intensity 3.5 shows as III-IV, the source gains the prefix "Fonte: ", and nobs shows as
        // 42.
        assertEquals("III-IV|Sintra|Fonte: IPMA|42", text(mac, R.id.tv_intensity) + "|" + text(mac, R.id.tv_name)
                + "|" + text(mac, R.id.tv_source) + "|" + text(mac, R.id.tv_nobs));
        assertEquals(View.VISIBLE, nobsRow.getVisibility());
        TestUtil.tap(mm, mm.getMarkers().get(2));
        assertEquals("PESTR|Fonte: PM", text(mac, R.id.tv_name) + "|" + text(mac, R.id.tv_source));
        // A station without nobs hides the whole row holding tv_nobs.
        assertEquals(View.GONE, nobsRow.getVisibility());
        // Tapping empty map hides the popup as INVISIBLE, not GONE.
        mm.tap(1, 1);
        TestUtil.idle();
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    /**
     * Starts the launch activity and waits for it to start SismosActivity and finish itself, with
     * or without a server.
     */
    private void launch() throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestUtil.await(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        assertEquals(SismosActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String utc(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }

    /**
     * Strings are quoted; null and Booleans become bare JSON literals, e.g. null gives null.
     */
    private static String q(Object v) {
        return v instanceof String ? "\"" + v + "\"" : String.valueOf(v);
    }

    private static String zone(long update, long last, String... events) {
        return "{\"updateDate\":\"" + utc(update) + "\",\"lastSismicActivityDate\":\"" + utc(last)
                + "\",\"data\":[" + String.join(",", events) + "]}";
    }

    /**
     * Position, depth, magnitude and region are fixed for every event; only time, id, shakemap,
     * degree and sensed vary.
     */
    private static String ev(long t, String id, String shakemap, String degree, Boolean sensed) {
        return "{\"time\":\"" + utc(t) + "\",\"lat\":38.7,\"lon\":-9.1,\"depth\":10,\"magnitud\":\"2.5\","
                + "\"magType\":\"L\",\"obsRegion\":\"R\",\"source\":\"IPMA\",\"sismoId\":\"" + id
                + "\",\"shakemapid\":" + q(shakemap) + ",\"degree\":" + q(degree) + ",\"sensed\":" + q(sensed) + "}";
    }
}
