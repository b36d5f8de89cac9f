/*
 * Mutable record of one position in an item's history: coordinates, the date as text, pin and item
 * image strings, and position and session ids with a count of additional sessions.
 */
package com.callara.trackview.models;

public class PositionHistoryModel {

    private String actualDate;

    private int additionalSessions;

    private String ItemImage;

    /**
     * Latitude and longitude are primitives, so an unset position reads 0.0, 0.0 rather than null.
     */
    private double latitude;


    private double longitude;

    private String pinImage;

    /**
     * positionId and sessionId are longs that read 0 until set; nothing checks that they are
     * unique or related.
     */
    private long positionId;

    private long sessionId;

    public String getActualDate() {
        return actualDate;
    }

    public int getAdditionalSessions() {
        return additionalSessions;
    }

    public String getItemImage() {
        return ItemImage;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPinImage() {
        return pinImage;
    }

    public long getPositionId() {
        return positionId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setActualDate(String actualDate) {
        this.actualDate = actualDate;
    }

    public void setAdditionalSessions(int additionalSessions) {
        this.additionalSessions = additionalSessions;
    }

    /**
     * Writes the capitalised field ItemImage, the same field getItemImage reads.
     */
    public void setItemImage(String itemImage) {
        ItemImage = itemImage;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPinImage(String pinImage) {
        this.pinImage = pinImage;
    }

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
