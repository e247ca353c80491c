// Stand-in for Google Maps' CameraUpdate, keeping state only (no tiles drawn).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom; // NaN keeps the current zoom
    final LatLngBounds bounds; // when set, zoom is fitted to the view on apply
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
