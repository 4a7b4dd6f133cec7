/*
 * Request body built through setters: device id, email, IC number, license plate, postcode and
 * add-on choices. Three fields use snake_case JSON keys. Gson leaves out null fields by default,
 * so anything never set is not sent.
 */
package com.alvirix.apps.android.model.insurance;

import com.google.gson.annotations.SerializedName;

public class InsuranceRequest {

    @SerializedName("device_id")
    private String deviceId;

    private String email;

    @SerializedName("ic_no")
    private String icNo;

    @SerializedName("license_plate")
    private String licensePlateNo;

    private String postcode;

    private AddOnsRequest addons;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIcNo(String icNo) {
        this.icNo = icNo;
    }

    /**
     * Stores into licensePlateNo, which is sent under the license_plate key.
     */
    public void setLicensePlate(String licensePlate) {
        this.licensePlateNo = licensePlate;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public AddOnsRequest getAddons() {
        return addons;
    }

    public void setAddons(AddOnsRequest addons) {
        this.addons = addons;
    }
}
