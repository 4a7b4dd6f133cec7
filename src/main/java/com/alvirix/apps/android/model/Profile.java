/*
 * Serves two uses: Gson fills it from the profile JSON through the field names or the
 * @SerializedName keys, and the JSONObject constructor reuses the same fields to hold per-field
 * validation messages. In the second use only six fields are filled and they hold message text
 * rather than user data. The getters and setters store and return values with no checks.
 */
package com.alvirix.apps.android.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.util.List;

/**
 * The signed-in user as the profile endpoint sends it and as the profile table keeps it.
 */
public class Profile extends BaseModel {

    private String id;

    private String email;

    private String address;

    private String postcode;

    private String state;

    private String country;

    private String gender;

    /**
     * The server splits the phone into phone_home, phone_mobile and phone_country_code; each maps
     * to its own field.
     */
    @SerializedName("phone_home")
    private String phoneHome;

    @SerializedName("phone_mobile")
    private String phoneMobile;

    @SerializedName("fullname")
    private String fullName;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("phone_country_code")
    private String phoneCountryCode;

    /**
     * The JSON key is birthday; the value is kept as the server's text, not as a date.
     */
    @SerializedName("birthday")
    private String birthDate;

    /**
     * Avatar and fleets are nested JSON read as their own types; either stays null when its key is
     * absent.
     */
    private Avatar avatar;

    private List<Fleet> fleets;

    /**
     * Gson uses this constructor and then sets the fields by reflection.
     */
    public Profile() {
    }

    /**
     * Reads a validation error body keyed by the request's field names, in the same way as
     * Registration(JSONObject): optString gives "" for a missing key, and '[' and ']' are
     * stripped, so every field read here is non-null.
     */
    public Profile(JSONObject json) {
        // Only these six keys are read; id, email, gender and the rest stay null. Example:
        // {"fullname":"[Name is required]"} gives fullName "Name is required" and phoneMobile ""
        // since that key is missing.
        fullName = error(json, "fullname");
        phoneMobile = error(json, "phone_mobile");
        address = error(json, "address");
        country = error(json, "country");
        state = error(json, "state");
        postcode = error(json, "postcode");
    }

    /**
     * Removes every '[' and ']' anywhere in the text, not only at the ends, so a message that
     * itself contains brackets loses them too.
     */
    private static String error(JSONObject json, String key) {
        return json.optString(key).replace("[", "").replace("]", "");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhoneHome() {
        return phoneHome;
    }

    public void setPhoneHome(String phoneHome) {
        this.phoneHome = phoneHome;
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    public void setPhoneMobile(String phoneMobile) {
        this.phoneMobile = phoneMobile;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public List<Fleet> getFleets() {
        return fleets;
    }

    public void setFleets(List<Fleet> fleets) {
        this.fleets = fleets;
    }
}
