/*
 * Defines the SQLite schema for the single earthquake table and the query that lists its rows for
 * display. The schema is generated from the SQLiteColumn constants, which also supply the column
 * names used by inserts and by the SELECT_SISMOS projection, so a new column needs an entry in
 * both getCreateTableScripts and SELECT_SISMOS. getSismos filters by a time window measured back
 * from the device clock and sorts newest first.
 */
package pt.pridaria.sismos.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import pt.gisgeo.core.ggutils.sqlite.GGSQLiteDB;
import pt.gisgeo.core.ggutils.sqlite.SQLiteColumn;
import pt.gisgeo.core.ggutils.sqlite.SQLiteTable;
import pt.pridaria.sismos.dto.IPMASismo;

public class LocalDB extends GGSQLiteDB {

    /**
     * Table with latest sismic zone data
     */
    public static final String TABLE_SISMOS = "t_sismos";
    /**
     * Event time in epoch milliseconds, as returned by getTime() on the parsed server date,
     * compared directly against the cutoff in getSismos.
     */
    public static final SQLiteColumn COLUMN_SISMO_DATETIME = new SQLiteColumn("dh", "INTEGER NOT NULL");
    public static final SQLiteColumn COLUMN_SISMO_LAT = new SQLiteColumn("lat", "REAL NOT NULL");
    public static final SQLiteColumn COLUMN_SISMO_LON = new SQLiteColumn("lon", "REAL NOT NULL");
    public static final SQLiteColumn COLUMN_SISMO_DEPTH = new SQLiteColumn("depth", "INTEGER NOT NULL");
    public static final SQLiteColumn COLUMN_SISMO_MAGNITUD = new SQLiteColumn("magnitud", "REAL NOT NULL");
    public static final SQLiteColumn COLUMN_SISMO_MAGTYPE = new SQLiteColumn("magtype", "TEXT NOT NULL");
    public static final SQLiteColumn COLUMN_SISMO_REGIOM = new SQLiteColumn("region", "TEXT NOT NULL");
    public static final SQLiteColumn COLUMN_SISMO_SOURCE = new SQLiteColumn("source", "TEXT NOT NULL");
    public static final SQLiteColumn COLUMN_SISMO_DEGREE = new SQLiteColumn("degree", "TEXT");
    /**
     * Stored as 0 or 1; the SQL column name is "sense".
     */
    public static final SQLiteColumn COLUMN_SISMO_SENSED = new SQLiteColumn("sense", "INTEGER NOT NULL");
    public static final SQLiteColumn COLUMN_SISMO_ZONE = new SQLiteColumn("zone", "TEXT NOT NULL");
    /**
     * 1 for the event matching its zone's last activity time, otherwise 0.
     */
    public static final SQLiteColumn COLUMN_SISMO_LASTFORZONE = new SQLiteColumn("last", "INTEGER NOT NULL");

    public static final SQLiteColumn COLUMN_SISMO_SHAKEMAPID = new SQLiteColumn("shakemapid", "TEXT");
    public static final SQLiteColumn COLUMN_SISMO_SISMOID = new SQLiteColumn("sismid", "TEXT");

    public LocalDB(Context context, int openMode) {
        // Database file ggsism.db at schema version 2; the open mode, such as OPEN_MODE_WRITE, is
        // passed through to the base class.
        super(context, "ggsism.db", 2, openMode);
    }

    @Override
    protected String[] getCreateTableScripts() {
        return new String[]{
                new SQLiteTable(TABLE_SISMOS, new SQLiteColumn[]{
                        COLUMN_SISMO_DATETIME,
                        COLUMN_SISMO_LAT,
                        COLUMN_SISMO_LON,
                        COLUMN_SISMO_DEPTH,
                        COLUMN_SISMO_MAGNITUD,
                        COLUMN_SISMO_MAGTYPE,
                        COLUMN_SISMO_REGIOM,
                        COLUMN_SISMO_SOURCE,
                        COLUMN_SISMO_DEGREE,
                        COLUMN_SISMO_SENSED,
                        COLUMN_SISMO_ZONE,
                        COLUMN_SISMO_LASTFORZONE,
                        COLUMN_SISMO_SHAKEMAPID,
                        COLUMN_SISMO_SISMOID
                }).getSQLiteScript()
        };
    }

    @Override
    protected void runUpgradeScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the base upgrade behaviour runs; this class adds no migration of its own.
        super.runUpgradeScripts(db, oldVersion, newVersion);
    }

    /**
     * rowid is exposed as _id because Android's CursorAdapter needs a column with that name; the
     * other names follow the schema order.
     */
    private static final String[] SELECT_SISMOS = {"rowid as _id",
            COLUMN_SISMO_DATETIME.getName(),
            COLUMN_SISMO_LAT.getName(),
            COLUMN_SISMO_LON.getName(),
            COLUMN_SISMO_DEPTH.getName(),
            COLUMN_SISMO_MAGNITUD.getName(),
            COLUMN_SISMO_MAGTYPE.getName(),
            COLUMN_SISMO_REGIOM.getName(),
            COLUMN_SISMO_SOURCE.getName(),
            COLUMN_SISMO_DEGREE.getName(),
            COLUMN_SISMO_SENSED.getName(),
            COLUMN_SISMO_ZONE.getName(),
            COLUMN_SISMO_LASTFORZONE.getName(),
            COLUMN_SISMO_SHAKEMAPID.getName(),
            COLUMN_SISMO_SISMOID.getName()
    };

    /**
     *
     * @param fromDate: 1- last 1 day; 2- last week; 3- last month; 0 all
     */
    public Cursor getSismos(int fromDate)
    {
        // The cutoff comes from the device clock in its default time zone, and Calendar.add moves
        // back whole calendar days, so "one day" can differ from 24 hours across a daylight-saving
        // change.
        Calendar cal = Calendar.getInstance();
        String whereClause = null;
        switch (fromDate){
            case IPMASismo.FILTER_LAST24HOURS: cal.add(Calendar.DATE, -1);
                    // Strictly greater, so an event exactly at the cutoff millisecond is excluded;
                    // with FILTER_LAST7DAYS, rows pass when dh is later than the same wall-clock
                    // time seven days ago.
                    whereClause = COLUMN_SISMO_DATETIME.getName() + ">" + cal.getTimeInMillis();
                    break;
            case IPMASismo.FILTER_LAST7DAYS: cal.add(Calendar.DATE, -7);
                whereClause = COLUMN_SISMO_DATETIME.getName() + ">" + cal.getTimeInMillis();
                break;
            case IPMASismo.FILTER_LAST30DAYS: cal.add(Calendar.DATE, -30);
                whereClause = COLUMN_SISMO_DATETIME.getName() + ">" + cal.getTimeInMillis();
                break;
        }

        // Any fromDate outside the three filters leaves whereClause null and returns every row;
        // the cutoff is concatenated as a number, so the selection argument array is empty.
        return getDB().query(TABLE_SISMOS,
                SELECT_SISMOS, whereClause, new String[0], null, null,
                COLUMN_SISMO_DATETIME.getName() + " DESC");
    }
}
