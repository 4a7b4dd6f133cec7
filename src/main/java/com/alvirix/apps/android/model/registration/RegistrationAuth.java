/*
 * Plain holder that pairs an activation value with a vehicle registration; it has only getters and
 * setters, with no parcel or JSON handling.
 */
package com.alvirix.apps.android.model.registration;

public class RegistrationAuth {

  private String activation;
  private VehicleRegistration vehicle;

  public String getActivation () {
    return this.activation;
  }

  public VehicleRegistration getVehicle () {
    return this.vehicle;
  }

  public void setActivation(String activation) {
    this.activation = activation;
  }

  public void setVehicle(VehicleRegistration vehicle) {
    this.vehicle = vehicle;
  }
}
