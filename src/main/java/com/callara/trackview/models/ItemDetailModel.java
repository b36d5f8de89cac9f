/*
 * Mutable holder for the detail of one tracked item: driver contact data, battery, ignition,
 * direction, the latest alert, start and last locations with addresses, and a time range. Values
 * are stored exactly as set, with no parsing or checks, and distance, speed and temperature stay
 * as text. BatteryVoltage and Direction are floats written only through int setters, and Direction
 * is read back as an int.
 */
package com.callara.trackview.models;

public class ItemDetailModel {


    private String AlertDetails;
    private int BatteryLevel;
    private float BatteryVoltage;
    private String DateOfTheAlert;
    private float Direction;
    private String DirectionString;
    private String Distance;
    private String DriverCellPhone;
    private String DriverImage;
    private String DriverLicense;
    private String DriverName;
    private String DriverPhoneNumber;
    private String Duration;
    private String EndDate;
    /**
     * Reads 0 until setGeofenceID is called, the int default.
     */
    private int GeofenceID;
    private String IMEI;
    private String IgnitionStatus;
    private String ItemDescription;
    private String ItemName;
    private String LastActivity;
    /**
     * LastLocation and StartLocation are null until set, and the LatLonModel inside can itself
     * hold null coordinates.
     */
    private LatLonModel LastLocation;
    private String LastLocationAddress;
    private String LastReported;
    private String LastSpeed;
    /**
     * Lat and Lon are primitives kept apart from LastLocation; they read 0.0 until set, and no
     * setter keeps them in step with it.
     */
    private double Lat;
    private double Lon;
    private String MostCurrentAlert;
    private String StartDate;
    private LatLonModel StartLocation;
    private String StartLocationAddress;
    private String Temperature;
    private String TriggerName;

    public String getAlertDetails() {
        return AlertDetails;
    }

    public int getBatteryLevel() {
        return BatteryLevel;
    }

    /**
     * Returns the float as stored, which is a whole number when it came through setBatteryVoltage.
     */
    public float getBatteryVoltage() {
        return BatteryVoltage;
    }

    public String getDateOfTheAlert() {
        return DateOfTheAlert;
    }

    /**
     * The cast drops any fraction toward zero, e.g. 359.7f returns 359; values set through
     * setDirection are already whole.
     */
    public int getDirection() {
        return (int) Direction;
    }

    public String getDirectionString() {
        return DirectionString;
    }

    public String getDistance() {
        return Distance;
    }

    public String getDriverCellPhone() {
        return DriverCellPhone;
    }

    public String getDriverImage() {
        return DriverImage;
    }

    public String getDriverLicense() {
        return DriverLicense;
    }

    public String getDriverName() {
        return DriverName;
    }

    public String getDriverPhoneNumber() {
        return DriverPhoneNumber;
    }

    public String getDuration() {
        return Duration;
    }

    public String getEndDate() {
        return EndDate;
    }

    public int getGeofenceID() {
        return GeofenceID;
    }

    public String getIMEI() {
        return IMEI;
    }

    public String getIgnitionStatus() {
        return IgnitionStatus;
    }

    public String getItemDescription() {
        return ItemDescription;
    }

    public String getItemName() {
        return ItemName;
    }

    public String getLastActivity() {
        return LastActivity;
    }

    /**
     * Returns the stored object itself, so edits to it change this model's last location too.
     */
    public LatLonModel getLastLocation() {
        return LastLocation;
    }

    public String getLastLocationAddress() {
        return LastLocationAddress;
    }

    public String getLastReported() {
        return LastReported;


    }

    public String getLastSpeed() {
        return LastSpeed;
    }

    /**
     * Returns 0.0 both when never set and for a real latitude of zero, so the value alone cannot
     * tell these apart.
     */
    public double getLat() {
        return Lat;
    }

    public double getLon() {
        return Lon;
    }

    public String getMostCurrentAlert() {
        return MostCurrentAlert;
    }

    public String getStartDate() {
        return StartDate;
    }

    public LatLonModel getStartLocation() {
        return StartLocation;
    }

    public String getStartLocationAddress() {
        return StartLocationAddress;
    }

    public String getTemperature() {
        return Temperature;
    }

    public String getTriggerName() {
        return TriggerName;
    }

    public void setAlertDetails(String alertDetails) {
        AlertDetails = alertDetails;
    }

    public void setBatteryLevel(int batteryLevel) {
        BatteryLevel = batteryLevel;
    }

    /**
     * The int widens to float, e.g. 12 stores 12.0f, so a fractional voltage cannot be written
     * through this setter.
     */
    public void setBatteryVoltage(int batteryVoltage) {
        BatteryVoltage = batteryVoltage;
    }

    public void setDateOfTheAlert(String dateOfTheAlert) {
        DateOfTheAlert = dateOfTheAlert;
    }

    /**
     * Whole degrees only: 270 stores 270.0f and getDirection returns 270.
     */
    public void setDirection(int direction) {
        Direction = direction;
    }

    public void setDirectionString(String directionString) {
        DirectionString = directionString;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public void setDriverCellPhone(String driverCellPhone) {
        DriverCellPhone = driverCellPhone;
    }

    public void setDriverImage(String driverImage) {
        DriverImage = driverImage;
    }

    public void setDriverLicense(String driverLicense) {
        DriverLicense = driverLicense;
    }

    public void setDriverName(String driverName) {
        DriverName = driverName;
    }

    public void setDriverPhoneNumber(String driverPhoneNumber) {
        DriverPhoneNumber = driverPhoneNumber;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public void setGeofenceID(int geofenceID) {
        GeofenceID = geofenceID;
    }

    public void setIMEI(String imei) {
        IMEI = imei;
    }

    public void setIgnitionStatus(String ignitionStatus) {
        IgnitionStatus = ignitionStatus;
    }

    public void setItemDescription(String itemDescription) {
        ItemDescription = itemDescription;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public void setLastActivity(String lastActivity) {
        LastActivity = lastActivity;
    }

    /**
     * Keeps the passed reference without copying it, and leaves Lat and Lon unchanged.
     */
    public void setLastLocation(LatLonModel lastLocation) {
        LastLocation = lastLocation;
    }

    public void setLastLocationAddress(String lastLocationAddress) {
        LastLocationAddress = lastLocationAddress;
    }

    public void setLastReported(String lastReported) {
        LastReported = lastReported;
    }

    public void setLastSpeed(String lastSpeed) {
        LastSpeed = lastSpeed;
    }

    /**
     * Updates only this primitive; LastLocation and StartLocation are left as they are.
     */
    public void setLat(double lat) {
        Lat = lat;
    }

    public void setLon(double lon) {
        Lon = lon;
    }

    public void setMostCurrentAlert(String mostCurrentAlert) {
        MostCurrentAlert = mostCurrentAlert;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    /**
     * Like setLastLocation, stores the reference as given; null clears it.
     */
    public void setStartLocation(LatLonModel startLocation) {
        StartLocation = startLocation;
    }

    public void setStartLocationAddress(String startLocationAddress) {
        StartLocationAddress = startLocationAddress;
    }

    /**
     * Stored as text, so no unit or numeric range is checked.
     */
    public void setTemperature(String temperature) {
        Temperature = temperature;
    }

    /**
     * Overwrites any earlier trigger name; null is accepted.
     */
    public void setTriggerName(String triggerName) {
        TriggerName = triggerName;
    }

}
