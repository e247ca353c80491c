/*
 * Robolectric tests of the app's local storage and coordinate formatting. They check which rows
 * getSismos returns for each filter and in what order, that a version-1 database is replaced on
 * upgrade, and the degree-minute-second text in every hemisphere. Rows are written and read
 * through TestUtil and compared as joined strings.
 */
package pt.pridaria.sismos;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import pt.gisgeo.core.gggoogmaps.GGGoogMapUtils;
import pt.pridaria.sismos.dto.IPMASismo;

/** The rules the jobs rest on: getSismos' periods, order and columns; the upgrade; coordinates. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Rows (region, magnitude, degree, shakemap id, sismo id) that getSismos(filter) gives. */
    private String rows(int filter) {
        // A null degree or shakemap id appears as the text null, and the magnitude as a float such
        // as 1.5.
        StringBuilder sb = new StringBuilder();
        for (IPMASismo s : TestUtil.sismos(ctx, filter)) {
            sb.append(s.getRegison()).append(' ').append(s.getMagnitude()).append(' ').append(s.getDegree())
                    .append(' ').append(s.getShakemapID()).append(' ').append(s.getSismoID()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void getSismosKeepsEachPeriodNewestFirst() {
        // just inside and just outside 1, 7 and 30 days; inserted oldest first
        double[] hours = {23, 25, 6.9 * 24, 7.1 * 24, 29 * 24, 31 * 24};
        String[] expected = new String[6];
        // Inserting from i=5 down stores the oldest row first, so the expected newest-first order
        // is the reverse of insertion; even rows get a degree and no shakemap, odd rows the
        // opposite.
        for (int i = 5; i >= 0; i--) {
            String degree = i % 2 == 0 ? "D" + i : null, shakemap = i % 2 == 0 ? null : "S" + i;
            TestUtil.insert(ctx, hours[i], 38, -9, i + 0.5, "r" + i, degree, shakemap, "id" + i);
            expected[i] = "r" + i + " " + (i + 0.5f) + " " + degree + " " + shakemap + " id" + i + ";";
        }
        String all = String.join("", expected);
        // Filter 0 returns all six rows; 1 keeps only the 23-hour row, 2 the three within 7 days,
        // and 3 all but the 31-day row, so the string is cut at r5.
        assertEquals(all, rows(0));
        assertEquals(expected[0], rows(1));
        assertEquals(expected[0] + expected[1] + expected[2], rows(2));
        assertEquals(all.substring(0, all.indexOf("r5")), rows(3));
    }

    @Test
    public void upgradeFromVersion1RecreatesTheTable() {
        File f = ctx.getDatabasePath("ggsism.db");
        // The file is made by hand at version 1, with an older two-column t_sismos and one row,
        // before the app touches it.
        f.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(f, null);
        old.execSQL("CREATE TABLE t_sismos (dh TEXT, region TEXT)");
        old.execSQL("INSERT INTO t_sismos VALUES ('1', 'old')");
        old.setVersion(1);
        old.close();

        // Inserting through the app opens the database, which triggers the upgrade; only the new
        // row survives.
        TestUtil.insert(ctx, 1, 38, -9, 2, "new", null, null, "id");
        assertEquals("new 2.0 null null id;", rows(0));
    }

    @Test
    public void coordinatesInEachHemisphere() {
        String d = "\u00b0";
        // 9.26 degrees is 333360 tenths of a second: 9 degrees, then 555 % 60 = 15 minutes, then
        // 360 tenths = 36.0 seconds.
        assertEquals("38" + d + "30'0.0\"N 9" + d + "15'36.0\"E", GGGoogMapUtils.format_corrds_in_degrees(38.5, 9.26));
        assertEquals("38" + d + "30'0.0\"N 9" + d + "15'36.0\"W", GGGoogMapUtils.format_corrds_in_degrees(38.5, -9.26));
        assertEquals("38" + d + "30'0.0\"S 9" + d + "15'36.0\"E", GGGoogMapUtils.format_corrds_in_degrees(-38.5, 9.26));
        // 59.99" rounds up into the minutes, and on into the degrees
        assertEquals("10" + d + "1'0.0\"S 10" + d + "0'0.0\"W", GGGoogMapUtils.format_corrds_in_degrees(
                -(10 + 59.99 / 3600), -(9 + 59 / 60.0 + 59.99 / 3600)));
    }
}
