/*
 * Builds a live-tracking snapshot from a JSON message that comes in one of two shapes. When "data"
 * is an object with a "current" block, the location, state and telemetry readings are copied into
 * fields. Otherwise "data" is read as a JSON string holding an id and a "sensors" object, which
 * Gson turns into a Sensor. Fields that the matched shape does not supply keep their defaults:
 * null, 0, or an empty id.
 */
package com.alvirix.apps.android.model;

import android.util.Log;

import com.google.gson.Gson;
import com.alvirix.apps.android.model.sensor.Sensor;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveTrack {

    private String state;
    private String tracked_at;
    private Double latitude;
    private Double longitude;
    private long gsm;
    private long ignition;
    private long satellites;
    private long speed;
    private long voltage;
    private String imei;
    private Sensor sensor;
    private String id = "";

    public LiveTrack(JSONObject liveObj){
        try{

            JSONObject liveData;
            try{
                // getJSONObject throws when "data" is missing or not an object, which sends
                // control to the string-payload branch.
                liveData = liveObj.getJSONObject("data");
                // imei is assigned before "current" is read. If "current" is absent, the imei is
                // kept while the other branch runs.
                imei = liveData.optString("imei");
                JSONObject current = liveData.getJSONObject("current");
                if(current!=null){
                    state = current.optString("state");
                    // optDouble yields NaN for a missing or non-numeric key, and optLong yields 0,
                    // so absent readings do not throw.
                    latitude = current.optDouble("latitude");
                    longitude = current.optDouble("longitude");
                    tracked_at = current.optString("tracked_at");
                    voltage = current.optLong("voltage");
                    speed = current.optLong("speed");
                    gsm = current.optLong("gsm");
                    satellites = current.optLong("satellites");
                    ignition = current.optLong("ignition");
                }
            }catch (Exception e){
                // "data" is not an object with "current"; parse it as a string holding the sensor payload
                String data = liveObj.getString("data");

                liveData = new JSONObject(data);

                Gson gson = new Gson();

                // A missing id throws JSONException to the outer handler, and id stays "".
                // Appending "" turns an id of 42 into "42".
                id = liveData.getInt("id") + "";

                // Gson's parse errors are unchecked rather than JSONException, so they are not
                // caught by this constructor's handlers.
                sensor = gson.fromJson(liveData.getJSONObject("sensors").toString(), Sensor.class);
            }

            Log.d("Live Track",liveData.toString());

        }catch (JSONException e){
            // The object is still created, holding whatever fields were set before the error.
            e.printStackTrace();
            Log.d("Live Track","Error parsing JSON object");
        }
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTrackedAt() {
        return tracked_at;
    }

    public void setTrackedAt(String tracked_at) {
        this.tracked_at = tracked_at;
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

    public long getGsm() {
        return gsm;
    }

    public void setGsm(long gsm) {
        this.gsm = gsm;
    }

    public long getIgnition() {
        return ignition;
    }

    public void setIgnition(long ignition) {
        this.ignition = ignition;
    }

    public long getSatellites() {
        return satellites;
    }

    public void setSatellites(long satellites) {
        this.satellites = satellites;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public long getVoltage() {
        return voltage;
    }

    public void setVoltage(long voltage) {
        this.voltage = voltage;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public Sensor getSensor() {
        return sensor;
    }

    public String getId() {
        return id;
    }
}
