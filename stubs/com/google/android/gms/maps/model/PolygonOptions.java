// Stand-in for com.google.android.gms.maps.model.PolygonOptions (Google Maps Android API); colours and width are not drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
