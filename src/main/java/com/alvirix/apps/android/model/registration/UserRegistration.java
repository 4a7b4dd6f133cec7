package com.alvirix.apps.android.model.registration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user part of a Registration. It carries no fields of its own, so nothing is parcelled.
 */
public class UserRegistration implements Parcelable {

    protected UserRegistration(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<UserRegistration> CREATOR = new Parcelable.Creator<UserRegistration>() {
        @Override
        public UserRegistration createFromParcel(Parcel in) {
            return new UserRegistration(in);
        }

        @Override
        public UserRegistration[] newArray(int size) {
            return new UserRegistration[size];
        }
    };
}
