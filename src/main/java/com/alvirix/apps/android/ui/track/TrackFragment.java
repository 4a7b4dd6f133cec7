/*
 * Drives the live tracking screen: a map of the user's vehicles, a toolbar naming the selected
 * one, slide-down panels for picking vehicles and filtering them by fleet, and buttons that open
 * share, profile, immobilizer, insurance and subscription screens. The selected id (currentId,
 * persisted as "current_vehicles_id") and its IMEI decide which WebSocket stream feeds
 * onReceivePing, while positions delivered to onSuccessAll go to updateToStorage. Child screens
 * that return data are started through the host activity with request codes 1 to 4, and their
 * results come back through ActivityResultBus into onActivityResult. A stored "foreground" flag,
 * set before each of those launches, keeps the socket open while a child screen is on top and is
 * cleared on the next resume.
 */
package com.alvirix.apps.android.ui.track;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.VehicleSelectAdapter;
import com.alvirix.apps.android.adapter.VehicleTypeAdapter;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.api.repositories.VehiclesRepository;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.ProfileDataSource;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Position;
import com.alvirix.apps.android.model.Profile;
import com.alvirix.apps.android.model.VehiclesResponse;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.insurance.VehicleInsuranceActivity;
import com.alvirix.apps.android.ui.subscription.VehicleSubscriptionActivity;
import com.alvirix.apps.android.ui.vehicles.activity.VehicleProfileActivity;
import com.alvirix.apps.android.utilities.ActivityResultBus;
import com.alvirix.apps.android.utilities.ActivityResultEvent;
import com.alvirix.apps.android.utilities.Constant;
import com.alvirix.apps.android.utilities.Utils;
import com.alvirix.apps.android.widget.MyWidgetProvider;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields such as currentId, currentImei, currentMode, map and most of the shared views are
 * declared in TrackPresenter or above; this class binds them to the layout and the fragment
 * lifecycle.
 */
public class TrackFragment extends TrackPresenter {

    public static final String ARG_SECTION_NUMBER = "section_number";
    private static final String TAG = TrackFragment.class.getSimpleName();
    private MapView mapView = null;
    /**
     * Scroll state of the fleet list, held only while loadVehicleType swaps its adapter.
     */
    private Parcelable recyclerViewStateType;
    private RecyclerView rvVehicles, rvVehicleType;
    private VehicleSelectAdapter vehicleSelectAdapter;
    private VehicleTypeAdapter mVehicleTypeAdapter;
    private View viewVehicles;
    private TextView tvEmpty;
    private EditText etSearch;
    /**
     * Shared by the share button and the disable button; it passes the last known coordinates and
     * the selected vehicle so the share screen can start from them, and its result returns as
     * request code 3.
     */
    private View.OnClickListener shareButton = v -> {
        // Marks the launch as a hop to one of this screen's own activities, so onPause leaves the
        // WebSocket open and onResume skips reconnecting.
        Storage.storeBoolean(activity, true, "foreground", null);
        Intent i = new Intent(activity, ShareLocationActivity.class);
        i.putExtra("lat", currentLat);
        i.putExtra("lng", currentLng);
        i.putExtra("vehicles_id", currentId);
        i.putExtra("vehicles_number", currentVehicle);
        activity.startActivityForResult(i, 3);
    };
    /**
     * Uses the fragment's own startActivity rather than the host's startActivityForResult, so no
     * result comes back through the bus for this screen.
     */
    private View.OnClickListener profileButton = v -> {
        Storage.storeBoolean(activity, true, "foreground", null);
        Storage.storeBoolean(activity, true, "load", null);
        Intent i = new Intent(activity, VehicleProfileActivity.class);
        i.putExtra("vehicles_id", currentId);
        startActivity(i);
    };
    /**
     * Opens the immobilizer screen only for the selected vehicle and only if the signed-in profile
     * owns it; with no match, a non-owner, or a null or empty list, the tap does nothing.
     */
    private View.OnClickListener onClickImmobilizer = v -> {
        List<Device> vehicles = VehicleDataSource.getVehicleList();
        if (vehicles != null && vehicles.size() != 0)

            for (Device device : vehicles) {
                if (device.getId().equals(currentId) && isOwner(device)) {
                    // Tells the screen whether the vehicle's feature list contains "immobilizer".
                    boolean immobilizerEnabled = device.getFeatures().contains("immobilizer");
                    Storage.storeBoolean(activity, true, "foreground", null);
                    Intent i = new Intent(activity, ImmobilizeActivity.class);
                    i.putExtra("immobilize_enabled", immobilizerEnabled);
                    i.putExtra("vehicles_id", device.getId());
                    i.putExtra("vehicles_number", device.getVehicleNumber());
                    activity.startActivityForResult(i, 4);
                }
            }
    };
    /**
     * Retry after a lost connection: refreshes the profile under this fragment's TAG, then
     * refetches the vehicle list, whose success handler redraws the screen.
     */
    private View.OnClickListener reConnect = v -> {
        activity.getProfile(TAG, v);
        getVehicleList();
    };
    private View.OnClickListener reNewInsurance = v ->

