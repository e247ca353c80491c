/*
 * Wraps android.util.Log: exceptions at error level tagged with the class name or "GGLogger", and
 * warnings with a null message logged as "null".
 */
package pt.gisgeo.core.ggutils;

import android.util.Log;

public class GGLogger {

    public static void log_exception(Class<?> cls, Exception e) {
        Log.e(cls != null ? cls.getName() : "GGLogger", String.valueOf(e), e);
    }

    public static void log_w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }
}
