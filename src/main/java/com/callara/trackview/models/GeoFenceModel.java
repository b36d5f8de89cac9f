package com.callara.trackview.models;

import java.util.ArrayList;

public class GeoFenceModel {

    private int geoFenceId;
    private String geoFenceName;
    private String geoFenceType;
    /**
     * Lat, log and radius are boxed, so each may be null until set.
     */
    private Double lat;
    private Double log;
    private Double radius;
    private String rotateBuffer;
    /**
     * The setter stores the caller's list and the getter returns that same list.
     */
    private ArrayList<LatLonModel> coordinates;

    public ArrayList<LatLonModel> getCoordinates() {
        return coordinates;
    }

    public int getGeoFenceId() {
        return geoFenceId;
    }

    public String getGeoFenceName() {
        return geoFenceName;
    }

    public String getGeoFenceType() {
        return geoFenceType;
    }

    /**
     * Unboxes lat, so this throws NullPointerException if lat was never set.
     */
    public double getLat() {
        return lat;
    }

    public Double getLog() {
        return log;
    }

    public Double getRadius() {
        return radius;
    }

    public String getRotateBuffer() {
        return rotateBuffer;
    }

    public void setCoordinates(ArrayList<LatLonModel> coordinates) {
        this.coordinates = coordinates;
    }

    public void setGeoFenceId(int geoFenceId) {
        this.geoFenceId = geoFenceId;
    }

    public void setGeoFenceName(String geoFenceName) {
        this.geoFenceName = geoFenceName;
    }

    public void setGeoFenceType(String geoFenceType) {
        this.geoFenceType = geoFenceType;
    }

    /**
     * Takes a primitive, so lat cannot be set back to null here, unlike log and radius.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLog(Double log) {
        this.log = log;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }

    public void setRotateBuffer(String rotateBuffer) {
        this.rotateBuffer = rotateBuffer;
    }

}