            startActivity(new Intent(activity, VehicleInsuranceActivity.class));
    /**
     * Hides the insurance banner in the current layout only; nothing is stored here.
     */
    private View.OnClickListener closeInsurance = v ->

            lInsurance.setVisibility(View.GONE);
    private View.OnClickListener reNewSubscription = v ->

            startActivity(new Intent(activity, VehicleSubscriptionActivity.class));
    private View btnFilter;

    private View btnFilterDetail;
    private View btnVehicles;
    private View viewDetail;
    private Button btnDisable;
    private Toolbar toolbar;


    /**
     * Otto subscriber that forwards results of activities started through the host activity into
     * this fragment's onActivityResult; it is registered only between onStart and onStop.
     */
    private Object mActivityResultSubscriber = new Object() {
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            onActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * Stores the tab position under ARG_SECTION_NUMBER; nothing in this class reads it back.
     */
    public static TrackFragment newInstance(int sectionNumber) {
        TrackFragment fragment = new TrackFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_track, container, false);
        // The host must be MainActivity; it is cast before anything else because setCurrentData,
        // the listeners and the child-screen launches all go through it.
        activity = (MainActivity) getActivity();
        // The toolbar is looked up before initListener and setToolbar, which both attach listeners
        // to it.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_settings);
        initUI(view);
        initListener();
        setToolbar();
        // Must run before loadVehicle, which reads currentId to pick the vehicle and currentMode
        // to open its stream.
        setCurrentData();
        // The map loads asynchronously, so map is only assigned once the getMapAsync callback
        // runs, possibly after loadVehicle below.
        setMapView(view, savedInstanceState);
        loadVehicle();
        loadVehicleType();
        btnShare.setOnClickListener(shareButton);
        btnDisable.setOnClickListener(shareButton);
        btnProfile.setOnClickListener(profileButton);
        ivImmobilizer.setOnClickListener(onClickImmobilizer);
        btnRetry.setOnClickListener(reConnect);
        lInsurance.setOnClickListener(reNewInsurance);
        btnInsuranceClose.setOnClickListener(closeInsurance);
        lSubscription.setOnClickListener(reNewSubscription);
        // The FCM token is fetched only to log whether one exists; the token itself is not logged,
        // and any failure is printed and ignored.
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.d("fcm", token != null ? "token available" : "token unavailable");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Rebuilds the fleet filter list from the profile's fleets and the cached vehicles in
     * unassigned mode. The layout manager's state is saved before the adapter is replaced and
     * restored after, so the list keeps its scroll position. A null vehicle list leaves the old
     * adapter, and any exception while building the new one is printed and also leaves it in
     * place.
     */
    private void loadVehicleType() {
        if (rvVehicleType != null) {
            recyclerViewStateType = rvVehicleType.getLayoutManager().onSaveInstanceState();
            Profile profile = ProfileDataSource.get();
            try {
                List<Device> vehicles = VehicleDataSource.getVehicleList();
                if (vehicles != null) {
                    mVehicleTypeAdapter = new VehicleTypeAdapter(profile.getFleets(),
                            Constant.MODE_UNASSIGNED, vehicles, getContext());
                    rvVehicleType.setAdapter(mVehicleTypeAdapter);
                    (rvVehicleType.getLayoutManager()).onRestoreInstanceState(recyclerViewStateType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collapses the vehicle list panel with the same slide-up animation the toggle buttons use.
     */
    public void hideVehiclesFilter() {
        expandCollapse(viewVehicles, false);
    }

    private void initListener() {
        // The fleet filter panel and the vehicle list panel share the space under the toolbar, so
        // opening one first collapses the other; a second tap on the same button closes it.
        btnFilter.setOnClickListener(view ->

        {
            if (viewDetail.getVisibility() == View.GONE) {
                if (viewVehicles.getVisibility() == View.VISIBLE)
                    expandCollapse(viewVehicles, false);
                expandCollapse(viewDetail, true);
            } else
                expandCollapse(viewDetail, false);
        });
        // Closes the filter panel if it is open before the markers are redrawn.
        btnFilterDetail.setOnClickListener(view -> {
            if (viewDetail.getVisibility() == View.VISIBLE)
                expandCollapse(viewDetail, false);
            // Redraws markers for the vehicles that match the fleets picked in the type list. This is
            // skipped when either list has no adapter (no vehicle list, or no profile to build the
            // fleet list from).
            if (vehicleSelectAdapter != null && mVehicleTypeAdapter != null)
                drawAllMarker(vehicleSelectAdapter.vehiclesFilter(mVehicleTypeAdapter.getFleetsSelected()));
        });
        // The navigation icon, set to a settings icon in onCreateView, opens map settings with the
        // current coordinates; the chosen style returns as request code 2.
        toolbar.setNavigationOnClickListener(new

                                                     View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             Storage.storeBoolean(activity, true, "foreground", null);
                                                             Intent i = new Intent(activity, MapSettingsActivity.class);
                                                             i.putExtra("lat", currentLat);
                                                             i.putExtra("lng", currentLng);
                                                             activity.startActivityForResult(i, 2);
                                                         }
                                                     });
        // Mirror of the filter toggle: hides the detail panel before showing the vehicle list.
        btnVehicles.setOnClickListener(new

                                               View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       if (viewVehicles.getVisibility() == View.GONE) {
                                                           if (viewDetail.getVisibility() == View.VISIBLE)
                                                               expandCollapse(viewDetail, false);
                                                           expandCollapse(viewVehicles, true);
                                                       } else
                                                           expandCollapse(viewVehicles, false);
                                                   }
                                               });
        etSearch.addTextChangedListener(new

                                                TextWatcher() {

                                                    @Override
                                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                    }

                                                    @Override
                                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                    }

                                                    @Override
                                                    public void afterTextChanged(Editable s) {
                                                        // Filters the vehicle list by the whole field text
                                                        // after every edit; when initUI found no vehicle
                                                        // list there is no adapter and typing does nothing.
                                                        if (vehicleSelectAdapter != null)
                                                            vehicleSelectAdapter.searchFilter(etSearch.getText().toString());
                                                    }
                                                });

    }

