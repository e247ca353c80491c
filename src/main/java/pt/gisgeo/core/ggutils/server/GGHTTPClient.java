package pt.gisgeo.core.ggutils.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import pt.gisgeo.core.ggutils.GGLogger;

public class GGHTTPClient {

    private static final int TIMEOUT_MS = 15000;

    /** Body of a GET as UTF-8, or null on any failure or a status other than 200. */
    public static String get(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            // RuntimeException covers e.g. a non-HTTP URL or a missing INTERNET permission.
            GGLogger.log_exception(GGHTTPClient.class, e);
            return null;
        } finally {
            if (con != null) con.disconnect();
        }
    }
}
