// Stand-in for Google Maps' GoogleMap, keeping state only (no tiles drawn).
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0, MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2,
            MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final View view; // its size is the viewport
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom;
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions style;
    private OnMarkerClickListener markerClick;
    private OnMapClickListener mapClick;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions o) {
        Marker m = new Marker(markers, o);
        markers.add(m);
        view.invalidate();
        return m;
    }

    /** Not in the real API: a copy of the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerClick = l;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        mapClick = l;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    /** Applies at once, like moveCamera. */
    public void animateCamera(CameraUpdate u) {
        moveCamera(u);
    }

    public void moveCamera(CameraUpdate u) {
        float z = u.zoom;
        if (u.bounds != null) {
            // largest zoom where the bounds plus padding fit; an unmeasured view counts as 256x256
            LatLngBounds b = u.bounds;
            int w = view.getWidth() > 0 ? view.getWidth() : 256, h = view.getHeight() > 0 ? view.getHeight() : 256;
            double dx = 256 * (Projection.mx(b.northeast.longitude) - Projection.mx(b.southwest.longitude));
            double dy = 256 * (Projection.my(b.southwest.latitude) - Projection.my(b.northeast.latitude));
            z = (float) (Math.min(Math.log(Math.max(1, w - 2 * u.padding) / dx),
                    Math.log(Math.max(1, h - 2 * u.padding) / dy)) / Math.log(2));
        }
        target = u.target;
        if (!Float.isNaN(z)) zoom = Math.max(0, Math.min(21, z));
        view.invalidate();
    }

    /** Where m's icon lies in the view, placed by its anchor around m's screen point; null without one. */
    RectF iconRect(Projection pr, Marker m) {
        Bitmap b = m.getIcon() == null ? null : m.getIcon().getBitmap();
        if (b == null) return null;
        Point p = pr.toScreenLocation(m.getPosition());
        float l = p.x - m.getAnchorU() * b.getWidth(), t = p.y - m.getAnchorV() * b.getHeight();
        return new RectF(l, t, l + b.getWidth(), t + b.getHeight());
    }

    /** A tap at view pixel (x, y): topmost marker whose icon covers it, else a map click. */
    public void tap(float x, float y) {
        Projection pr = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            RectF r = iconRect(pr, m);
            if (r != null && r.contains(x, y)) {
                // default handling when not consumed: centre on the marker
                if (markerClick == null || !markerClick.onMarkerClick(m)) target = m.getPosition();
                return;
            }
        }
        if (mapClick != null) mapClick.onMapClick(pr.at(x, y));
    }
}
