// Stand-in for Google Maps' OnMapReadyCallback, keeping state only (no tiles drawn).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
