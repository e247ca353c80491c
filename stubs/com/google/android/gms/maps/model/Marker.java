// Stand-in for Google Maps' Marker, keeping state only (no tiles drawn).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final float anchorU, anchorV;
    private LatLng position;
    private BitmapDescriptor icon;
    private Object tag;

    /** owner: the map's live marker list, which remove() takes this marker out of. */
    public Marker(List<Marker> owner, MarkerOptions o) {
        this.owner = owner;
        position = o.getPosition();
        icon = o.getIcon();
        anchorU = o.getAnchorU();
        anchorV = o.getAnchorV();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void remove() {
        owner.remove(this);
    }
}
