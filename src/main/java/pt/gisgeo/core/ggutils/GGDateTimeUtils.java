package pt.gisgeo.core.ggutils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GGDateTimeUtils {

    /** Formats in the device's default locale and time zone. */
    public static String getFormatedDateTime(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
