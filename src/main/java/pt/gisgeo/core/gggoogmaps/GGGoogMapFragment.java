/*
 * Builds a full-size Google MapView with a top-end column of two image buttons: one calls the zoom
 * listener and one opens a base-map type dialog. Work that needs the map goes through
 * onMapReadyCallback. It runs at once when the map is set, or waits in a queue that the
 * getMapAsync callback drains in call order. onDestroyView clears the map, so later work waits for
 * the next view. Separately, while the fragment is resumed and has a location listener, every
 * enabled provider reports to one shared LocationListener. onResume, a new listener or a
 * permission result starts those updates, and onPause removes them.
 */
package pt.gisgeo.core.gggoogmaps;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A map with zoom-to-extent and base-map type buttons; setters may be called before the view or map exists. */
public class GGGoogMapFragment extends Fragment {

    /**
     * Called with no arguments each time the zoom-to-extent button is tapped, if a listener is
     * set.
     */
    public interface OnZoomMaxEztentClickListenner {
        void onZoomMaxEztentClickListenner();
    }

    /**
     * Receives every fix from the shared location updates, plus the newest last-known fix each
     * time updates start.
     */
    public interface OnMyLocationChangedListenner {
        void onMyLocationChange(Location loc);
    }

    private static final int REQ_LOCATION = 71;
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION, COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    /**
     * Callbacks waiting for the map; they outlive a destroyed view and run on the next map that
     * arrives.
     */
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private MapView mapView;
    private GoogleMap map;
    private OnZoomMaxEztentClickListenner zoomListener;
    private OnMyLocationChangedListenner locListener;
    /**
     * askedPermission is never reset, so the permission dialog is requested at most once per
     * fragment instance; allowNone is read each time the type dialog opens, so it may be set at
     * any time.
     */
    private boolean allowNone, askedPermission;
    /**
     * A single listener instance, so one removeUpdates call drops its registrations on every
     * provider.
     */
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location loc) {
            if (locListener != null) locListener.onMyLocationChange(loc);
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        FrameLayout root = new FrameLayout(c);
        final MapView mv = mapView = new MapView(c);
        root.addView(mv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout buttons = new LinearLayout(c);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.addView(button(c, android.R.drawable.ic_menu_zoom, "Zoom to extent", v -> {
            if (zoomListener != null) zoomListener.onZoomMaxEztentClickListenner();
        }));
        buttons.addView(button(c, android.R.drawable.ic_menu_mapmode, "Map type", v -> chooseMapType()));
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        mv.getMapAsync(gm -> {
            // onDestroyView nulls mapView too, so a map arriving after the view is gone is dropped
            // and the queue is kept.
            if (mv != mapView) return; // view was replaced meanwhile
            map = gm;
            // Copied and cleared before running, so the loop iterates a list nothing else changes;
            // map is already set, so a callback queued from inside runs at once instead of being
            // added.
            List<OnMapReadyCallback> run = new ArrayList<>(pending);
            pending.clear();
            for (OnMapReadyCallback cb : run) cb.onMapReady(gm);
        });
        return root;
    }

    private static ImageButton button(Context c, int icon, String description, View.OnClickListener l) {
        ImageButton b = new ImageButton(c);
        b.setImageResource(icon);
        b.setContentDescription(description);
        b.setOnClickListener(l);
        return b;
    }

    private void chooseMapType() {
        final int[] types = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN,
                GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NONE};
        // Without allowNone the names are cut to four, dropping None; the dialog index still picks
        // from types in the same order, e.g. index 1 is satellite either way.
        String[] names = Arrays.copyOf(new String[]{"Normal", "Satellite", "Terrain", "Hybrid", "None"}, allowNone ? 5 : 4);
        new AlertDialog.Builder(requireContext()).setTitle("Map type")
                .setItems(names, (d, i) -> onMapReadyCallback(gm -> gm.setMapType(types[i]))).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
        map = null;
    }

    /** Runs cb now if the map is ready, else when it gets ready (in call order). */
    public void onMapReadyCallback(OnMapReadyCallback cb) {
        if (map != null) cb.onMapReady(map);
        else pending.add(cb);
    }

    public void setOnZoomMaxEztentClickListenner(OnZoomMaxEztentClickListenner l) {
        zoomListener = l;
    }

    public void setAllowBaseMapTypeNone(boolean allow) {
        allowNone = allow;
    }

    public void setOnMyLocationChangedListenner(OnMyLocationChangedListenner l) {
        // Stopping first means a replaced listener does not register the same updates twice; a
        // null listener only stops them, and starting does nothing unless resumed.
        locListener = l;
        stopLocation();
        startLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        startLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries after the user answers; askedPermission is already set, so a denial ends here
        // without asking again.
        if (requestCode == REQ_LOCATION) startLocation();
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Listens to every enabled provider while resumed with a listener; asks for permission once. */
    private void startLocation() {
        if (locListener == null || !isResumed()) return;
        if (!granted(FINE) && !granted(COARSE)) {
            if (!askedPermission) {
                askedPermission = true;
                requestPermissions(new String[]{FINE, COARSE}, REQ_LOCATION);
            }
            return;
        }
        LocationManager lm = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // A SecurityException ends the loop early; registrations already made stay, and the newest
        // fix found so far is still delivered.
        try {
            for (String p : lm.getProviders(true)) {
                // Updates at most every 1000 ms with no minimum distance.
                lm.requestLocationUpdates(p, 1000, 0, updates);
                Location l = lm.getLastKnownLocation(p);
                // Keeps the fix with the latest time across providers, e.g. fixes at time 100 and
                // 200 yield the one at 200.
                if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
            }
        } catch (SecurityException ignored) {
        }
        if (newest != null) locListener.onMyLocationChange(newest);
    }

    private void stopLocation() {
        Context c = getContext();
        // Detached with no context, nothing is removed.
        if (c == null) return;
        try {
            ((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
        } catch (SecurityException ignored) {
        }
    }
}
