/*
 * Fetches earthquake data from the IPMA public API in a background task and either refills the
 * local sismos table or returns a macroseismic XML document. doInBackground picks the job from its
 * first argument. ACTION_SYNC downloads three zone JSON feeds in turn, deletes the old rows once
 * the first feed has parsed, inserts one row per event and saves the earliest feed update time
 * through AppMyUtils. ACTION_MACROSISMIC passes the fetched text back as the result. The sync
 * opens the LocalDB handle lazily, and onPostExecute closes it.
 */
package pt.pridaria.sismos.server;

import android.content.ContentValues;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.gisgeo.core.ggutils.GGLogger;
import pt.gisgeo.core.ggutils.server.GGAsyncTaskListener_v2;
import pt.gisgeo.core.ggutils.server.GGAsyncTaskResult;
import pt.gisgeo.core.ggutils.server.GGAsyncTask_v2;
import pt.gisgeo.core.ggutils.server.GGHTTPClient;
import pt.pridaria.sismos.sqlite.LocalDB;
import pt.pridaria.sismos.utils.AppMyUtils;

public class IPMA_API extends GGAsyncTask_v2 {

    /**
     * Action codes compared with the first argument of doInBackground; ACTION_MACROSISMIC also
     * needs an event id and a year as the second and third arguments.
     */
    public static final String ACTION_SYNC = "1";
    public static final String ACTION_MACROSISMIC = "2";

    private LocalDB _localDB;

    public IPMA_API(GGAsyncTaskListener_v2 listener, Context context) {
        super(listener, context);
    }

    /**
     * Builds a shakemap image address from a base host that the ipma.shakemap system property can
     * override; for example shakemapID "abc" and fileName "map" give base +
     * "/abc/download/map.jpg".
     */
    public static String shake_map(String shakemapID, String fileName) {
        //https://shakemap.ipma.pt/{{shakemapID}}/download/{{filename}}.jpg
        return System.getProperty("ipma.shakemap", "https://shakemap.ipma.pt") + "/" + shakemapID + "/download/" + fileName + ".jpg";
    }

    @Override
    protected GGAsyncTaskResult doInBackground(String... values) {
        if (values[0].equals(ACTION_SYNC))
            return sync_simsos("7", "3", "15");
        else if (values[0].equals(ACTION_MACROSISMIC))
            return macrosismic(values[1], values[2]);

        // An unknown action falls through to an error result with code 0 and an empty message.
        return GGAsyncTaskResult.newErrorResponse(0, "");
    }

    @Override
    protected void onPostExecute(GGAsyncTaskResult ggAsyncTaskResult) {
        super.onPostExecute(ggAsyncTaskResult);

        // Releases the database opened by sync_simsos; the macroseismic path never opens it, so
        // the handle can be null here.
        if (_localDB != null) {
            _localDB.close();
            _localDB = null;
        }
    }

    /**
     * Opens the database in write mode at most once per task; later calls reuse the same handle
     * until onPostExecute closes it.
     */
    private void openLocalBD() {
        if (_localDB == null)
            _localDB = new LocalDB(getContext(), LocalDB.OPEN_MODE_WRITE);
    }

