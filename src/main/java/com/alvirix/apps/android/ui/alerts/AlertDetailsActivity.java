/*
 * Shows one stored alert: its plate, time, date, location text and avatar, plus a map placed where
 * the alert happened. getData must run first, because the toolbar title, the views filled in
 * initUI and the map position all read the fields it copies from the stored alert whose key
 * arrives in the intent. When that alert has no coordinates, the map reads the notification's ping
 * once from the Firebase Realtime Database and moves there. It then resolves an address for the
 * ping and writes the coordinates and address back into the stored alert list.
 */
package com.alvirix.apps.android.ui.alerts;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.AddressResolver;
import com.alvirix.apps.android.database.Data;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.Alerts;
import com.alvirix.apps.android.model.Ping;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.utilities.Constant;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class AlertDetailsActivity extends BaseActivity {
  private String key, id, user_id, title, time, date, plate, avatar, type, location;
  private Double latitude, longitude;
  private TextView tvMessage, tvPlate, tvLocation, tvDate;
  private ImageView ivAvatar;
  private GoogleMap map;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_alert_details);
    getData();
    // If no stored alert matched the key, title is still null and the toolbar reads "null Alerts".
    initToolbar(title + " Alerts");
    navigationToolbar();
    Utils.analytics(this, "view_Activity_Detail");
    initUI();
    setGoogleMap();
  }

  private void getData() {
    FirebaseAuth mAuth = FirebaseAuth.getInstance();
    FirebaseUser firebaseUser = mAuth.getCurrentUser();
    key = getIntent().getStringExtra("alerts_key");
    id = getIntent().getStringExtra("vehicles_id");
    user_id = firebaseUser.getUid();
    List<Alerts> alerts = Data.restoreAlerts(this);
    if (alerts != null) {
      // The loop does not stop at the first match, so when keys repeat, the last matching alert's
      // values are kept.
      for (Alerts alert : alerts) {
        if (alert.getKey().equals(key)) {
          title = alert.getTitle();
          time = alert.getTime();
          date = alert.getDate();
          plate = alert.getPlate();
          avatar = alert.getAvatar();
          type = alert.getType();
          location = alert.getLocation();
          latitude = alert.getLatitude();
          longitude = alert.getLongitude();
        }
      }
    }
  }

  private void initUI() {
    tvMessage = findViewById(R.id.tv_message);
    tvPlate = findViewById(R.id.tv_plate);
    tvLocation = findViewById(R.id.tv_location);
    tvDate = findViewById(R.id.tv_date);
    ivAvatar = findViewById(R.id.iv_avatar);
    // The message view is shown only for trip-start alerts, and a null type leaves its layout
    // visibility unchanged.
    if (type != null) {
      if (type.equals("trip-start")) {
        tvMessage.setVisibility(View.VISIBLE);
      } else {
        tvMessage.setVisibility(View.GONE);
      }
    }
    tvPlate.setText(plate);
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    if (date != null) {
      // With a date, the text is the time, a comma, then the date as a two-digit day, full month
      // name and four-digit year. Without a date, only the time is shown.
      tvDate.setText(time + ", " + simpleDateFormat.format(DateFormatter.stringToDate(date, null)));
    } else tvDate.setText(time);
    // A marker image saved for this vehicle id under MARKER_PATH takes priority over the alert's
    // avatar URL, and both show default_avatar while loading.
    File markerFile = new File(Constant.MARKER_PATH + id + ".jpg");
    if (markerFile.exists())
      Picasso.get().load(markerFile).placeholder(R.drawable.default_avatar).into(ivAvatar);
    else
      Picasso.get().load(avatar).placeholder(R.drawable.default_avatar).into(ivAvatar);
    if (location != null) tvLocation.setText(location);
  }

  private void setGoogleMap() {
    super.initGoogleMap();
    mapFragment.getMapAsync(googleMap -> {
      map = googleMap;
      setMapStyle(map);
      // The camera first goes to a fixed default position. It then moves to the alert's stored
      // coordinates, or stays there until the Firebase ping arrives.
      setMapView(3.1619086, 101.6178434);
      if(latitude != null && longitude != null) {
        setMapView(latitude, longitude);
      } else {
        searchFirebase();
      }
    });
  }

  private void searchFirebase() {
    // The root child is dev when the stored app_mode equals one fixed API base and production
    // otherwise. Below it the path runs users, the uid, notifications, the alert key, then ping.
    FirebaseDatabase.getInstance().getReference().child("https://carbon.api.alvirix.com/".equals(Storage.restoreString(this, "app_mode", null)) ? "dev" : "production").child("users").child(user_id).child("notifications").child(key).child("ping").addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        Ping ping = dataSnapshot.getValue(Ping.class);
        // A notification without a ping node leaves the map at the default position.
        if (ping == null) return;
        setMapView(ping.getLatitude(), ping.getLongitude());
        getAddress(ping.getLatitude(), ping.getLongitude());
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
        // Do nothing
      }
    });
  }

  private void setMapView(Double latitude, Double longitude) {
    // Clearing first removes any marker from an earlier call, so at most one marker is shown.
    map.clear();
    LatLng latLng = new LatLng(latitude, longitude);
    CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17).build();
    // A marker is added only when latitude and longitude both differ from the default values, so
    // the initial default view shows no marker.
    if (latitude != 3.1619086 && longitude != 101.6178434)
      map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.splash_marker)));
    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
  }

  private void getAddress(Double latitude, Double longitude) {
    AddressResolver.resolve(latitude, longitude, this, (String address) -> {
      tvLocation.setText(address);
      updateStorage(latitude, longitude, address);
    });
  }

  private void updateStorage(Double latitude, Double longitude, String location) {
    // The list is read again from storage instead of reusing what getData loaded. It is written
    // back to notification_list once the alert with this key has its new coordinates and address.
    List<Alerts> alertList = Data.restoreAlerts(this);
    if (alertList != null) {
      for (Alerts alert : alertList) {
        if (alert.getKey().equals(key)) {
          alert.setLatitude(latitude);
          alert.setLongitude(longitude);
          alert.setLocation(location);
          Storage.storeList(this, alertList, "notification_list", null);
        }
      }
    }
  }
}
