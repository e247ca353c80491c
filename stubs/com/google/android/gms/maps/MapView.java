// Stand-in for Google Maps' MapView: it draws the markers' icons, and no tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /** The callback runs later on the main looper, as with the real map. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Projection pr = map.getProjection();
        for (Marker m : map.getMarkers()) {
            RectF r = map.iconRect(pr, m);
            if (r != null) canvas.drawBitmap(m.getIcon().getBitmap(), r.left, r.top, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            map.tap(e.getX(), e.getY());
        }
        return true;
    }
}
