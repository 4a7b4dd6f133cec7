package com.alvirix.apps.android.model;

/**
 * One alert shown in the alerts list and kept under "notification_list". id is the vehicle id,
 * key the notification's database key, timestamp its raw time; date and time are that time
 * formatted for the section headers and the row. location and the coordinates stay null until the
 * details screen resolves them.
 */
public class Alerts {

    private String alerts;

    private String date;

    private String time;

    private String key;

    private String title;

    private String plate;

    private String type;

    private String id;

    private String location;

    private String avatar;

    private String timestamp;

    private Double latitude;

    private Double longitude;

    public Alerts(String alerts, String date, String time, String key, String title, String plate, String type,
                  String id, String location, String avatar, String timestamp, Double latitude, Double longitude) {
        this.alerts = alerts;
        this.date = date;
        this.time = time;
        this.key = key;
        this.title = title;
        this.plate = plate;
        this.type = type;
        this.id = id;
        this.location = location;
        this.avatar = avatar;
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAlerts() {
        return alerts;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getPlate() {
        return plate;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
