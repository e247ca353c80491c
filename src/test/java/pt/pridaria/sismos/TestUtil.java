package pt.pridaria.sismos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import pt.gisgeo.core.gggoogmaps.GGGoogMapFragment;
import pt.pridaria.sismos.dto.IPMASismo;
import pt.pridaria.sismos.sqlite.LocalDB;

/**
 * Shared by the tests: rows written with the app's LocalDB, and waiting on the main looper. Tests
 * pause the Choreographer first (ShadowChoreographer.setPaused(true)): the map's selection pulse
 * restarts itself forever, and unpaused frames would run it without end.
 */
final class TestUtil {

    /** Writes one t_sismos row dated hoursAgo before now; degree, shakemapId may be null. */
    static void insert(Context ctx, double hoursAgo, double lat, double lon, double magnitude,
                       String region, String degree, String shakemapId, String sismoId) {
        ContentValues v = new ContentValues();
        v.put(LocalDB.COLUMN_SISMO_DATETIME.getName(), System.currentTimeMillis() - (long) (hoursAgo * 3600000));
        v.put(LocalDB.COLUMN_SISMO_LAT.getName(), lat);
        v.put(LocalDB.COLUMN_SISMO_LON.getName(), lon);
        v.put(LocalDB.COLUMN_SISMO_DEPTH.getName(), 10);
        v.put(LocalDB.COLUMN_SISMO_MAGNITUD.getName(), magnitude);
        v.put(LocalDB.COLUMN_SISMO_MAGTYPE.getName(), "L");
        v.put(LocalDB.COLUMN_SISMO_REGIOM.getName(), region);
        v.put(LocalDB.COLUMN_SISMO_SOURCE.getName(), "IPMA");
        v.put(LocalDB.COLUMN_SISMO_DEGREE.getName(), degree);
        v.put(LocalDB.COLUMN_SISMO_SENSED.getName(), 0);
        v.put(LocalDB.COLUMN_SISMO_ZONE.getName(), "7");
        v.put(LocalDB.COLUMN_SISMO_LASTFORZONE.getName(), 0);
        v.put(LocalDB.COLUMN_SISMO_SHAKEMAPID.getName(), shakemapId);
        v.put(LocalDB.COLUMN_SISMO_SISMOID.getName(), sismoId);
        LocalDB db = new LocalDB(ctx, 2);
        db.getDB().insert(LocalDB.TABLE_SISMOS, null, v);
        db.close();
    }

    /** The events that LocalDB.getSismos(filter) gives, in its order. */
    static List<IPMASismo> sismos(Context ctx, int filter) {
        LocalDB db = new LocalDB(ctx, 1);
        List<IPMASismo> l = new ArrayList<>();
        try (Cursor c = db.getSismos(filter)) {
            while (c.moveToNext()) l.add(new IPMASismo(c));
        }
        db.close();
        return l;
    }

    /** Runs what is due on the main looper, with a little clock for frames and animations. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main looper until cond holds; background tasks run on real threads. */
    static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The map fragment of SismosActivity's map tab. */
    static GGGoogMapFragment mapFragment(SismosActivity act) {
        return (GGGoogMapFragment) act.getSupportFragmentManager().findFragmentById(R.id.fr_content)
                .getChildFragmentManager().findFragmentById(R.id.f_map);
    }

    /** Taps the map at the marker's screen point. */
    static void tap(GoogleMap map, Marker m) {
        Point p = map.getProjection().toScreenLocation(m.getPosition());
        map.tap(p.x, p.y);
        idle();
    }

    /** The map of a GGGoogMapFragment, once it is ready. */
    static GoogleMap map(GGGoogMapFragment fragment) {
        idle();
        GoogleMap[] map = new GoogleMap[1];
        fragment.onMapReadyCallback(m -> map[0] = m);
        return map[0];
    }
}
