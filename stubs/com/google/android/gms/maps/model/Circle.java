// Stand-in for com.google.android.gms.maps.model.Circle (Google Maps Android API); the constructor (not API) is for the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
