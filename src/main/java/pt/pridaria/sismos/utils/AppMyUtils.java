/*
 * Saves and reads two sync timestamps in private shared preferences: the server's data time and
 * the device time when the sync finished.
 */
package pt.pridaria.sismos.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class AppMyUtils {

    private static final String PREFS_SISMOS = "sismapp";
    private static final String PREFS_SISMOS_IPMA_SYNC = "ipma_sync";
    private static final String PREFS_SISMOS_APP_SYNC = "app_sync";

    public static void updateSyncDates(Context context, long date){
        SharedPreferences pEdit = context.getSharedPreferences(PREFS_SISMOS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pEdit.edit();
        editor.putLong(PREFS_SISMOS_IPMA_SYNC, date);
        editor.putLong(PREFS_SISMOS_APP_SYNC, new Date().getTime());
        // apply writes to disk in the background, but the in-memory values change at once, so a
        // read right after sees them.
        editor.apply();
    }

    public static long[] getSyncDates(Context context){
        SharedPreferences pRead = context.getSharedPreferences(PREFS_SISMOS, Context.MODE_PRIVATE);
        // Returns the app sync time first and the server time second, the reverse of the write
        // order; -1 marks a value never saved.
        return new long[]{pRead.getLong(PREFS_SISMOS_APP_SYNC, -1), pRead.getLong(PREFS_SISMOS_IPMA_SYNC, -1)};
    }
}
