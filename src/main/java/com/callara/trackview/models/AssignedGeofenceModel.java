/*
 * Mutable holder pairing an item name with its assigned geofences, kept as one string; both start
 * null and the setters accept any value.
 */
package com.callara.trackview.models;

public class AssignedGeofenceModel {


    private String assignedGeoFences;

    private String itemName;


    public String getAssignedGeoFences() {
        return assignedGeoFences;
    }

    public String getItemName() {
        return itemName;
    }

    public void setAssignedGeoFences(String assignedGeoFences) {
        this.assignedGeoFences = assignedGeoFences;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
