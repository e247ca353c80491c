package pt.gisgeo.core.gggoogmaps;

import java.util.Locale;

public class GGGoogMapUtils {

    /**
     * Coordinates in degrees, minutes and seconds, with N/S and E/W, e.g. 38°42'36.0"N 9°8'24.0"W.
     */
    public static String format_corrds_in_degrees(double lat, double lon) {
        return to_degrees(lat, "N", "S") + " " + to_degrees(lon, "E", "W");
    }

    private static String to_degrees(double value, String positive, String negative) {
        // Rounded to tenths of a second first, so 59.96" carries into the minutes.
        long tenths = Math.round(Math.abs(value) * 36000);
        return String.format(Locale.US, "%d°%d'%.1f\"%s", tenths / 36000, tenths / 600 % 60,
                tenths % 600 / 10.0, value < 0 ? negative : positive);
    }
}
