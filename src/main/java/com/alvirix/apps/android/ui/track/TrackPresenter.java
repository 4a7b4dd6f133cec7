/*
 * Drives a live vehicle-tracking map screen: a Fragment whose public view fields and GoogleMap are
 * assigned by the hosting code, then used here to draw vehicle markers, route polylines, toolbar
 * text and status banners. Vehicle records come from VehicleDataSource, and new positions arrive
 * either from getVehicleLocation polling the location endpoint or from onReceivePing. Both paths
 * go through checkRoute or updateMarker, then updateSummaryStatus and updateLastUpdateText. These
 * calls share state in currentId, currentLat/currentLng, currentTrackedAt and points; checkRoute
 * reads points.size(), so drawOneMarker or updateMarker with keepPoint false must have created the
 * list first. Side requests fetch today's summary, the live share, the subscription list and
 * insurance expiry to switch banners on or off.
 */
package com.alvirix.apps.android.ui.track;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.AddressResolver;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.api.repositories.SubscriptionRepository;
import com.alvirix.apps.android.api.repositories.SummaryRepository;
import com.alvirix.apps.android.api.services.SharingService;
import com.alvirix.apps.android.api.services.VehicleService;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Error;
import com.alvirix.apps.android.model.LocationResponse;
import com.alvirix.apps.android.model.Position;
import com.alvirix.apps.android.model.ShareResponse;
import com.alvirix.apps.android.model.Summary;
import com.alvirix.apps.android.model.subscription.Subscription;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.utilities.Constant;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.DownloadImage;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.alvirix.apps.android.utilities.Utils;
import com.alvirix.apps.android.utilities.logger.Logger;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds its views and tracking state as public fields, so they must be assigned before any method
 * here runs; this class itself only creates handler and updates the tracking fields.
 */
public class TrackPresenter extends Fragment {

    private static final String TAG = TrackPresenter.class.getSimpleName();

    public TextView tvLastUpdate;
    public FrameLayout lSubscription;
    public FrameLayout lInsurance;
    public Button btnRetry;
    public GoogleMap map;
    public MarkerOptions mapMarker;
    public LinearLayout vehicleInfo;
    public LinearLayout topGradient, bottomGradient, bgGradient, bgGradientToolbar;
    public Button btnProfile;
    public TextView tvTitle, tvSubtitle, tvStatus, tvCurrentSpeed, tvDistance, tvDuration, tvMaxSpeed;
    public ImageView ivAvatar, ivImmobilizer;
    public FrameLayout view;
    public FrameLayout viewExpiration;
    public FrameLayout viewConnection;
    public TextView tvExpire;
    public Button btnShare;
    public ImageView btnInsuranceClose;
    /**
     * Vertices of the route polyline for the selected vehicle. drawOneMarker and updateMarker with
     * keepPoint false replace it with a new list, and each accepted fix is appended.
     */
    public ArrayList<LatLng> points;
    /**
     * Last known position of the selected vehicle. getVehicleLocation compares each incoming fix
     * with these values to decide whether the vehicle moved.
     */
    public Double currentLat;
    public Double currentLng;
    /**
     * Selected vehicle id, or the literal "All" for the overview of every vehicle; drawMarker and
     * getLiveShare branch on that value.
     */
    public String currentId;
    /**
     * Timestamp of the last applied fix, set by updateLastUpdateText; checkRoute measures the time
     * gap to the next fix from it.
     */
    public String currentTrackedAt;
    /**
     * Compared as an exact string in getLiveShare to choose which share page base is stored.
     */
    public String currentMode;
    public String currentVehicle;
    /**
     * Bound to the looper of the thread that created the fragment and runs updateTask.
     * updateLastUpdateText and getVehicleLocation remove the pending task before they schedule or
     * fetch.
     */
    public Handler handler = new Handler();
    public Runnable updateTask;
    /**
     * While true, getSubscription ignores server results, so a late response leaves the banner
     * untouched.
     */
    public boolean isPaused;
    public MainActivity activity;
    public boolean isDestroyed;
    public String currentImei;
    public TextView tvSubscription;

