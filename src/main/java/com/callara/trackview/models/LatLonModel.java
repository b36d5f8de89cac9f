/*
 * Holds one point as boxed altitude, latitude and longitude, each null until set, so callers must
 * check for null before unboxing; accessors use full names, fields short ones.
 */
package com.callara.trackview.models;

public class LatLonModel {

    private Double Alt;
    private Double Lat;
    private Double Lon;

    public Double getAltitude() {
        return Alt;
    }

    public Double getLatitude() {
        return Lat;
    }

    public Double getLongitude() {
        return Lon;
    }

    public void setAltitude(Double altitude) {
        Alt = altitude;
    }

    public void setLatitude(Double latitude) {
        Lat = latitude;
    }

    public void setLongitude(Double longitude) {
        Lon = longitude;
    }
}
