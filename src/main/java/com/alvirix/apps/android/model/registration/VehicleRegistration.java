/*
 * Describes a vehicle for registration. Gson maps its JSON fields, using snake_case names for
 * three of them, and the object can travel between Android components as a Parcel. The
 * constructors, the parcel reader and writer, and CREATOR all work on the same five string fields.
 */
package com.alvirix.apps.android.model.registration;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VehicleRegistration implements Parcelable {

  /**
   * license_plate, insured_by and insured_expiry need explicit names because they differ from the
   * field names; manufacturer and model match their JSON keys as they stand.
   */
  @SerializedName("license_plate")
  private String licensePlate;

  private String manufacturer;

  private String model;

  @SerializedName("insured_by")
  private String insuredBy;

  @SerializedName("insured_expiry")
  private String insuredExpiry;

  public VehicleRegistration() {}

  public String getLicensePlate() {
    return licensePlate;
  }

  public void setLicensePlate(String licensePlate) {
    this.licensePlate = licensePlate;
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

  public String getInsuredBy() {
    return insuredBy;
  }

  public void setInsuredBy(String insuredBy) {
    this.insuredBy = insuredBy;
  }

  public String getInsuredExpiry() {
    return insuredExpiry;
  }

  public void setInsuredExpiry(String insuredExpiry) {
    this.insuredExpiry = insuredExpiry;
  }

  /**
   * Must read the five strings in exactly the order writeToParcel writes them, because a Parcel
   * stores values by position, not by name.
   */
  protected VehicleRegistration(Parcel in) {
    licensePlate = in.readString();
    manufacturer = in.readString();
    model = in.readString();
    insuredBy = in.readString();
    insuredExpiry = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(licensePlate);
    dest.writeString(manufacturer);
    dest.writeString(model);
    dest.writeString(insuredBy);
    dest.writeString(insuredExpiry);
  }

  /**
   * Android looks up this static CREATOR field by name when it reads the object back, which is why
   * nothing in the code refers to it.
   */
  @SuppressWarnings("unused")
  public static final Parcelable.Creator<VehicleRegistration> CREATOR = new Parcelable.Creator<VehicleRegistration>() {
    @Override
    public VehicleRegistration createFromParcel(Parcel in) {
      return new VehicleRegistration(in);
    }

    @Override
    public VehicleRegistration[] newArray(int size) {
      return new VehicleRegistration[size];
    }
  };
}