    /**
     * An id handed over by MainActivity wins and is persisted; otherwise the last persisted id is
     * used, which may be null and then lets loadVehicle fall back to the first vehicle. The stored
     * app mode replaces currentMode only when one was saved.
     */
    private void setCurrentData() {
        String mode = Storage.restoreString(activity, "app_mode", null);
        if (mode != null)
            currentMode = mode;
        if (activity.currentID != null) {
            currentId = activity.currentID;
            Storage.storeString(activity, currentId, "current_vehicles_id", null);
        } else
            currentId = Storage.restoreString(activity, "current_vehicles_id", null);
    }

    private void initUI(View view) {
        // this.view is the inner layout used as the Snackbar anchor, not the inflated root passed
        // in.
        this.view = view.findViewById(R.id.layout_view);
        bgGradient = view.findViewById(R.id.bg_gradient);
        bgGradientToolbar = view.findViewById(R.id.bg_gradient_toolbar);
        tvDistance = view.findViewById(R.id.tv_distance);
        tvDuration = view.findViewById(R.id.tv_duration);
        tvCurrentSpeed = view.findViewById(R.id.tv_speed);
        tvMaxSpeed = view.findViewById(R.id.tv_max_speed);
        tvTitle = view.findViewById(R.id.tv_title);
        tvSubtitle = view.findViewById(R.id.tv_subtitle);
        ivAvatar = view.findViewById(R.id.iv_avatar_toolbar);
        tvLastUpdate = view.findViewById(R.id.tv_last_update);
        tvStatus = view.findViewById(R.id.tv_status);
        tvStatus.setVisibility(View.GONE);
        btnShare = view.findViewById(R.id.button_share);
        btnProfile = view.findViewById(R.id.button_profile);
        vehicleInfo = view.findViewById(R.id.view_vehicle_info);
        viewExpiration = view.findViewById(R.id.view_expire);
        btnDisable = view.findViewById(R.id.button_disable);
        tvExpire = view.findViewById(R.id.tv_expire);
        topGradient = view.findViewById(R.id.top_gradient);
        bottomGradient = view.findViewById(R.id.bottom_gradient);
        ivImmobilizer = view.findViewById(R.id.iv_immobilizer);
        viewConnection = view.findViewById(R.id.view_connection);
        btnRetry = view.findViewById(R.id.button_retry);
        btnInsuranceClose = view.findViewById(R.id.button_close);
        lInsurance = view.findViewById(R.id.lInsurance);
        lSubscription = view.findViewById(R.id.lSubscription);
        tvSubscription = view.findViewById(R.id.tvSubscription);
        viewDetail = view.findViewById(R.id.view_detail);
        viewVehicles = view.findViewById(R.id.view_vehicles);
        etSearch = view.findViewById(R.id.etSearch);
        btnVehicles = view.findViewById(R.id.btnVehicles);
        btnFilter = view.findViewById(R.id.btnFilter);
        btnFilterDetail = view.findViewById(R.id.btnFilterDetail);
        rvVehicleType = view.findViewById(R.id.rv_vehicle_type);
        rvVehicleType.setHasFixedSize(true);
        rvVehicleType.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvVehicles = view.findViewById(R.id.rv_vehicles);
        rvVehicles.setHasFixedSize(true);
        rvVehicles.setLayoutManager(new LinearLayoutManager(getActivity()));
        tvEmpty = view.findViewById(R.id.tv_empty);
        // The vehicle adapter is built from the cached list. With two or more vehicles an "All"
        // entry is then inserted at index 0 of that same list; its count text is computed before
        // the insert, so three vehicles give "3 vehicles" and a four-item list. One vehicle gets
        // no "All" entry, and a null list shows the empty text and creates no adapter.
        List<Device> vehicles = VehicleDataSource.getVehicleList();
        if (vehicles != null) {
            vehicleSelectAdapter = new VehicleSelectAdapter(vehicles, this);
            if (vehicles.size() > 1)
                vehicles.add(0, new Device("All", "All Vehicles", vehicles.size() + " vehicles", null));
            rvVehicles.setAdapter(vehicleSelectAdapter);
            tvEmpty.setVisibility(View.GONE);
        } else
            tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Maps SDK requires each lifecycle call to be forwarded to the MapView for it to
        // render.
        mapView.onResume();
        isPaused = false;
        isDestroyed = false;
        // A false flag means the fragment is returning from outside rather than from one of its
        // own child screens, where onPause closed the stream, so the location is fetched again and
        // the stream for currentImei reopened.
        if (!Storage.restoreBoolean(activity, "foreground", null)) {
            getVehicleLocation();
            WebSocket.connect(false, this.currentMode, this.currentImei, activity, new WebSocket.WebSocketCallback() {
                @Override
                public void onSuccess(Position mPosition, String mImei) {
                    {
                        // Only pings whose IMEI matches the selected one, ignoring case, reach
                        // onReceivePing; this path passes true, while the connects in loadVehicle
                        // and onActivityResult pass false.
                        if (TrackFragment.this.currentImei.equalsIgnoreCase(mImei)) {
                            onReceivePing(true, mPosition);
                        }
                    }
                }

                @Override
                public void onSuccessAll(Position mPosition, String mImei) {
                    // Positions for every vehicle are stored, whatever is selected.
                    updateToStorage(mPosition, mImei, activity);

                }
            });
        }
        // Reset so the next pause treats leaving as leaving the screen unless a child launch sets
        // the flag again.
        Storage.storeBoolean(activity, false, "foreground", null);
        // Network state is checked on each resume to call notConnected or connected.
        if (!Utils.isNetworkAvailable(activity)) {
            notConnected();
        } else
            connected();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        isPaused = true;
        // The widget snapshot is requested on every pause, before the stream may be closed.
        updateWidget();
        // The stream is closed only when the pause is not caused by one of this screen's own child
        // activities.
        if (!Storage.restoreBoolean(activity, "foreground", null))
            WebSocket.disconnect(false, activity, currentImei);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        isDestroyed = true;
        // Setting the flag here means the first onResume of a new instance, which has already
        // connected in loadVehicle, does not connect a second time.
        Storage.storeBoolean(activity, true, "foreground", null);
        WebSocket.disconnect(false, activity, currentImei);
    }