    /**
     * Fills the toolbar with the title, and the subtitle comes from addr or, when addr is null,
     * from AddressResolver; that callback sets the text later. An id of "All" hides the avatar and
     * uses the toolbar gradient. Any other id loads an avatar, preferring a local file named after
     * the id and falling back to the marker URL of the matching device.
     */
    public void setToolbarItems(String number, String addr, String id, Double lat, Double lng) {

        tvTitle.setText(number);
        if (addr != null) {
            tvSubtitle.setText(addr);
        } else {
            // If the resolve call itself throws, the subtitle is blanked to a single space so the
            // previous vehicle's address does not remain.
            try {
                AddressResolver.resolve(lat, lng, activity, address -> {
                    // Errors while setting the text from the callback are printed and otherwise
                    // ignored.
                    try {
                        tvSubtitle.setText(address);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                tvSubtitle.setText(" ");
            }
        }

        if (id.equals("All")) {
            ivAvatar.setVisibility(View.GONE);
            bgGradient.setVisibility(View.GONE);
            bgGradientToolbar.setVisibility(View.VISIBLE);
        } else {
            ivAvatar.setVisibility(View.VISIBLE);
            bgGradient.setVisibility(View.VISIBLE);
            bgGradientToolbar.setVisibility(View.GONE);
            // A local image named id.jpg under Constant.MARKER_PATH is used first, so no network
            // load is needed when it exists.
            File file = new File(Constant.MARKER_PATH + id + ".jpg");
            if (file.exists()) {
                Picasso.get()
                        .load(file)
                        .placeholder(R.drawable.default_avatar)
                        .into(ivAvatar);
            } else {
                List<Device> vehicles = VehicleDataSource.getVehicleList();
                if (vehicles != null) {
                    // Each device with a matching id starts a Picasso load into the same
                    // ImageView; Picasso keeps only the latest request for a target.
                    for (Device device : vehicles) {
                        if (device.getId().equals(id)) {
                            String imgUrl = device.getMarker();
                            Picasso.get()
                                    .load(imgUrl)
                                    .placeholder(R.drawable.default_avatar)
                                    .into(ivAvatar);
                        }
                    }
                }
            }
        }

    }

    @SuppressLint("StaticFieldLeak")
    public void getAddress(List<Device> devices) {
        for (Device device : devices) {
            new DownloadImage().execute(device.getMarker(), device.getId());
            if (device.getId().equals(currentId)) {
                if (device.getCurrent() != null) {
                    Double lat = device.getCurrent().getLatitude();
                    Double lng = device.getCurrent().getLongitude();
                    if (lat != null && lng != null) {
                        AddressResolver.resolve(lat, lng, activity, address -> {
                            try {
                                tvSubtitle.setText(address);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Chooses what to draw from currentId. A specific id draws that one vehicle, "All" draws every
     * vehicle 700 ms later, and no selection draws the first stored vehicle. A missing or empty
     * list draws nothing in that last case.
     */
    public void drawMarker() {

        if (currentId != null) {
            if (!currentId.equals("All")) {
                drawOneMarker(currentId, null);
            } else {
                // Posted on a new Handler on this thread's looper, so the overview is drawn 700 ms
                // later instead of at once.
                new Handler().postDelayed(() -> drawAllMarker(), 700);
            }
        } else {
            List<Device> vehicles = VehicleDataSource.getVehicleList();
            if (vehicles != null) {
                if (vehicles.size() > 0) {
                    drawOneMarker(vehicles.get(0).getId(), null);
                }
            }
        }
    }

    /**
     * Overview mode from the stored vehicle list. It hides the per-vehicle controls, drops a
     * marker for each device that has a current latitude, and frames the camera. A single vehicle
     * is drawn with zoom true, which clears the map and centers on it. With several vehicles,
     * markers are added without clearing and the camera fits their bounds.
     */
    public void drawAllMarker() {

        vehicleInfo.setVisibility(View.GONE);
        viewExpiration.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
        btnProfile.setVisibility(View.GONE);
        topGradient.setVisibility(View.GONE);
        ivImmobilizer.setVisibility(View.GONE);

        List<Device> vehicles = VehicleDataSource.getVehicleList();
        if (vehicles != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            List<LatLng> latLng = new ArrayList<>();
            for (Device device : vehicles) {
                Double lat = device.getCurrent() != null ? device.getCurrent().getLatitude() : null;
                Double lng = device.getCurrent() != null ? device.getCurrent().getLongitude() : null;
                // Devices without a current position are skipped and never count toward the
                // bounds.
                if (lat != null) {
                    LatLng pos = new LatLng(lat, lng);

                    // A lone vehicle is not added to latLng, so the camera block below finds
                    // latLng empty and leaves the view where marker put it, at zoom 15.
                    if (vehicles.size() == 1) {
                        marker(pos, device.getVehicleNumber(), device.getId(), true);
                    } else {
                        marker(pos, device.getVehicleNumber(), device.getId(), false);
                        builder.include(pos);
                        latLng.add(pos);
                    }
                }
            }

            // Bounds need at least two collected points. With three vehicles of which two have
            // positions, the camera fits those two with 130 px padding. With only one located, the
            // else branch centers on it at zoom 15.
            if (vehicles.size() > 1 && latLng.size() > 1) {
                LatLngBounds bounds = builder.build();
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 130));
            } else {
                if (!latLng.isEmpty() && latLng.get(0) != null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder().
                            target(latLng.get(0)).
                            zoom(15).
                            build();

                    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }

            // Passing "All" as the id makes setToolbarItems hide the avatar. The count in the
            // subtitle includes vehicles that have no position.
            setToolbarItems("All Vehicles", String.valueOf(vehicles.size()) + " vehicles", "All", null, null);
        }
        tvLastUpdate.setVisibility(View.GONE);
        tvStatus.setVisibility(View.GONE);
    }

    /**
     * Same overview for a supplied list, except that no marker call clears the map, even for a
     * single vehicle. A null or empty list hides the per-vehicle views but leaves the toolbar and
     * camera unchanged.
     */
    public void drawAllMarker(List<Device> vehicles) {

        vehicleInfo.setVisibility(View.GONE);
        viewExpiration.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
        btnProfile.setVisibility(View.GONE);
        topGradient.setVisibility(View.GONE);
        ivImmobilizer.setVisibility(View.GONE);

        if (vehicles != null) {
            if (vehicles.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                List<LatLng> latLng = new ArrayList<>();
                for (Device device : vehicles) {
                    Double lat = device.getCurrent() != null ? device.getCurrent().getLatitude() : null;
                    Double lng = device.getCurrent() != null ? device.getCurrent().getLongitude() : null;
                    if (lat != null) {
                        LatLng pos = new LatLng(lat, lng);

                        // As in the no-argument version, a single vehicle is kept out of latLng.
                        // Since zoom is false here too, neither camera branch moves the view.
                        if (vehicles.size() == 1) {
                            marker(pos, device.getVehicleNumber(), device.getId(), false);
                        } else {
                            marker(pos, device.getVehicleNumber(), device.getId(), false);
                            builder.include(pos);
                            latLng.add(pos);
                        }
                    }
                }

                if (vehicles.size() > 1 && latLng.size() > 1) {
                    LatLngBounds bounds = builder.build();
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 130));
                } else {
                    if (!latLng.isEmpty() && latLng.get(0) != null) {
                        CameraPosition cameraPosition = new CameraPosition.Builder().
                                target(latLng.get(0)).
                                zoom(15).
                                build();

                        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }

                setToolbarItems("All Vehicles", String.valueOf(vehicles.size()) + " vehicles", "All", null, null);
            }
        }
        tvLastUpdate.setVisibility(View.GONE);
        tvStatus.setVisibility(View.GONE);
    }

    /**
     * Switches the screen to one vehicle. For the device whose id matches, it fills the toolbar,
     * requests today's summary with the current speed, draws the marker and resets points. With
     * newLocation, the marker goes there. Otherwise the stored position is used and also seeds
     * currentLat and currentLng.
     */
    public void drawOneMarker(String vehicleId, LatLng newLocation) {

        List<Device> vehicles = VehicleDataSource.getVehicleList();
        if (vehicles != null) {
            for (Device device : vehicles) {
                if (device.getId().equals(vehicleId)) {
                    setToolbarItems(device.getVehicleNumber(), null, device.getId(),
                            device.getCurrent() != null ? device.getCurrent().getLatitude() : null,
                            device.getCurrent() != null ? device.getCurrent().getLongitude() : null);
                    // Speed falls back to the string "0" because setSummary parses it as a double.
                    getSummary(device.getId(), device.getCurrent() != null && device.getCurrent().getSpeed() != null ? device.getCurrent().getSpeed() : "0");
                    if (newLocation != null) {
                        marker(newLocation, device.getVehicleNumber(), device.getId(), true);
                    } else {
                        // A device with no current position throws here. The exception is printed,
                        // and currentLat and currentLng keep their previous values.
                        try {
                            marker(new LatLng(device.getCurrent().getLatitude(), device.getCurrent().getLongitude()), device.getVehicleNumber(), device.getId(), true);
                            currentLat = device.getCurrent().getLatitude();
                            currentLng = device.getCurrent().getLongitude();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    currentVehicle = device.getVehicleNumber();
                    // Each selection starts an empty route, so later fixes from updateMarker or
                    // checkRoute build on a clean list.
                    points = new ArrayList<>();

                    tvLastUpdate.setVisibility(View.VISIBLE);
                    if (device.getCurrent() != null && device.getCurrent().getTrackedAt() != null) {
                        tvLastUpdate.setText(DateFormatter.getLastUpdate(DateFormatter.getDateUTC(device.getCurrent().getTrackedAt()),
                                DateFormatter.stringToDate(null, DateFormatter.getTodaysDate())));
                        // The label hides itself 60000 ms, one minute, after it is shown.
                        tvLastUpdate.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tvLastUpdate.setVisibility(View.GONE);
                            }
                        }, 60000);
                    } else {
                        tvLastUpdate.setText(getString(R.string.no_movement));
                    }
                }
            }
            // points here is the list just reset for the matched vehicle, so this polyline has
            // newLocation as its only vertex.
            if (newLocation != null) {
                points.add(newLocation);
                PolylineOptions polylineOptions = new PolylineOptions()
                        .addAll(points)
                        .color(activity.getResources().getColor(R.color.marker_stop)).width(12);
                map.addPolyline(polylineOptions);
            }
        }
    }

    /**
     * Requests today's summary through SummaryRepository, which reports cached and server results
     * through separate callbacks. Each result with a non-null first entry is shown with the given
     * speed. On failure, the offline state is shown only when no network is available.
     */
    public void getSummary(String vehicleId, String speed) {
        //summary API service
        SummaryRepository summaryRepository = new SummaryRepository();
        summaryRepository.getToday(vehicleId, activity, new RepositoryResponse<ArrayList<Summary>>() {
            @Override
            public void onCacheData(ArrayList<Summary> data) {
                if (data.size() > 0) {
                    if (data.get(0) != null) {
                        setSummary(data.get(0), speed);
                    }
                }
            }

            @Override
            public void onServerData(ArrayList<Summary> data) {
                if (data.size() > 0) {
                    if (data.get(0) != null) {
                        setSummary(data.get(0), speed);
                    }
                }
            }

            @Override
            public void onFailure(Error error) {
                if (!Utils.isNetworkAvailable(activity)) {
                    notConnected();
                }
            }
        });
    }

    /**
     * Fills the distance, duration and speed labels. Max speed shows the larger of the recorded
     * maximum and the live speed, so a live 85 over a recorded 70 shows 85. Both strings must
     * parse as doubles, or parseDouble throws.
     */
    private void setSummary(Summary summary, String speed) {
        tvDistance.setText(StatFormatter.setDistance(summary.getDistance()));
        tvDuration.setText(StatFormatter.setUsage(summary.getDuration()));
        tvCurrentSpeed.setText(StatFormatter.setSpeed(speed));
        if (Double.parseDouble(speed) > Double.parseDouble(summary.getMaxSpeed())) {
            tvMaxSpeed.setText(StatFormatter.setSpeed(speed));
        } else {
            tvMaxSpeed.setText(StatFormatter.setSpeed(summary.getMaxSpeed()));
        }
    }

    /**
     * Adds a marker whose icon Utils.setMarkerData builds from the vehicle number and id, anchored
     * a quarter from the left and halfway down. With zoom true, the map is cleared first so only
     * this marker remains, and the camera jumps to it at zoom 15. With zoom false, existing
     * markers stay and the camera does not move.
     */
    public void marker(LatLng latLng, String vehicleNumber, String vehicleId, boolean zoom) {

        if (zoom) {
            map.clear();
        }
        mapMarker = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(Utils.setMarkerData(activity, vehicleNumber, vehicleId)))
                .anchor((float) 0.25, (float) 0.5);
        map.addMarker(mapMarker);
        CameraPosition cameraPosition = new CameraPosition.Builder().
                target(latLng).
                zoom(15).
                build();
        if (zoom) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Redraws the selected vehicle at a new fix. It appends the fix to points, clears the map,
     * adds a fresh marker and the whole route polyline, then moves the camera there. keepPoint
     * false starts a route holding only this fix. A zoom of 0 keeps the current camera zoom, which
     * is what onReceivePing passes.
     */
    public void updateMarker(Double lat, Double lng, boolean keepPoint, float zoom) {
        if (zoom == 0) {
            zoom = map.getCameraPosition().zoom;
        }
        if (!keepPoint) {
            points = new ArrayList<>();
        }
        // A null latitude, or a null points list when keepPoint is true, skips drawing entirely.
        if (lat != null) {
            if (points != null) {
                points.add(new LatLng(lat, lng));
                PolylineOptions polylineOptions = new PolylineOptions()
                        .addAll(points)
                        .color(activity.getResources().getColor(R.color.marker_stop)).width(12);

                // Clearing removes every marker and line, so the marker and polyline are rebuilt
                // from currentVehicle, currentId and points on every call.
                try {
                    map.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mapMarker = new MarkerOptions()
                        .position(new LatLng(lat, lng))
                        .icon(BitmapDescriptorFactory.fromBitmap(Utils.setMarkerData(activity, currentVehicle, currentId)))
                        .anchor((float) 0.25, (float) 0.5);
                map.addMarker(mapMarker);

                map.addPolyline(polylineOptions);
                CameraPosition cameraPosition = new CameraPosition.Builder().
                        target(new LatLng(lat, lng)).
                        zoom(zoom).
                        build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Applies a new position for the selected vehicle. It refreshes today's summary with the
     * position's speed, then resolves the address when a latitude is present. The callback shows
     * the address and writes both position and address into the stored record matching currentId.
     */
    public void updateSummaryStatus(Position position) {

        getSummary(currentId, position.getSpeed());

        if (position.getLatitude() != null) {
            AddressResolver.resolve(
                    position.getLatitude(),
                    position.getLongitude(),
                    activity,
                    address -> {
                        try {
                            tvSubtitle.setText(address);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The stored record is updated only inside the address callback, so a
                        // position without a latitude is never saved here.
                        List<Device> vehicles = VehicleDataSource.getVehicleList();
                        if (vehicles != null) {
                            for (Device device : vehicles) {
                                if (device.getId().equals(currentId)) {
                                    device.setCurrent(position);
                                    device.setAddress(address);
                                    VehicleDataSource.update(device);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Records the timestamp in currentTrackedAt and shows the relative last-update text, then
     * refreshes it every second so the elapsed time keeps counting. Removing the old task first
     * keeps a single ticking loop. A null timestamp shows the no-movement text and starts no loop.
     */
    public void updateLastUpdateText(String lastUpdateText) {
        currentTrackedAt = lastUpdateText;
        handler.removeCallbacks(updateTask);
        if (lastUpdateText != null) {
            tvLastUpdate.setVisibility(View.VISIBLE);
            tvLastUpdate.setText(DateFormatter.getLastUpdate(DateFormatter.getDateUTC(lastUpdateText),
                    DateFormatter.stringToDate(null, DateFormatter.getTodaysDate())));
            // Reposts itself every 1000 ms and stops only when handler.removeCallbacks(updateTask)
            // runs.
            updateTask = new Runnable() {
                @Override
                public void run() {
                    tvLastUpdate.setText(DateFormatter.getLastUpdate(DateFormatter.getDateUTC(lastUpdateText),
                            DateFormatter.stringToDate(null, DateFormatter.getTodaysDate())));
                    handler.postDelayed(this, 1000);
                }
            };
            handler.postDelayed(updateTask, 1000);
        } else {
            tvLastUpdate.setText(getString(R.string.no_movement));
        }
    }

    /**
     * Fetches the latest location for currentId and applies it. A response whose id no longer
     * matches currentId is ignored, so a reply for a previously selected vehicle cannot move the
     * marker. The first response seeds the position; later ones either go through checkRoute and a
     * full status update or only redraw the marker.
     */
    public void getVehicleLocation() {
        handler.removeCallbacks(updateTask);
        VehicleService vehicleService = ApiClient.getRetrofit(activity).create(VehicleService.class);
        Call<LocationResponse> call = vehicleService.getLocation(currentId);
        call.enqueue(new Callback<LocationResponse>() {
            @Override
            public void onResponse(@NonNull Call<LocationResponse> call, @NonNull Response<LocationResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getId().equals(currentId)) {
                        LocationResponse location = response.body();
                        Double lat = location.getLatitude();
                        Double lng = location.getLongitude();
                        // No previous position yet, so the fix is drawn without a route check and
                        // the summary and label are refreshed.
                        if (currentLat != null) {
                            // Treated as movement only when latitude and longitude both differ
                            // from the previous values. A change in just one of them takes the
                            // else branch and only redraws the marker at zoom 15.
                            if (!currentLat.equals(location.getLatitude()) && !currentLng.equals(location.getLongitude())) {
                                checkRoute(lat, lng, location.getTracked_at(), 15);
                                Position position = new Position(location.getSpeed() != null ? location.getSpeed() : "0",
                                        location.getLatitude(),
                                        location.getLongitude(),
                                        location.getTracked_at(),
                                        location.getState(),
                                        location.getVoltage(),
                                        location.getGsm());
                                updateSummaryStatus(position);
                                updateLastUpdateText(location.getTracked_at());
                            } else {
                                updateMarker(location.getLatitude(), location.getLongitude(), true, 15);
                            }
                        } else {
                            updateMarker(location.getLatitude(), location.getLongitude(), true, 15);
                            Position position = new Position(location.getSpeed() != null ? location.getSpeed() : "0",
                                    location.getLatitude(),
                                    location.getLongitude(),
                                    location.getTracked_at(),
                                    location.getState(),
                                    location.getVoltage(),
                                    location.getGsm());
                            updateSummaryStatus(position);
                            updateLastUpdateText(location.getTracked_at());
                            // Cancels the ticking task that updateLastUpdateText just scheduled,
                            // so after a first response the label stays fixed.
                            handler.removeCallbacks(updateTask);
                        }
                        // Stored after every matching response so the next poll compares against
                        // it.
                        currentLat = lat;
                        currentLng = lng;
                    }
                } else if (response.code() == 401) {
                    // An unauthorized response logs the user out through the activity before
                    // logging the error.
                    activity.logoutWithoutUnsubscribe();
                    Logger.e(TAG, "Failed to fetch vehicle location: " + response.code() + response.message());
                } else {
                    Logger.e(TAG, "Failed to fetch vehicle location: " + response.code() + response.message());
                }
            }

            @Override
            public void onFailure(Call<LocationResponse> call, Throwable t) {
                if (!Utils.isNetworkAvailable(activity)) {
                    notConnected();
                }
                Logger.e(TAG, "Failed to fetch vehicle location: " + t.getMessage());
            }
        });

    }

    /**
     * Looks up live shares for the selected vehicle and does nothing for "All". If any exist, the
     * first one's id, end time and a share page address built from its token are stored, and the
     * expiration banner replaces the share button. With no share, the button returns and the
     * stored expiry is cleared.
     */
    public void getLiveShare() {
        if (currentId != null) {
            if (currentId.equals("All")) {
                return;
            }
        }

        /* API service. */
        SharingService sharingService = ApiClient.getRetrofit(activity).create(SharingService.class);
        Call<List<ShareResponse>> call = sharingService.getShare(currentId);
        call.enqueue(new Callback<List<ShareResponse>>() {
            @Override
            public void onResponse(@NonNull Call<List<ShareResponse>> call, @NonNull Response<List<ShareResponse>> response) {
                if (response.isSuccessful()) {
                    List<ShareResponse> listShare = response.body();
                    if (listShare.size() != 0) {
                        ShareResponse shareResponse = listShare.get(0);
                        String endDate = shareResponse.getEndedAt();
                        String shareId = shareResponse.getId();

                        String url;
                        // The share page base depends on currentMode matched as an exact string,
                        // so currentMode must be set before a non-empty response arrives.
                        if (currentMode.equals("https://carbon.api.tracker.example/")) {
                            url = "https://carbon.tracker.example/shares/" + shareResponse.getToken();
                        } else {
                            url = "https://my.tracker.example/shares/" + shareResponse.getToken();
                        }

                        // Keys end with the vehicle id, such as share_expiry_ followed by the id,
                        // so each vehicle keeps its own share data.
                        Storage.storeString(activity, shareId, "share_id_" + currentId, null);
                        Storage.storeString(activity, endDate, "share_expiry_" + currentId, null);
                        Storage.storeString(activity, url, "share_url_" + currentId, null);
                        displayDisableView(endDate);

                    } else {
                        viewExpiration.setVisibility(View.GONE);
                        btnShare.setVisibility(View.VISIBLE);
                        Storage.clearStorageItem(activity, "share_expiry_" + currentId, null);
                    }
                } else {
                    Logger.e(TAG, "Failed to get live share: " + response.code() + response.message());
                }
            }

            @Override
            public void onFailure(Call<List<ShareResponse>> call, Throwable t) {
                if (!Utils.isNetworkAvailable(activity)) {
                    notConnected();
                }
                Logger.e(TAG, "Failed to get live share: " + t.getMessage());
            }
        });
    }

    /**
     * Shows when the live share ends. The UTC end time is formatted in the device's default time
     * zone as day, short month, year, then a 12-hour time with a dot between hours and minutes.
     * Html.fromHtml(...).toString() drops the font and bold tags, so only the plain date text is
     * appended.
     */
    public void displayDisableView(String endDate) {
        viewExpiration.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.GONE);
        @SuppressLint("SimpleDateFormat") String displayDate = new SimpleDateFormat("d MMM yyyy / h.mm a").format(
                DateFormatter.getDateUTC(endDate));
        String html = "<font color='#333333'><b>" + displayDate + "</b></font>";
        tvExpire.setText("Live share expire on ".concat(Html.fromHtml(html).toString()));
    }

    /**
     * Matches stored devices by IMEI rather than by id, and writes the position as the current one
     * for every match.
     */
    public void updateToStorage(Position position, String imei, Activity context) {
        List<Device> vehicles = VehicleDataSource.getVehicleList();
        if (vehicles != null) {
            for (Device device : vehicles) {
                if (device.getImei().equals(imei)) {
                    device.setCurrent(position);
                    VehicleDataSource.update(device);
                }
            }
        }
    }

    /**
     * Decides whether a fix extends the current route or starts a new one by comparing it with the
     * last point in points and the time since currentTrackedAt. A fix closer than 1000, as
     * Utils.calculateDistance measures it, and less than 180000 ms (three minutes) later continues
     * the polyline. For example, 400 away after 60 s continues, while 400 away after four minutes
     * starts a new route.
     */
    public void checkRoute(Double lat, Double lng, String tracked_at, float zoom) {
        // With no previous point or no previous timestamp there is nothing to compare, so the fix
        // is appended to the existing route.
        if (points.size() != 0 && currentTrackedAt != null) {

            LatLng prevLatLng = points.get(points.size() - 1);
            double distance = Utils.calculateDistance(prevLatLng.latitude, prevLatLng.longitude, lat, lng);
            long duration = Utils.calculateDuration(DateFormatter.getDateUTC(currentTrackedAt),
                    DateFormatter.getDateUTC(tracked_at));

            if (distance < 1000 && duration < 180000) {
                updateMarker(lat, lng, true, zoom);
                Log.d("Live Track", "continue polyline");
            } else {
                updateMarker(lat, lng, false, zoom);
                Log.d("Live Track", "new polyline");
            }
        } else {
            updateMarker(lat, lng, true, zoom);
            Log.d("Live Track", "no checking(point null)");
        }
    }

    /**
     * Shows the insurance banner when any vehicle that Utils.checkOwner accepts has an insurance
     * expiry whose day count is 30 or less. Days come from truncating integer division of the
     * millisecond gap by 86400000, so a gap of 30 days and 23 hours counts as 30 and shows the
     * banner. Vehicles without insurance data or an expiry string are skipped.
     */
    protected void checkInsuranceExpiry(List<Device> deviceList) {
        // As on the insurance list: due within 30 days, or overdue, offers renewal.
        boolean due = false;
        for (Device device : deviceList) {
            if (Utils.checkOwner(device.getUserId())) {
                if (device.getInsured() != null) {
                    String expiryDateString = device.getInsured().getExpiry();
                    if (expiryDateString != null) {
                        long diff = DateFormatter.getDifferenceinMilis(new Date(), DateFormatter.stringToDate(expiryDateString, null));
                        long days = diff / (1000 * 60 * 60 * 24);
                        Log.d("expire", diff + " " + days + " " + device.getVehicleNumber() + " " + expiryDateString);
                        due |= days <= 30;
                    }
                }
            }
        }
        lInsurance.setVisibility(due ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches the subscription list through the repository. Cached data is always checked, server
     * data is skipped while isPaused is set, and a 401 failure logs the user out.
     */
    protected void getSubscription() {
        final SubscriptionRepository subscriptionRepository = new SubscriptionRepository();
        subscriptionRepository.getSubscriptionList(activity, new RepositoryResponse<ArrayList<Subscription>>() {
            @Override
            public void onCacheData(ArrayList<Subscription> data) {
                checkExpiry(data);
            }

            @Override
            public void onServerData(ArrayList<Subscription> data) {
                if (isPaused) {
                    return;
                }
                checkExpiry(data);
            }

            @Override
            public void onFailure(Error error) {
                if (error.getHttpCode() == 401) {
                    activity.logoutWithoutUnsubscribe();
                }
                Logger.e(TAG, "Failed to get subscription list: " + error.getMessageForLog());
            }
        });
    }

    /**
     * Hides the subscription banner in every case, whatever the list contains.
     */
    private void checkExpiry(ArrayList<Subscription> subscriptions) {
        for (Subscription subscription : subscriptions) {
        }
        lSubscription.setVisibility(View.GONE);
    }

    /**
     * Returns true when the whole-day count of the millisecond gap between now and the device's
     * UTC end time is negative. Division truncates toward zero, so a gap of minus 10 hours gives 0
     * days and returns false; only a gap of at least one full day below zero returns true.
     */
    protected boolean checkExpiryByDevice(Device device) {
        final long DAY = 24 * 60 * 60 * 1000;
        Date dateFrom = DateFormatter.getDateUTC(device.getEndsAt());
        long expiryDate = DateFormatter.getDifferenceinMilis(new Date(), dateFrom);
        long diff = expiryDate / (DAY);
        return diff < 0;
    }

    /**
     * Offline state: shows the connection banner and hides the share button, the last-update label
     * and both renewal banners.
     */
    protected void notConnected() {
        viewConnection.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.GONE);
        tvLastUpdate.setVisibility(View.GONE);
        lSubscription.setVisibility(View.GONE);
        lInsurance.setVisibility(View.GONE);
    }

    /**
     * Online again: hides the connection banner, shows the label, refetches the live share after
     * 500 ms and fetches the subscription list at once.
     */
    protected void connected() {
        viewConnection.setVisibility(View.GONE);
        tvLastUpdate.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> getLiveShare(), 500);
        getSubscription();
    }

    /**
     * Handles a pushed position. Background pings go through checkRoute, so a large jump in
     * distance or time starts a new route, while other pings always extend the current one. Both
     * pass zoom 0 to keep the current zoom, then refresh the summary, the address and the ticking
     * last-update text.
     */
    protected void onReceivePing(boolean isFromBackground, Position position) {
        if (isFromBackground) {
            checkRoute(position.getLatitude(), position.getLongitude(), position.getTrackedAt(), 0);
        } else {
            updateMarker(position.getLatitude(), position.getLongitude(), true, 0);
            Log.d(TAG, "no checking(not from bg)");
        }
        updateSummaryStatus(position);
        Log.d(TAG, position.getState() + " " + position.getTrackedAt());
        updateLastUpdateText(position.getTrackedAt());
    }

}