    /**
     * Zones are fetched in argument order. A null HTTP body, a missing JSON key or an unparsable
     * date ends the sync with an error result; no transaction wraps the delete and inserts, so
     * rows already inserted for earlier zones stay in the table.
     */
    private GGAsyncTaskResult sync_simsos(String... zones) {
        try {
            openLocalBD();
            // Server timestamps have no offset and are read as UTC. parse(String) stops at the end
            // of the pattern, so any text after the seconds is ignored. Locale.US keeps the
            // Gregorian calendar whatever the device's locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            JSONObject jsonZone;
            JSONArray jSismArray;
            JSONObject jSism;
            boolean isFirst = true;
            long lastActivityDate, dateSyncIpma = 0;
            String result = "";
            for (String zone : zones) {
                result = GGHTTPClient.get(System.getProperty("ipma.api", "https://api.ipma.pt") + "/public-data/seismology/points/" + zone + ".json");
                if (result == null)
                    return GGAsyncTaskResult.newErrorResponse(0, "");

                jsonZone = new JSONObject(result);

                // Old rows are deleted only after the first feed has been fetched and parsed, so a
                // failure on the first zone leaves the previous data in place.
                if (isFirst) {
                    _localDB.deleteTableData(LocalDB.TABLE_SISMOS);
                    isFirst = false;
                }

                Date updateDate = sdf.parse(jsonZone.getString("updateDate"));
                // Keeps the earliest updateDate across zones, with 0 meaning not yet set; for
                // feeds updated at 10:00 and 09:30 UTC the stored sync date is the 09:30 one.
                if (updateDate.getTime() < dateSyncIpma || dateSyncIpma == 0)
                    dateSyncIpma = updateDate.getTime();

                lastActivityDate = sdf.parse(jsonZone.getString("lastSismicActivityDate")).getTime();

                jSismArray = jsonZone.getJSONArray("data");

                for (int i = 0; i < jSismArray.length(); i++) {
                    jSism = jSismArray.getJSONObject(i);

                    long sismoDH = sdf.parse(jSism.getString("time")).getTime();

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(LocalDB.COLUMN_SISMO_ZONE.getName(), zone);
                    contentValues.put(LocalDB.COLUMN_SISMO_DATETIME.getName(), sismoDH);
                    contentValues.put(LocalDB.COLUMN_SISMO_LAT.getName(), jSism.getDouble("lat"));
                    contentValues.put(LocalDB.COLUMN_SISMO_LON.getName(), jSism.getDouble("lon"));
                    contentValues.put(LocalDB.COLUMN_SISMO_DEPTH.getName(), jSism.getInt("depth"));
                    contentValues.put(LocalDB.COLUMN_SISMO_MAGNITUD.getName(), jSism.getDouble("magnitud"));
                    contentValues.put(LocalDB.COLUMN_SISMO_MAGTYPE.getName(), jSism.getString("magType"));
                    contentValues.put(LocalDB.COLUMN_SISMO_REGIOM.getName(), jSism.getString("obsRegion"));
                    contentValues.put(LocalDB.COLUMN_SISMO_SOURCE.getName(), jSism.getString("source"));
                    contentValues.put(LocalDB.COLUMN_SISMO_SISMOID.getName(), jSism.getString("sismoId"));

                    // A null, empty or "0" shakemap id leaves the column NULL.
                    if (!jSism.isNull("shakemapid")) {
                        String shakemap = jSism.getString("shakemapid");
                        if(!shakemap.equals("") && !shakemap.equals("0"))
                            contentValues.put(LocalDB.COLUMN_SISMO_SHAKEMAPID.getName(), shakemap);
                    }

                    if (!jSism.isNull("degree"))
                        contentValues.put(LocalDB.COLUMN_SISMO_DEGREE.getName(), jSism.getString("degree"));

                    // A missing or null sensed flag is stored as 0.
                    int sensed = (!jSism.isNull("sensed") && jSism.getBoolean("sensed")) ? 1 : 0;
                    contentValues.put(LocalDB.COLUMN_SISMO_SENSED.getName(), sensed);

                    // Marks the event whose time equals the zone's last activity date to the
                    // millisecond; both values go through the same parser, so any fractional
                    // seconds are dropped on both sides.
                    int lastForZone = (lastActivityDate == sismoDH) ? 1 : 0;
                    contentValues.put(LocalDB.COLUMN_SISMO_LASTFORZONE.getName(), lastForZone);

                    // insert returns -1 on failure, which aborts the whole sync with the table
                    // name in the message.
                    long i_row = _localDB.getDB().insert(LocalDB.TABLE_SISMOS, null, contentValues);
                    if (i_row < 0) return GGAsyncTaskResult.newErrorResponse(0, String.format("Error inserting data on table '%s'", LocalDB.TABLE_SISMOS));
                }
            }

            // Saves both the feed time and the device's current time as the last sync.
            if (dateSyncIpma > 0)
                AppMyUtils.updateSyncDates(getContext(), dateSyncIpma);

            return GGAsyncTaskResult.newSuccessResponse(null);
        } catch (JSONException e) {
            GGLogger.log_exception(this.getClass(), e);
        } catch (ParseException e) {
            GGLogger.log_w(getClass().getName(), "ParseException: " + e.getMessage());
        }

        return GGAsyncTaskResult.newErrorResponse(0, "");
    }

    /**
     * Returns the raw XML text unparsed; the year and event id form the path of the document.
     */
    private GGAsyncTaskResult macrosismic(String sismoId, String year) {
        String result = GGHTTPClient.get(System.getProperty("ipma.api", "https://api.ipma.pt") + "/public-data/seismology/macrossismica/" + year + "/" + sismoId + ".xml");
        if(result == null) return GGAsyncTaskResult.newErrorResponse(0, "");

        return  GGAsyncTaskResult.newSuccessResponse(result);
    }

}