    @Override
    public void onStart() {
        super.onStart();
        ActivityResultBus.getInstance().register(mActivityResultSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityResultBus.getInstance().unregister(mActivityResultSubscriber);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The MapView writes into a separate bundle stored under "mapViewState", the key
        // setMapView reads back on recreation.
        Bundle mapViewSaveState = new Bundle(outState);
        mapView.onSaveInstanceState(mapViewSaveState);
        outState.putBundle("mapViewState", mapViewSaveState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates the MapView with its saved state and, once the map is ready, applies the stored
     * style, centres on a fixed starting point at zoom 15 and draws the markers.
     */
    private void setMapView(View view, Bundle savedInstanceState) {
        mapView = view.findViewById(R.id.mapView);
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("mapViewState");
        }
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(googleMap -> {
            map = googleMap;
            int current = 0;
            // "map_style_" may have been saved as an int or as a string; if reading it as an int
            // throws, the string form is parsed. Zero means no choice was saved and selects the
            // fresh style.
            try {
                current = Storage.restoreInt(activity, "map_style_", null);
            } catch (Exception e) {
                current = Integer.parseInt(Storage.restoreString(activity, "map_style_", null));
            }
            if (current != 0)
                setMapStyle(current);
            else
                setMapStyle(R.raw.style_fresh);
            // Fixed starting camera target, set before drawMarker runs.
            LatLng latLng = new LatLng(3.1619086, 101.6178434);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15).build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            drawMarker();
            // Move the map's built-in button from the top to the bottom
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    ((View) this.mapView.findViewById(Integer.parseInt("1")).
                            getParent()).findViewById(Integer.parseInt("4")).getLayoutParams();
            // Drops top alignment for bottom alignment and sets margins of 30 pixels on the right
            // and 400 pixels at the bottom.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 30, 400);
        });
    }

    /**
     * getContext is null once the fragment is detached, so callers check isAdded first, as
     * updateWidget does.
     */
    private void sendBroadcast(Intent intent) {
        getContext().sendBroadcast(intent);
    }

    /**
     * Leaving the map hands the home-screen widget a picture of the map and the vehicle shown.
     * "All" shows no single vehicle and sends nothing.
     */
    private void updateWidget() {
        // Without a loaded map or a matching device nothing is sent.
        Device device = VehicleDataSource.getVehicle(currentId);
        if (map != null && device != null)
            map.snapshot(bitmap -> {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 100 has no effect; the bytes are
                // Base64-encoded to fit a string extra.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                Intent intent = new Intent(activity, MyWidgetProvider.class);
                intent.putExtra("map", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
                // The device travels as JSON so the widget receives all its fields in one extra.
                intent.putExtra("vehicle", new Gson().toJson(device));
                if (isAdded())
                    sendBroadcast(intent);
            });
    }

    private void setToolbar() {
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.menu_track);
            // Tapping anywhere on the toolbar opens the vehicle picker, whose selected id returns
            // as request code 1; the slide-up transition replaces the default one.
            toolbar.setOnClickListener(v -> {
                Storage.storeBoolean(activity, true, "foreground", null);
                Intent intent = new Intent(activity, SelectVehicleActivity.class);
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(R.anim.slide_up, R.anim.no_change);
            });
            // The map-change item repeats the navigation icon's action; every item click is
            // reported as handled.
            toolbar.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.action_change_map) {
                    Storage.storeBoolean(activity, true, "foreground", null);
                    Intent i = new Intent(activity, MapSettingsActivity.class);
                    i.putExtra("lat", currentLat);
                    i.putExtra("lng", currentLng);
                    activity.startActivityForResult(i, 2);
                }
                return true;
            });
        }
    }


    /**
     * Applies the current selection to the screen and opens its stream. A specific id is looked up
     * in the list for its IMEI and number; a null id falls back to the first vehicle; "All" skips
     * the per-vehicle setup and opens no stream. A null or empty list resets the screen to an
     * empty state instead.
     */
    public void loadVehicle() {
        List<Device> vehicle = VehicleDataSource.getVehicleList();
        if (vehicle != null && vehicle.size() != 0) {
            if (currentId != null) {
                if (!currentId.equals("All")) {
                    // The immobilizer icon is hidden first and shown again only if the matching
                    // device is owned by the profile.
                    ivImmobilizer.setVisibility(View.GONE);
                    vehicleInfo.setVisibility(View.VISIBLE);
                    topGradient.setVisibility(View.VISIBLE);
                    btnProfile.setVisibility(View.VISIBLE);
                    for (Device devices : vehicle) {
                        if (devices.getId().equals(currentId)) {
                            currentImei = devices.getImei();
                            currentVehicle = devices.getVehicleNumber();
                            // An expired vehicle keeps its info view but loses the profile button.
                            if (checkExpiryByDevice(devices)) {
                                btnProfile.setVisibility(View.GONE);
                            }
                            showImmobilizerButton(devices);
                            WebSocket.connect(false, this.currentMode, this.currentImei, activity, new WebSocket.WebSocketCallback() {
                                @Override
                                public void onSuccess(Position mPosition, String mImei) {
                                    {
                                        if (TrackFragment.this.currentImei.equalsIgnoreCase(mImei)) {
                                            onReceivePing(false, mPosition);
                                        }
                                    }
                                }

                                @Override
                                public void onSuccessAll(Position mPosition, String mImei) {
                                    updateToStorage(mPosition, mImei, activity);

                                }
                            });
                        }
                    }
                }
            } else {
                // The first vehicle becomes the selection; this choice is not persisted, so the
                // next setCurrentData still finds no stored id.
                currentImei = vehicle.get(0).getImei();
                currentId = vehicle.get(0).getId();
                currentVehicle = vehicle.get(0).getVehicleNumber();
                showImmobilizerButton(vehicle.get(0));
                WebSocket.connect(false, this.currentMode, this.currentImei, activity, new WebSocket.WebSocketCallback() {
                    @Override
                    public void onSuccess(Position mPosition, String mImei) {
                        {
                            if (TrackFragment.this.currentImei.equalsIgnoreCase(mImei)) {
                                onReceivePing(false, mPosition);
                            }
                        }
                    }

                    @Override
                    public void onSuccessAll(Position mPosition, String mImei) {
                        updateToStorage(mPosition, mImei, activity);

                    }
                });
            }
            // These follow-up loads run for any non-empty list, including "All" and an id that
            // matches no device.
            getAddress(vehicle);
            getSubscription();
            getLiveShare();
            checkInsuranceExpiry(vehicle);
        } else {
            // Zero vehicles: the toolbar shows an empty "All Vehicles" entry and every vehicle
            // control is hidden.
            setToolbarItems("All Vehicles", "0 vehicle", "All", null, null);
            tvLastUpdate.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            vehicleInfo.setVisibility(View.GONE);
            topGradient.setVisibility(View.GONE);
            viewExpiration.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            btnProfile.setVisibility(View.GONE);
            ivImmobilizer.setVisibility(View.GONE);
        }
    }

    private void showImmobilizerButton(Device device) {
        if (isOwner(device)) {
            ivImmobilizer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when the device's user id and the profile id are both non-null and equal; a
     * missing profile or device counts as not owned.
     */
    private boolean isOwner(Device device) {
        Profile profile = ProfileDataSource.get();
        if (device != null && device.getUserId() != null && profile != null &&
                profile.getId() != null && device.getUserId() != null &&
                device.getUserId().equals(profile.getId()))
            return true;
        else return false;
    }

    /**
     * Fetches vehicles from the server. Success reloads the selection, redraws markers and calls
     * connected; a 404 shows the expired-vehicle message and then does the same; any other error
     * only shows its message, so connected is not called. Cached data is ignored.
     */
    private void getVehicleList() {

        VehiclesRepository vehiclesRepository = new VehiclesRepository();

        vehiclesRepository.getVehicles(activity, new RepositoryResponse<VehiclesResponse>() {
            @Override
            public void onServerData(VehiclesResponse value) {
                loadVehicle();
                drawMarker();
                connected();
            }

            @Override
            public void onFailure(com.alvirix.apps.android.model.Error error) {
                if (error.getHttpCode() == 404) {
                    Snackbar.make(view, R.string.error_vehicle_expired, Snackbar.LENGTH_SHORT).show();
                    loadVehicle();
                    drawMarker();
                    connected();
                } else
                    Snackbar.make(view, error.getMessage(), Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onCacheData(VehiclesResponse value) {
            }
        });
    }

    /**
     * mapStyle holds either GoogleMap.MAP_TYPE_HYBRID or a raw style resource id. Hybrid changes
     * the map type and loads no JSON style; any other value resets to the normal type and loads
     * that resource as the style, showing a Snackbar if it is missing.
     */
    private void setMapStyle(int mapStyle) {
        // Style 4 selects the satellite (hybrid) map
        if (mapStyle == GoogleMap.MAP_TYPE_HYBRID) {

            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            try {
                map.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                        activity, mapStyle));
            } catch (Resources.NotFoundException exception) {
                Snackbar.make(view, "Map style not found", Snackbar.LENGTH_LONG).show();
            }
        }
        // Text and gradients follow the style: dark and hybrid give yellow text on black, fresh
        // gives black text on brown, light gives black text on white; any other style leaves them
        // unchanged.
        if (mapStyle == R.raw.style_dark || mapStyle == GoogleMap.MAP_TYPE_HYBRID) {
            tvLastUpdate.setTextColor(getResources().getColor(R.color.yellow));
            tvStatus.setTextColor(getResources().getColor(R.color.yellow));
            topGradient.setBackgroundResource(R.drawable.background_gradient_black);
            bottomGradient.setBackgroundResource(R.drawable.background_gradient_black);
        } else if (mapStyle == R.raw.style_fresh || mapStyle == R.raw.style_light) {
            tvLastUpdate.setTextColor(getResources().getColor(R.color.black));
            tvStatus.setTextColor(getResources().getColor(R.color.black));
            if (mapStyle == R.raw.style_fresh) {
                topGradient.setBackgroundResource(R.drawable.background_gradient_brown);
                bottomGradient.setBackgroundResource(R.drawable.background_gradient_brown);
            } else {
                topGradient.setBackgroundResource(R.drawable.background_gradient_white);
                bottomGradient.setBackgroundResource(R.drawable.background_gradient_white);
            }
        }
    }

    /**
     * Receives results forwarded from the bus, keyed by the launch request codes: 1 vehicle
     * picker, 2 map settings, 3 location sharing, 4 immobilizer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                currentId = data.getStringExtra("vehicles_id");
                Storage.storeString(activity, currentId, "current_vehicles_id", null);
                // The old vehicle's stream is closed before currentImei is replaced, since
                // disconnect is keyed by IMEI.
                WebSocket.disconnect(false, activity, currentImei);
                // Wrapped because map is only assigned once getMapAsync has called back.
                try {
                    map.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For "All" only the markers are redrawn, and no new stream is opened.
                if (currentId.equals("All")) {
                    drawAllMarker();
                } else {
                    ivImmobilizer.setVisibility(View.GONE);
                    getLiveShare();
                    // Starts a fresh points list for the newly selected vehicle.
                    points = new ArrayList<>();
                    getVehicleLocation();
                    vehicleInfo.setVisibility(View.VISIBLE);
                    topGradient.setVisibility(View.VISIBLE);
                    btnProfile.setVisibility(View.VISIBLE);
                    btnShare.setVisibility(View.VISIBLE);
                    drawOneMarker(currentId, null);
                    List<Device> vehicle = VehicleDataSource.getVehicleList();
                    if (vehicle != null)
                        for (Device devices : vehicle) {
                            if (devices.getId().equals(currentId)) {
                                currentVehicle = devices.getVehicleNumber();
                                // Toolbar coordinates come from the device's current position, or
                                // null when it has none.
                                setToolbarItems(currentVehicle, null, currentId,
                                        devices.getCurrent() != null ? devices.getCurrent().getLatitude() : null,
                                        devices.getCurrent() != null ? devices.getCurrent().getLongitude() : null);
                                if (checkExpiryByDevice(devices)) {
                                    btnProfile.setVisibility(View.GONE);
                                }
                                currentImei = devices.getImei();

                                showImmobilizerButton(devices);

                                WebSocket.connect(false, this.currentMode, this.currentImei, activity, new WebSocket.WebSocketCallback() {
                                    @Override
                                    public void onSuccess(Position mPosition, String mImei) {
                                        {
                                            if (TrackFragment.this.currentImei.equalsIgnoreCase(mImei)) {
                                                onReceivePing(false, mPosition);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onSuccessAll(Position mPosition, String mImei) {
                                        updateToStorage(mPosition, mImei, activity);

                                    }
                                });
                            }
                        }
                }
            }
        } else if (requestCode == 2) {
            if (data != null) {
                // The chosen style applies at once; it is not stored by this method.
                setMapStyle(data.getIntExtra("map_style_", 0));
                Snackbar.make(view, "Map successfully changed", Snackbar.LENGTH_LONG).show();
            }
        } else if (requestCode == 3) {
            if (data != null) {
                // A non-null "ended" value goes to displayDisableView; without it the expiration
                // view is hidden and the share button shown again.
                String ended = data.getStringExtra("ended");
                if (ended != null)
                    displayDisableView(ended);
                else {
                    viewExpiration.setVisibility(View.GONE);
                    btnShare.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == 4) {
            // When the immobilizer screen reports RESULT_IMMOBILIZER_DISABLED, the intent it
            // returned is launched as the next screen under the same request code 4, so that
            // screen's result also comes back here.
            if (resultCode == ImmobilizeActivity.RESULT_IMMOBILIZER_DISABLED) {
                if (data != null) {
                    activity.startActivityForResult(data, 4);
                }
            }
        }
    }

    /**
     * Slides a panel vertically by its own height over 200 ms. Collapsing moves it up and sets
     * GONE only when the animation ends, so it stays visible while moving; expanding sets VISIBLE
     * first and slides it down from one height above. The height is read when called, so a view
     * not yet laid out reports 0 and appears or vanishes without sliding.
     */
    public void expandCollapse(View view, boolean isExpand) {
        TranslateAnimation animate;
        if (!isExpand) {
            animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    0,                 // toXDelta
                    0,                  // fromYDelta
                    -view.getHeight()); // toYDelta
            animate.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);

                }
            });
        } else {
            animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    0,                 // toXDelta
                    -view.getHeight(),                 // fromYDelta
                    0);                // toYDelta
            view.setVisibility(View.VISIBLE);

        }

        animate.setDuration(200);

        // Factor 0.5 gives a milder ease-in than the default factor of 1.0.
        animate.setInterpolator(new AccelerateInterpolator(0.5f));
        view.startAnimation(animate);
    }
}
