/*
 * Shows one page of a trip-history pager: a map with the trip's route and a panel of start and
 * stop places, times and summary stats. The page index comes from the fragment arguments and
 * selects an entry in the host activity's tripDetails list. Index 0 is an all-trips summary that
 * draws every route and uses the activity's aggregate figures; any other index shows one trip. The
 * map loads asynchronously, while the text panel is filled right away and again seven seconds
 * later. Tapping the map opens a full-screen activity with shared-element transitions, and the
 * share button renders the map and panel to a PNG and offers it through a chooser.
 */
package com.alvirix.apps.android.ui.vehicles.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.snackbar.Snackbar;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.TripDetails;
import com.alvirix.apps.android.ui.vehicles.activity.MapFullScreenActivity;
import com.alvirix.apps.android.ui.vehicles.activity.TripsHistoryActivity;
import com.alvirix.apps.android.ui.vehicles.helper.MapItems;
import com.alvirix.apps.android.utilities.ActivityResultBus;
import com.alvirix.apps.android.utilities.ActivityResultEvent;
import com.alvirix.apps.android.utilities.Constant;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.alvirix.apps.android.utilities.Utils;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TripHistoryMapFragment extends Fragment {

    /**
     * Stat values and their labels are kept as separate fields because setMapStyle recolours them
     * and fullScreen pairs each with a transition name.
     */
    private TextView tvLocationStart, tvLocationStop, tvTimeStart, tvTimeStop, tvAddressStart,
            tvAddressStop, tvDistance, tvDuration, tvAvgSpeed, tvMaxSpeed, tvDistanceText, tvDurationText,
            tvMaxSpeedText, tvSpeedIdleText, tvScore, tvDriveMark;
    /**
     * Null until the getMapAsync callback runs, so shareTrip does nothing past its dialog before
     * then.
     */
    private GoogleMap map;
    private MapView mapView = null;
    private ProgressBar pLoading;
    private LinearLayout topGradient, bottomGradient, vehicleInfo, layoutScoring;
    private FrameLayout layoutMap;
    private Button btnShare;

    /**
     * Index into activity.tripDetails; 0 selects the summary view.
     */
    private int position;
    private TripsHistoryActivity activity;
    /**
     * Last values passed to setSummary; fullScreen forwards them as intent extras.
     */
    private String distance, duration, avgSpeed, maxSpeed, speedIdle, score;
    /**
     * PNG written by the last share; onActivityResult deletes it after the chooser returns.
     */
    private File file;
    private ProgressDialog progressDialog;

    /**
     * Stores the page index under "section_number", which onCreateView reads back.
     */
    public static TripHistoryMapFragment newInstance(int sectionNumber) {
        TripHistoryMapFragment fragment = new TripHistoryMapFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_vehicles_trip_history_map,
                container, false);

        // The cast means this fragment can only be hosted by TripsHistoryActivity, whose public
        // fields supply all trip data.
        activity = ((TripsHistoryActivity) getActivity());

        position = getArguments().getInt("section_number");
        initUI(view);

        // The MapView receives the saved state here; the lifecycle overrides below forward the
        // later callbacks it needs.
        mapView = view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);

        // The first call may find no data and return early. The delayed call reads
        // activity.tripDetails again seven seconds later and fills the panel from whatever is
        // loaded by then.
        setTripHistory();
        new Handler().postDelayed(() -> setTripHistory(), 7000);
        setMapView();

        // Request code 1 is shared with onRequestPermissionsResult, which calls shareTrip once the
        // write permission is granted.
        btnShare.setOnClickListener(v -> {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                shareTrip();
            }
        });

        return view;
    }

    /**
     * Looks up every view the other methods use, so it must run before setTripHistory, setMapView
     * or any colour change.
     */
    private void initUI(View view){

        tvLocationStart = view.findViewById(R.id.tv_location_start);
        tvLocationStop = view.findViewById(R.id.tv_location_stop);
        tvTimeStart = view.findViewById(R.id.tv_time_start);
        tvTimeStop = view.findViewById(R.id.tv_time_stop);
        tvAddressStart = view.findViewById(R.id.tv_address_start);
        tvAddressStop = view.findViewById(R.id.tv_address_stop);
        tvDistance = view.findViewById(R.id.tv_distance);
        tvDuration = view.findViewById(R.id.tv_duration);
        tvAvgSpeed = view.findViewById(R.id.tv_speed);
        tvMaxSpeed = view.findViewById(R.id.tv_max_speed);
        tvDistanceText = view.findViewById(R.id.tv_distance_text);
        tvDurationText = view.findViewById(R.id.tv_duration_text);
        tvSpeedIdleText = view.findViewById(R.id.tv_speed_idle);
        tvMaxSpeedText = view.findViewById(R.id.tv_max_speed_text);
        tvScore = view.findViewById(R.id.tv_scoring);
        tvDriveMark = view.findViewById(R.id.tv_drivemark);
        layoutScoring = view.findViewById(R.id.layout_scoring);
        topGradient = view.findViewById(R.id.top_gradient);
        bottomGradient = view.findViewById(R.id.bottom_gradient);
        vehicleInfo = view.findViewById(R.id.view_vehicle_info);
        btnShare = view.findViewById(R.id.button_share);
        layoutMap = view.findViewById(R.id.layout_map);
        pLoading = view.findViewById(R.id.pLoading);

    }

    /**
     * All map setup runs in the callback, after the map exists. The map keeps the fields it uses,
     * such as position, activity and the gradient layouts, so they must be set before getMapAsync
     * is called.
     */
    private void setMapView() {

        mapView.getMapAsync(googleMap -> {

            map = googleMap;

            // Panning and zooming are turned off so a tap on the map reaches the click listener
            // that opens full screen.
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(false);

            map.setOnMapClickListener(latLng -> fullScreen());

            // The stored int is either a raw style resource id or GoogleMap.MAP_TYPE_HYBRID; 0
            // means nothing was saved.
            int style = Storage.restoreInt(activity, "map_style_", null);

            if (style != 0) {

                setMapStyle(style);

            } else {

                // With no saved style the fresh style is applied, but the drawing calls below
                // still receive the stored value, which is 0 in this case.
                setMapStyle(R.raw.style_fresh);
            }

            // The camera starts at a fixed point at zoom 12 before any route is drawn.
            LatLng cameraPosition = new LatLng(3.1619086, 101.6178434);

            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(cameraPosition)
                    .zoom(12f)
                    .build()));

            // Index 0 draws every trip's polyline. Other indexes draw only their own route. In
            // both cases a drawing error is printed and otherwise ignored.
            if (position == 0) {

                try {

                    MapItems.drawAllPolyline(map, activity.tripDetails, activity, style);

                }catch (Exception e){

                    e.printStackTrace();
                }

            } else {

                try {

                    MapItems.drawPolyline(position, map, activity.tripDetails, activity, style);

                }catch (Exception e){

                    e.printStackTrace();
                }
            }

            // Returning true consumes marker taps, so the map does not centre on the marker or
            // open its info window.
            googleMap.setOnMarkerClickListener(marker -> true);

        });
    }

    private void setTripHistory() {

        // An index past the end of the list, or a list that is not loaded yet, throws. The
        // exception leaves tripDetails null and the method returns without touching the views.
        TripDetails tripDetails = null;

        try {

            tripDetails = activity.tripDetails.get(position);
        }catch (Exception e){

            e.printStackTrace();
        }

        if (tripDetails == null)
            return;

        if (position == 0) {
            // When the summary entry has no start address, the first real trip (index 1) supplies
            // the start and the last trip supplies the end. This assumes the list holds at least
            // two entries.
            if (tripDetails.getAddressStart() != null) {

                setData(tripDetails.getAddressStart(), tripDetails.getAddressEnd(), tripDetails.getTimeStart(), tripDetails.getTimeEnd());

            } else {

                setData(activity.tripDetails.get(1).getAddressStart(), activity.tripDetails.get(activity.tripDetails.size() - 1).getAddressEnd(), tripDetails.getTimeStart(), tripDetails.getTimeEnd());
            }

            // The summary page takes preformatted totals from the activity; its idle figure is
            // shown in the third stat slot.
            setSummary(activity.distance, activity.duration, activity.idle, activity.maxSpeed, activity.score);

        } else {

            // Single trips format their own times from the tracked timestamps and run their raw
            // stats through StatFormatter.
            setData(tripDetails.getAddressStart(), tripDetails.getAddressEnd(), DateFormatter.getTimeUTC(tripDetails.getStart().getTrackedAt(), true), DateFormatter.getTimeUTC(tripDetails.getEnd().getTrackedAt(), true));

            setSummary(StatFormatter.setDistance(tripDetails.getDistance()),
                    StatFormatter.setUsage(tripDetails.getDuration()),
                    StatFormatter.setSpeed(tripDetails.getAvgSpeed()),
                    StatFormatter.setSpeed(tripDetails.getMaxSpeed()),
                    StatFormatter.setScore(tripDetails.getScore()));
        }
    }

    /**
     * Each address is split on ", ". The first piece becomes the place name and the second becomes
     * the address line, and any further pieces are dropped. For example, "A, B, C" shows "A" over
     * "B", and "A" alone leaves the address line null.
     */
    public void setData(String startAddress, String stopAddress, String timeStart, String timeStop) {

        String startLocation = null, stopLocation = null, addressStart = null, addressStop = null;

        // The first part of the address is the location name, the second part the address line
        if(startAddress != null) {

            String[] addressStartArr = startAddress.split(", ");

            startLocation = addressStartArr[0];

            if (addressStartArr.length != 1) {

                addressStart = addressStartArr[1];
            }
        }

        if(stopAddress != null) {

            String[] addressStopArr = stopAddress.split(", ");

            stopLocation = addressStopArr[0];

            if (addressStopArr.length != 1) {

                addressStop = addressStopArr[1];
            }
        }

        tvLocationStart.setText(startLocation);
        tvLocationStop.setText(stopLocation);
        tvAddressStart.setText(addressStart);
        tvAddressStop.setText(addressStop);
        tvTimeStart.setText(timeStart);
        tvTimeStop.setText(timeStop);

        // The progress bar stays visible only while all four text parts are null, which happens
        // when both addresses are missing.
        if(startLocation == null && stopLocation == null && addressStart == null && addressStop == null){

            pLoading.setVisibility(View.VISIBLE);

        }else{

            pLoading.setVisibility(View.GONE);
        }
    }

    /**
     * The third argument fills tvAvgSpeed in both modes. The label above it reads IDLE DURATION
     * for the summary page and AVG SPEED for a single trip.
     */
    public void setSummary(String distance, String duration, String idle, String maxSpeed, String score) {

        tvDistance.setText(distance);
        tvDuration.setText(duration);
        tvAvgSpeed.setText(idle);
        tvMaxSpeed.setText(maxSpeed);

        // The label is also kept in speedIdle so fullScreen can send it to the next screen.
        if (position == 0) {
            speedIdle = "IDLE DURATION";
            tvSpeedIdleText.setText("IDLE DURATION");
        } else {
            speedIdle = "AVG SPEED";
            tvSpeedIdleText.setText("AVG SPEED");
        }

        if (score != null) {
            tvScore.setText(score);

            // A score of "100" has three digits, so its text size is set to 20.
            if (score.equals("100")) {
                tvScore.setTextSize(20);
            }

            tvScore.setVisibility(View.VISIBLE);
            tvDriveMark.setVisibility(View.VISIBLE);
            layoutScoring.setVisibility(View.VISIBLE);
            // this.score is only written when a score is present, so a null score leaves the
            // previous value in place.
            this.score = score;
        } else {
            tvScore.setVisibility(View.GONE);
            tvDriveMark.setVisibility(View.GONE);
            layoutScoring.setVisibility(View.GONE);
        }

        this.distance = distance;
        this.duration = duration;
        this.avgSpeed = idle;
        this.maxSpeed = maxSpeed;
    }

    private void fullScreen(){

        // The whole trip list is persisted under "trip_details" before the full-screen activity is
        // started.
        Storage.storeList(activity, activity.tripDetails, "trip_details", null);
        Utils.analytics(activity, "trip_detail_fullscreen");
        Intent intent = new Intent(activity, MapFullScreenActivity.class);

        // The host activity's own position field is sent, not this fragment's page index.
        intent.putExtra("trip_position", activity.position);
        intent.putExtra("trip_distance", distance);
        intent.putExtra("trip_duration", duration);
        intent.putExtra("trip_idle", avgSpeed);
        intent.putExtra("trip_max_speed", maxSpeed);
        intent.putExtra("trip_speed_idle", speedIdle);
        intent.putExtra("vehicles_id", activity.id);
        intent.putExtra("trip_date", activity.date);
        intent.putExtra("trip_score", score);

        // Each view is paired with a transition name. The full-screen layout must use the same
        // names for the shared-element animation to match them.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,

                Pair.create((View)mapView, "fullscreen_view"),
                Pair.create((View)tvDistance, "distance_value"),
                Pair.create((View)tvDuration, "duration_value"),
                Pair.create((View)tvAvgSpeed, "speed_value"),
                Pair.create((View)tvMaxSpeed, "max_speed_value"),
                Pair.create((View)tvDistanceText, "distance"),
                Pair.create((View)tvDurationText, "duration"),
                Pair.create((View)tvSpeedIdleText, "speed"),
                Pair.create((View)tvMaxSpeedText, "max_speed")
                );

        // makeSceneTransitionAnimation bundles need API 16. Below that the activity is not started
        // at all.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            activity.startActivity(intent, options.toBundle());
        }
    }

    /**
     * The map snapshot is put into an ImageView inside layoutMap with the logo shown. That whole
     * layout is rendered to a PNG, written under Constant.ALVIRIX_PATH and sent with ACTION_SEND.
     * Nothing happens past the dialog while the map is not yet ready.
     */
    private void shareTrip() {

        // The dialog is dismissed in onResume, which runs when the chooser returns. If map is
        // null, nothing dismisses it here.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Sharing Trip...");
        progressDialog.show();

        if (map != null)
            map.snapshot(bmp -> {

                LinearLayout logo = layoutMap.findViewById(R.id.iv_alvirix);
                logo.setVisibility(View.VISIBLE);
                TextView tvTrackedBy = layoutMap.findViewById(R.id.tv_tracked_by);
                TextView tvAlvirix = layoutMap.findViewById(R.id.tv_alvirix);

                // The overlay text and gradients are recoloured to suit the saved map style, so
                // the branded overlay stays readable in the exported image.
                int style = Storage.restoreInt(activity, "map_style_", null);

                if (style != 0) {

                    switch (style) {

                        case R.raw.style_dark:

                            tvTrackedBy.setTextColor(getResources().getColor(R.color.white));
                            tvAlvirix.setTextColor(getResources().getColor(R.color.white));

                            break;

                        case R.raw.style_light:

                            tvTrackedBy.setTextColor(getResources().getColor(R.color.black));
                            tvAlvirix.setTextColor(getResources().getColor(R.color.black));
                            topGradient.setBackgroundResource(R.drawable.background_gradient_white_2);
                            bottomGradient.setBackgroundResource(R.drawable.background_gradient_white_2);
                            vehicleInfo.setBackgroundResource(R.drawable.background_gradient_white_2);

                            break;

                        case R.raw.style_fresh:

                            tvTrackedBy.setTextColor(getResources().getColor(R.color.black));
                            tvAlvirix.setTextColor(getResources().getColor(R.color.black));
                            topGradient.setBackgroundResource(R.drawable.background_gradient_brown_2);
                            bottomGradient.setBackgroundResource(R.drawable.background_gradient_brown_2);
                            vehicleInfo.setBackgroundResource(R.drawable.background_gradient_brown_2);

                            break;

                        // The hybrid constant sits in the same switch as the raw resource ids
                        // because both kinds of value are saved under the same key.
                        case GoogleMap.MAP_TYPE_HYBRID:

                            tvTrackedBy.setTextColor(getResources().getColor(R.color.white));
                            tvAlvirix.setTextColor(getResources().getColor(R.color.white));

                            break;
                    }

                } else {

                    tvTrackedBy.setTextColor(getResources().getColor(R.color.black));
                    tvAlvirix.setTextColor(getResources().getColor(R.color.black));
                    topGradient.setBackgroundResource(R.drawable.background_gradient_brown_2);
                    bottomGradient.setBackgroundResource(R.drawable.background_gradient_brown_2);
                    vehicleInfo.setBackgroundResource(R.drawable.background_gradient_brown_2);
                }

                // The live MapView renders poorly into a Canvas, so the snapshot bitmap is shown
                // in an ImageView inside layoutMap and captured in its place.
                ImageView imageView = layoutMap.findViewById(R.id.btn_image);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bmp);

                // Renders the whole map layout, including the logo, gradients and snapshot image,
                // as it is laid out now.
                Bitmap bitmap = createBitmapFromView(layoutMap);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG compression is lossless, so the quality value 100 has no effect on the
                // result.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

                File folder = new File(Constant.ALVIRIX_PATH);

                if (!folder.exists()) {

                    //noinspection ResultOfMethodCallIgnored
                    folder.mkdirs();
                }

                // The file name is the activity's date plus the page index, so sharing the same
                // page again overwrites the earlier file.
                file = new File(Constant.ALVIRIX_PATH, activity.date + "-" + position + ".png");

                try {

                    //noinspection ResultOfMethodCallIgnored
                    file.createNewFile();
                    FileOutputStream fo = new FileOutputStream(file);
                    fo.write(bytes.toByteArray());
                    // The logo and snapshot image are hidden again only after a successful write.
                    // After an IOException they stay visible.
                    logo.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                } catch (IOException e) {

                    e.printStackTrace();
                }

                // Rebuilds the same path as file to get the URI sent as EXTRA_STREAM.
                Uri uri = Uri.fromFile(new File(Constant.ALVIRIX_PATH+"/"+activity.date+"-"+position+".png"));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, uri);


                // Request code 1 is checked in onActivityResult, which deletes the PNG.
                startActivityForResult(Intent.createChooser(intent, "Share Trip"), 1);

            });

    }

    /**
     * The hybrid constant switches the map type and skips JSON styling. Any other value is loaded
     * as a raw JSON style, and a missing resource shows a snackbar instead of throwing.
     */
    private void setMapStyle(int style) {

        if (style == GoogleMap.MAP_TYPE_HYBRID) {

            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        } else {

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            try {

                map.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                        activity, style));

            } catch (Resources.NotFoundException e) {

                Snackbar.make(mapView, "Map style not found", Snackbar.LENGTH_LONG).show();
            }
        }

        // Dark and hybrid maps get black gradients with light text. Fresh and light maps get brown
        // or white gradients with black text. Other values keep the current look.
        if (style == R.raw.style_dark || style == GoogleMap.MAP_TYPE_HYBRID) {

            topGradient.setBackgroundResource(R.drawable.background_gradient_black);
            bottomGradient.setBackgroundResource(R.drawable.background_gradient_black);
            vehicleInfo.setBackgroundResource(R.drawable.background_gradient_black);
            setTextWhite();

        } else if (style == R.raw.style_fresh) {

            topGradient.setBackgroundResource(R.drawable.background_gradient_brown);
            bottomGradient.setBackgroundResource(R.drawable.background_gradient_brown);
            vehicleInfo.setBackgroundResource(R.drawable.background_gradient_brown);
            setTextBlack();

        } else if (style == R.raw.style_light) {

            topGradient.setBackgroundResource(R.drawable.background_gradient_white);
            bottomGradient.setBackgroundResource(R.drawable.background_gradient_white);
            vehicleInfo.setBackgroundResource(R.drawable.background_gradient_white);
            setTextBlack();
        }
    }

    /**
     * The view is measured with UNSPECIFIED specs, so it takes its preferred size rather than its
     * on-screen bounds. It is then laid out at the origin and drawn into an ARGB_8888 bitmap of
     * that size. A zero measured width or height makes createBitmap throw.
     */
    private Bitmap createBitmapFromView(View view) {

        int widthSpecs = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpecs = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(widthSpecs, heightSpecs);

        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.draw(c);

        return bitmap;
    }

    private void setTextBlack() {

        tvDistance.setTextColor(getResources().getColor(R.color.black));
        tvDuration.setTextColor(getResources().getColor(R.color.black));
        tvAvgSpeed.setTextColor(getResources().getColor(R.color.black));
        tvMaxSpeed.setTextColor(getResources().getColor(R.color.black));
        tvDistanceText.setTextColor(getResources().getColor(R.color.black));
        tvDurationText.setTextColor(getResources().getColor(R.color.black));
        tvSpeedIdleText.setTextColor(getResources().getColor(R.color.black));
        tvMaxSpeedText.setTextColor(getResources().getColor(R.color.black));
        tvDriveMark.setTextColor(getResources().getColor(R.color.black));
        layoutScoring.setBackgroundResource(R.drawable.circle_black_2);
    }

    /**
     * Stat values turn yellow and labels white for readability on dark maps.
     */
    private void setTextWhite() {

        tvDistance.setTextColor(getResources().getColor(R.color.yellow));
        tvDuration.setTextColor(getResources().getColor(R.color.yellow));
        tvAvgSpeed.setTextColor(getResources().getColor(R.color.yellow));
        tvMaxSpeed.setTextColor(getResources().getColor(R.color.yellow));
        tvDistanceText.setTextColor(getResources().getColor(R.color.white));
        tvDurationText.setTextColor(getResources().getColor(R.color.white));
        tvSpeedIdleText.setTextColor(getResources().getColor(R.color.white));
        tvMaxSpeedText.setTextColor(getResources().getColor(R.color.white));
        tvDriveMark.setTextColor(getResources().getColor(R.color.white));
        layoutScoring.setBackgroundResource(R.drawable.circle_white_stroke);
    }

    /**
     * MapView needs every host lifecycle callback forwarded to it. Returning from the share
     * chooser also lands here, which closes the sharing dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        if (progressDialog != null)
            progressDialog.dismiss();
    }


    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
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

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Receives activity results posted on the Otto bus and routes them into this fragment's
     * onActivityResult. It only receives them while the fragment is between onStart and onStop.
     */
    private Object mActivityResultSubscriber = new Object() {

        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {

            final int requestCode = event.getRequestCode();
            final int resultCode = event.getResultCode();
            final Intent data = event.getData();

            onActivityResult(requestCode, resultCode, data);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Register and unregister are paired across onStart and onStop, so the subscriber is never
        // registered twice.
        ActivityResultBus.getInstance().register(mActivityResultSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityResultBus.getInstance().unregister(mActivityResultSubscriber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The PNG is deleted only when the chooser returns result data. Otherwise the file stays
        // on storage.
        if (requestCode == 1) {

            if (data != null) {

                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:

                // An empty grantResults array means the request was interrupted, and it is treated
                // as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    shareTrip();

                } else {

                    Snackbar.make(layoutMap, getString(R.string.permission_share_trip), Snackbar.LENGTH_LONG).show();
                }

                break;

        }
    }
}
