// Stand-in for Google Maps' Projection, keeping state only (no tiles drawn).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/** Web Mercator snapshot: world is 256 * 2^zoom px wide, camera target at the view centre. */
public final class Projection {
    private final double scale, cx, cy, w2, h2;

    Projection(LatLng target, float zoom, int width, int height) {
        scale = 256 * Math.pow(2, zoom);
        cx = mx(target.longitude) * scale;
        cy = my(target.latitude) * scale;
        w2 = width / 2.0;
        h2 = height / 2.0;
    }

    /** Longitude to world x in [0,1]. */
    static double mx(double lng) {
        return (lng + 180) / 360;
    }

    /** Latitude to world y in [0,1] (north at 0). */
    static double my(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(mx(p.longitude) * scale - cx + w2),
                (int) Math.round(my(p.latitude) * scale - cy + h2));
    }

    public LatLng fromScreenLocation(Point p) {
        return at(p.x, p.y);
    }

    LatLng at(double x, double y) {
        double wx = (x - w2 + cx) / scale, wy = (y - h2 + cy) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }
}
