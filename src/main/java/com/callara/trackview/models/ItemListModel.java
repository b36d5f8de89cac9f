/*
 * Mutable summary of one tracked item for a list: ids, name, colour and image strings, last report
 * time and last valid position, plus a checked flag for selection.
 */
package com.callara.trackview.models;

public class ItemListModel {

    private String imei;
    /**
     * Starts false, so a new item is unchecked until setIsChecked(true) is called.
     */
    private boolean isChecked= false;
    private String itemColor;
    private int itemId;
    private String itemImg;
    private String itemName;
    private String lastReported;
    /**
     * Null until set; stored and returned by reference.
     */
    private LatLonModel lastValidPos;
    private String pinImg;

    public String getImei() {
        return imei;
    }

    public String getItemColor() {
        return itemColor;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemImg() {
        return itemImg;
    }

    public String getItemName() {
        return itemName;
    }

    public String getLastReported() {
        return lastReported;
    }

    public LatLonModel getLastValidPos() {
        return lastValidPos;
    }

    public String getPinImg() {
        return pinImg;
    }

    /**
     * Paired with setIsChecked rather than setChecked, so code that expects the usual isX/setX
     * naming will not match the two.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setItemColor(String itemColor) {
        this.itemColor = itemColor;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setItemImg(String itemImg) {
        this.itemImg = itemImg;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setLastReported(String lastReported) {
        this.lastReported = lastReported;
    }

    /**
     * Keeps the caller's LatLonModel object, so later edits to it show through getLastValidPos.
     */
    public void setLastValidPos(LatLonModel lastValidPos) {
        this.lastValidPos = lastValidPos;
    }

    public void setPinImg(String pinImg) {
        this.pinImg = pinImg;
    }
}
