/*
 * Mutable holder for one geofence: id, name and type, a centre point with radius, a route buffer
 * string and a list of coordinates. Nothing ties the fields together, so any combination may be
 * set or left null.
 */
package com.callara.trackview.models;

import java.util.ArrayList;

public class GeoFenceModel {

    private int geoFenceId;
    private String geoFenceName;
    private String geoFenceType;
    /**
     * Lat, lon and radius are boxed, so each may be null until set.
     */
    private Double lat;
    private Double lon;
    private Double radius;
    private String routeBuffer;
    /**
     * The getter and setter pass the same list object through, so a caller's changes are seen by
     * every other holder of this model.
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
     * Unboxes lat into a double, so calling this before setLat throws NullPointerException, while
     * getLon and getRadius just return null.
     */
    public double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public Double getRadius() {
        return radius;
    }

    public String getRouteBuffer() {
        return routeBuffer;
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
     * Takes a primitive, so lat cannot be set back to null here, unlike lon and radius.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }

    public void setRouteBuffer(String routeBuffer) {
        this.routeBuffer = routeBuffer;
    }

}
