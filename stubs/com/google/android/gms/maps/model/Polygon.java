// Stand-in for com.google.android.gms.maps.model.Polygon (Google Maps Android API); the constructor (not API) is for the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> points;

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
