/*
 * Holds a registration: sign-up fields read from a flat JSON object, plus an activation value and
 * nested user and vehicle parts that can be passed between Android components as a Parcel. Only
 * activation, user and vehicle go through a Parcel. fullName, email, phoneMobile and password are
 * set only by the JSON constructor, and that constructor never sets user or vehicle.
 */
package com.alvirix.apps.android.model.registration;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Registration implements Parcelable {

    public String fullName;
    public String email;
    public String phoneMobile;
    public String password;
    public String activation;
    private UserRegistration user;
    private VehicleRegistration vehicle;


    public String getActivation() {
        return activation;
    }

    public void setActivation(String activation) {
        this.activation = activation;
    }

    public UserRegistration getUser() {
        return user;
    }

    public void setUser(UserRegistration user) {
        this.user = user;
    }

    public VehicleRegistration getVehicle() {
        return vehicle;
    }

    public void setVehicle(VehicleRegistration vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Reads in the same order writeToParcel writes: activation, then user, then vehicle. Changing
     * either side alone shifts every later value.
     */
    public Registration(Parcel in) {
        activation =  in.readString();
        user = in.readParcelable(UserRegistration.class.getClassLoader());
        vehicle = in.readParcelable(VehicleRegistration.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activation);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(vehicle, flags);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Registration createFromParcel(Parcel in) {
            return new Registration(in);
        }

        @Override
        public Registration[] newArray(int size) {
            return new Registration[size];
        }
    };

    public Registration() {

    }

    public Registration(JSONObject json) {


        // The keys are literal dotted names such as user.fullname, not nested objects. optString
        // gives an empty string for a missing key, and every square bracket is removed wherever it
        // sits, so [abc] becomes abc.
        fullName = json.optString("user.fullname").replace("[", "").replace("]", "");
        email = json.optString("user.email").replace("[", "").replace("]", "");
        phoneMobile = json.optString("user.phone_mobile").replace("[", "").replace("]", "");
        password = json.optString("user.password").replace("[", "").replace("]", "");
        activation = json.optString("activation").replace("[", "").replace("]", "");

    }
}
