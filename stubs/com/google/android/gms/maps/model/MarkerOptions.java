// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps Android API); the icon is not drawn.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
        return this;
    }
}
