/*
 * Carries one vehicle between the server's JSON, the local table and the screens, with Gson
 * filling the fields by reflection from keys named either by @SerializedName or, without it, by
 * the field name itself. Nested objects such as the current position, insured data, sensors and
 * live status are read as their own types and stay null when their key is missing. Every field is
 * a reference type with a plain getter and setter that do no checks, so any field may be null
 * unless the code that filled it set it.
 */
package com.alvirix.apps.android.model;

import com.google.gson.annotations.SerializedName;
import com.alvirix.apps.android.model.insurance.Insured;
import com.alvirix.apps.android.model.sensor.Sensor;

import java.util.List;

/**
 * One vehicle as the vehicles endpoint sends it and as the vehicles table keeps it. travel and
 * address are filled by the app, not by the server.
 */
public class Device extends BaseModel {

    private String id;

    /**
     * The annotation value, not the field name, must match the server's key; renaming userId alone
     * keeps the mapping working.
     */
    @SerializedName("user_id")
    private String userId;

    private String description;

    /**
     * The server key is license_plate; Subscription maps the same key to its own vehicleNumber
     * field.
     */
    @SerializedName("license_plate")
    private String vehicleNumber;

    private String manufacturer;

    private String model;

    private String imei;

    private String mode;

    private String avatar;

    private String marker;

    /**
     * Held as text, so a caller that needs the speed as a number has to parse it and handle a
     * null.
     */
    @SerializedName("today_max_speed")
    private String todayMaxSpeed;

    private String odometer;

    @SerializedName("ends_at")
    private String endsAt;

    private String timezone;

    /**
     * No annotation, so Gson would also fill address from an "address" key; the four-argument
     * constructor reuses it for made-up rows.
     */
    private String address;

    private String travel;

    @SerializedName("earliest_date")
    private String earliestDate;

    /**
     * Boxed, so a vehicle without a fuel reading keeps null.
     */
    @SerializedName("fuel")
    private Float fuelPercentage;

    private Position current;

    private Insured insured;

    private Sensor sensors;

    private List<Integer> fleets;

    @SerializedName("livestatus")
    private LiveStatus liveStatus;

    private List<String> features;

    /**
     * Gson creates instances through this constructor and then sets the fields directly, so the
     * setters never run during parsing.
     */
    public Device() {
    }

    /**
     * Builds a made-up row such as the "All" entry of the vehicle pickers, whose address holds the
     * vehicle count.
     */
    public Device(String id, String vehicleNumber, String address, Position current) {
        // Every other field, including fuel, sensors and live status, stays null in such a row.
        this.id = id;
        this.vehicleNumber = vehicleNumber;
        this.address = address;
        this.current = current;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public String getTodayMaxSpeed() {
        return todayMaxSpeed;
    }

    public void setTodayMaxSpeed(String todayMaxSpeed) {
        this.todayMaxSpeed = todayMaxSpeed;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getEndsAt() {
        return endsAt;
    }

    public void setEndsAt(String endsAt) {
        this.endsAt = endsAt;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTravel() {
        return travel;
    }

    public void setTravel(String travel) {
        this.travel = travel;
    }

    public String getEarliestDate() {
        return earliestDate;
    }

    public void setEarliestDate(String earliestDate) {
        this.earliestDate = earliestDate;
    }

    public Float getFuelPercentage() {
        return fuelPercentage;
    }

    /**
     * Takes a primitive and autoboxes it, so once set the percentage cannot be put back to null
     * through this setter, and getFuelPercentage callers still need a null check for vehicles
     * never given a reading.
     */
    public void setFuelPercentage(float fuelPercentage) {
        this.fuelPercentage = fuelPercentage;
    }

    public Position getCurrent() {
        return current;
    }

    public void setCurrent(Position current) {
        this.current = current;
    }

    public Insured getInsured() {
        return insured;
    }

    public void setInsured(Insured insured) {
        this.insured = insured;
    }

    public Sensor getSensors() {
        return sensors;
    }

    public void setSensors(Sensor sensors) {
        this.sensors = sensors;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this Device.
     */
    public List<Integer> getFleets() {
        return fleets;
    }

    public void setFleets(List<Integer> fleets) {
        this.fleets = fleets;
    }

    public LiveStatus getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(LiveStatus liveStatus) {
        this.liveStatus = liveStatus;
    }

    public List<String> getFeatures() {
        return features;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }
}
