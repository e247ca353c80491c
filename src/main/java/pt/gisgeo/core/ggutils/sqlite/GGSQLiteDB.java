/*
 * Opens a named SQLite database through SQLiteOpenHelper and creates the schema from the
 * subclass's scripts. On a version upgrade it by default drops every user table and creates the
 * schema again. Each getDB call opens the database readable or writable according to the mode
 * given at construction.
 */
package pt.gisgeo.core.ggutils.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class GGSQLiteDB extends SQLiteOpenHelper {

    public static final int OPEN_MODE_READ = 1;
    public static final int OPEN_MODE_WRITE = 2;

    private final int openMode;

    public GGSQLiteDB(Context context, String name, int version, int openMode) {
        super(context, name, null, version);
        this.openMode = openMode;
    }

    /** CREATE statements run, in order, when the database is created. */
    protected abstract String[] getCreateTableScripts();

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String script : getCreateTableScripts()) db.execSQL(script);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        runUpgradeScripts(db, oldVersion, newVersion);
    }

    /** Default: drops every user table and creates the schema again (data is lost). */
    protected void runUpgradeScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> tables = new ArrayList<>();
        // Skips SQLite's own sqlite_ tables and Android's android_metadata; names are collected
        // and the cursor closed before any table is dropped.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        // Doubling embedded double quotes keeps a name containing one as a single quoted
        // identifier.
        for (String t : tables) db.execSQL("DROP TABLE IF EXISTS \"" + t.replace("\"", "\"\"") + "\"");
        onCreate(db);
    }

    public SQLiteDatabase getDB() {
        // Any mode other than OPEN_MODE_READ, including an unknown value, opens writable.
        return openMode == OPEN_MODE_READ ? getReadableDatabase() : getWritableDatabase();
    }

    public void deleteTableData(String table) {
        // A null where clause deletes every row but keeps the table.
        getDB().delete(table, null, null);
    }
}
