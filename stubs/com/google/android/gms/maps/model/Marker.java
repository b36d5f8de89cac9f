// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API); the constructor (not API) is for the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }
}
