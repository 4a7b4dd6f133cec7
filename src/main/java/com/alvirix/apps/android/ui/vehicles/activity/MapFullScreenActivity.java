/*
 * Shows one recorded trip, or all of a day's trips chained together, on a full-screen map, with a
 * speed chart whose selection moves the vehicle marker along the route. onCreate reads the intent
 * extras, fills the stat labels and restores the trip list. Once the map is ready it applies the
 * stored style, and 300 ms later it builds histories, the camera bounds, the first marker and the
 * chart entries. Each chart entry's x value is an index into histories, so a selection in
 * onValueSelected leads through updateMarker to new labels and a moved marker. The show-speed
 * button toggles the chart panel through shown_chart, and onBackPressed reads the same flag.
 */
package com.alvirix.apps.android.ui.vehicles.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.database.Data;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Position;
import com.alvirix.apps.android.model.TripDetails;
import com.alvirix.apps.android.ui.vehicles.helper.MapItems;
import com.alvirix.apps.android.ui.vehicles.helper.SpeedValueFormatter;
import com.alvirix.apps.android.utilities.Constant;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapFullScreenActivity extends AppCompatActivity implements
        SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener {

    private LineChart chart;
    private GoogleMap map;
    private Marker mapMarker;
    private MarkerOptions markerOptions;
    /**
     * Collects every route point. updateMapCamera builds bounds from it on each marker move, so
     * points are added before the first drawOneMarker call. LatLngBounds.Builder.build needs at
     * least one included point.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    private LinearLayout topGradient, bottomGradient, layoutScoring;
    private View formChart, btnChart;
    private CircleImageView imgChart;
    /**
     * id is the vehicle id that is matched against Device ids to find the marker icon and the
     * chart-button image.
     */
    private String date, id;
    /**
     * Tracked-at time of the first route point. updateMarker measures each selected point's
     * elapsed time from it.
     */
    private String start_date;
    private Button button_show_speed;
    /**
     * Ordered route points. The chart entry at x = i is histories.get(i), so this order must match
     * the order of the chart entries.
     */
    private List<Position> histories;
    private List<TripDetails> tripDetails;
    private TextView tvDistance, tvDuration, tvAvgSpeed, tvMaxSpeed, tvDistanceText,
            tvDurationText, tvSpeedIdle, tvMaxSpeedText, tvScore, tvDriveMark;
    /**
     * Trip index taken from the intent. 0 selects the whole-day view and also picks the
     * idle/avg-speed caption.
     */
    public int position;
    /**
     * Index in histories of the last selected point. marker() reads it to choose the anchor.
     */
    int marker_position = 0;
    /**
     * True while the chart panel is open. The button flips it and back navigation clears it.
     */
    private boolean shown_chart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_fullscreen);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        date = getIntent().getStringExtra("trip_date");
        id = getIntent().getStringExtra("vehicles_id");
        // A missing extra defaults to 0, which opens the whole-day view.
        position = getIntent().getIntExtra("trip_position", 0);

        // initUI reads position, so the extras are read first. setScore uses views that initUI
        // looks up, so it must run after initUI.
        initUI();
        setScore();

        tripDetails = new ArrayList<>();
        List<TripDetails> list = Data.restoreTripDetails(this);

        // A null restore leaves tripDetails empty, and the size checks later return early.
        if (list != null) {
            tripDetails.addAll(list);
        }

        // map is null until this callback runs, so the styling, drawing and the marker and
        // info-window setup all happen inside it.
        mapFragment.getMapAsync(googleMap -> {
            map = googleMap;
            map.getUiSettings().setMapToolbarEnabled(false);

            // A stored 0 falls back to the fresh style. Any other value goes to setMapStyle, which
            // treats it as either the hybrid map-type constant or a raw style resource id.
            int style = Storage.restoreInt(this, "map_style_", null);

            if (style == 0)
                setMapStyle(R.raw.style_fresh);
            else
                setMapStyle(style);

            // Runs 300 ms later on the thread that created the Handler. histories is replaced with
            // a fresh list each time this runs.
            new Handler().postDelayed(() -> {
                histories = new ArrayList<>();
                LatLng latLng;

                // Position 0 is the whole-day view. Every trip from index 1 onward is chained
                // together, while index 0 is checked but never drawn or added to histories. A
                // list without a trip past index 0 leaves the map empty.
                if (position == 0) {
                    // Returning here skips the bounds, marker and chart setup, so histories stays
                    // empty and start_date stays null.
                    if (tripDetails.size() < 2 || tripDetails.get(0) == null) {
                        return;
                    } else {
                        // Each trip adds its start point, then its recorded histories, then its
                        // end point, in that order. The chart x value is the index into histories,
                        // so this order is what maps a chart selection back to a spot on the
                        // route. As in MapItems, a trip whose start latitude is null is left out.
                        for (int i = 1; i < tripDetails.size(); i++) {
                            if (tripDetails.get(i).getStart().getLatitude() == null)
                                continue;

                            // Synthetic endpoint positions carry only coordinates and a timestamp.
                            // Their remaining fields are null.
                            Position start = new Position(
                                    "0",
                                    tripDetails.get(i).getStart().getLatitude(),
                                    tripDetails.get(i).getStart().getLongitude(),
                                    tripDetails.get(i).getStart().getTrackedAt(),
                                    null,
                                    null,
                                    null
                            );

                            histories.add(start);

                            if (tripDetails.get(i).getHistories() != null)
                                histories.addAll(tripDetails.get(i).getHistories());

                            Position end = new Position(
                                    "0",
                                    tripDetails.get(i).getEnd().getLatitude(),
                                    tripDetails.get(i).getEnd().getLongitude(),
                                    tripDetails.get(i).getEnd().getTrackedAt(),
                                    null,
                                    null,
                                    null
                            );

                            histories.add(end);
                        }

                        // If every trip after index 0 has a null start latitude, nothing was
                        // added, and this return avoids reading get(0) from an empty list.
                        if (histories.isEmpty())
                            return;

                        // The first marker position and the time origin for the chart both come
                        // from the first drawn trip, whose start heads histories.
                        latLng = new LatLng(
                                histories.get(0).getLatitude(),
                                histories.get(0).getLongitude()
                        );
                        start_date = histories.get(0).getTrackedAt();

                        // Draws the polylines for the whole trip list with the chosen style. Only
                        // the marker and the chart use histories.
                        MapItems.drawAllPolylineWithSpeedSign(
                                map,
                                tripDetails,
                                this,
                                style
                        );
                    }
                } else {
                    // A position past the end of the list, or a null entry, leaves the map empty,
                    // the same as the whole-day early return.
                    if (position >= tripDetails.size() || tripDetails.get(position) == null) {
                        return;
                    } else {

                        Position start = new Position(
                                "0",
                                tripDetails.get(position).getStart().getLatitude(),
                                tripDetails.get(position).getStart().getLongitude(),
                                tripDetails.get(position).getStart().getTrackedAt(),
                                null,
                                null,
                                null
                        );

                        histories.add(start);

                        if (tripDetails.get(position).getHistories() != null)
                            histories.addAll(tripDetails.get(position).getHistories());

                        Position end = new Position(
                                "0",
                                tripDetails.get(position).getEnd().getLatitude(),
                                tripDetails.get(position).getEnd().getLongitude(),
                                tripDetails.get(position).getEnd().getTrackedAt(),
                                null,
                                null,
                                null
                        );

                        histories.add(end);

                        // Equal to histories.get(0), the start point that was just added.
                        latLng = new LatLng(
                                tripDetails.get(position).getStart().getLatitude(),
                                tripDetails.get(position).getStart().getLongitude()
                        );
                        start_date = tripDetails.get(position).getStart().getTrackedAt();

                        // Draws only the selected trip's polyline.
                        MapItems.drawPolylineWithSpeedSign(
                                position,
                                map,
                                tripDetails,
                                this,
                                style
                        );
                    }
                }

                // The synthetic endpoints are included as well, so the camera frames the full
                // route from start to end.
                for (Position p : histories)
                    builder.include(new LatLng(p.getLatitude(), p.getLongitude()));

                // marker_position is still 0 here, so the first marker gets the start/end anchor.
                // setGraphData needs histories to be complete.
                drawOneMarker(id, latLng);
                setGraphData();
            }, 300);

            // Untitled markers consume the click; titled ones open their info window
            map.setOnMarkerClickListener(marker -> {
                if (marker.getTitle() == null) {
                    return true;
                } else {
                    return false;
                }
            });

            // Installed right away, not after the delay, so titled markers drawn by MapItems get
            // the custom bubble.
            setViolationBubble();
        });
    }

    private void initUI() {
        tvDistance = findViewById(R.id.tv_distance);
        tvDuration = findViewById(R.id.tv_duration);
        tvAvgSpeed = findViewById(R.id.tv_speed);
        tvMaxSpeed = findViewById(R.id.tv_max_speed);
        tvDistanceText = findViewById(R.id.tv_distance_text);
        tvDurationText = findViewById(R.id.tv_duration_text);
        tvSpeedIdle = findViewById(R.id.tv_speed_idle);
        tvMaxSpeedText = findViewById(R.id.tv_max_speed_text);
        tvScore = findViewById(R.id.tv_scoring);
        tvDriveMark = findViewById(R.id.tv_drivemark);
        layoutScoring = findViewById(R.id.layout_scoring);

        // tvAvgSpeed shows the trip_idle extra under either caption. Only the caption text changes
        // with position.
        tvDistance.setText(getIntent().getStringExtra("trip_distance"));
        tvDuration.setText(getIntent().getStringExtra("trip_duration"));
        tvAvgSpeed.setText(getIntent().getStringExtra("trip_idle"));
        tvMaxSpeed.setText(getIntent().getStringExtra("trip_max_speed"));

        if (position == 0)
            tvSpeedIdle.setText("IDLE DURATION");
        else
            tvSpeedIdle.setText("AVG SPEED");

        topGradient = findViewById(R.id.top_gradient);
        bottomGradient = findViewById(R.id.view_vehicle_info);
        button_show_speed = findViewById(R.id.button_show_speed);

        // Looks up the chart views, which setGraphData and the button handlers use later.
        initChart();

        // The flag is flipped after the call, so a false value opens the panel and a true value
        // closes it.
        button_show_speed.setOnClickListener(v -> {
            if (!shown_chart)
                showGraph();
            else
                hideGraph();

            shown_chart = !shown_chart;
        });
    }

    private void setScore() {
        String score = getIntent().getStringExtra("trip_score");

        if (score != null) {
            // Only the exact string "100" gets text size 20f. Any other score keeps the size set
            // in the layout.
            if (score.equals("100"))
                tvScore.setTextSize(20f);

            tvScore.setText(score);
            tvScore.setVisibility(View.VISIBLE);
            tvDriveMark.setVisibility(View.VISIBLE);
            layoutScoring.setVisibility(View.VISIBLE);
        } else {
            tvScore.setVisibility(View.GONE);
            tvDriveMark.setVisibility(View.GONE);
            layoutScoring.setVisibility(View.GONE);
        }
    }

    private void setViolationBubble() {
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // Inflated before the title check. For an untitled marker the view is thrown away.
                View v = getLayoutInflater().inflate(R.layout.bubble_violation, null);

                TextView tvViolation = v.findViewById(R.id.tv_violation);
                TextView tvViolationDesc = v.findViewById(R.id.tv_violation_description);

                if (marker.getTitle() == null) {
                    return null;
                } else {
                    // The title doubles as the policy name. For example, title "speed" gives
                    // "Breaking speed policy" with the quoted snippet on the next line. Title
                    // "movement" is shown as a time policy instead.
                    tvViolation.setText(marker.getTitle());

                    String desc = marker.getTitle();

                    if (desc.equals("movement"))
                        tvViolationDesc.setText("Breaking time policy\n\"" + marker.getSnippet() + "\"");
                    else
                        tvViolationDesc.setText("Breaking " + desc + " policy\n\"" + marker.getSnippet() + "\"");
                }

                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Google Maps calls this only when getInfoWindow returns null. Returning null here
                // too uses the default info window.
                return null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open chart. Only when the chart is closed does the
        // activity finish, with its shared-element transition.
        if (shown_chart) {
            shown_chart = false;
            hideGraph();
        } else
            super.supportFinishAfterTransition();
    }

    private void setMapStyle(int style) {
        // The hybrid map-type constant shares the int with resource ids. Any other value is loaded
        // as a raw JSON style on a normal map, and a missing resource is only printed, which
        // leaves the map unstyled.
        if (style == GoogleMap.MAP_TYPE_HYBRID) {
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            try {
                map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, style));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        // Dark and hybrid maps get black gradients with light text. Fresh and light styles get
        // dark text. Any other style keeps the gradients and text colours from the layout.
        if (style == R.raw.style_dark || style == GoogleMap.MAP_TYPE_HYBRID) {
            topGradient.setBackgroundResource(R.drawable.background_gradient_black);
            bottomGradient.setBackgroundResource(R.drawable.background_gradient_black);

            setTextWhite();
        } else if (style == R.raw.style_fresh) {
            topGradient.setBackgroundResource(R.drawable.background_gradient_brown);
            bottomGradient.setBackgroundResource(R.drawable.background_gradient_brown);

            setTextBlack();
        } else if (style == R.raw.style_light) {
            topGradient.setBackgroundResource(R.drawable.background_gradient_white);
            bottomGradient.setBackgroundResource(R.drawable.background_gradient_white);

            setTextBlack();
        }
    }

    private void setTextBlack() {
        tvDistance.setTextColor(getResources().getColor(R.color.black));
        tvDuration.setTextColor(getResources().getColor(R.color.black));
        tvAvgSpeed.setTextColor(getResources().getColor(R.color.black));
        tvMaxSpeed.setTextColor(getResources().getColor(R.color.black));
        tvDistanceText.setTextColor(getResources().getColor(R.color.black));
        tvDurationText.setTextColor(getResources().getColor(R.color.black));
        tvSpeedIdle.setTextColor(getResources().getColor(R.color.black));
        tvMaxSpeedText.setTextColor(getResources().getColor(R.color.black));
        tvDriveMark.setTextColor(getResources().getColor(R.color.black));
        layoutScoring.setBackgroundResource(R.drawable.circle_black_2);
    }

    private void setTextWhite() {
        // Values turn yellow and captions turn white, for contrast on the black gradient.
        tvDistance.setTextColor(getResources().getColor(R.color.yellow));
        tvDuration.setTextColor(getResources().getColor(R.color.yellow));
        tvAvgSpeed.setTextColor(getResources().getColor(R.color.yellow));
        tvMaxSpeed.setTextColor(getResources().getColor(R.color.yellow));
        tvDistanceText.setTextColor(getResources().getColor(R.color.white));
        tvDurationText.setTextColor(getResources().getColor(R.color.white));
        tvSpeedIdle.setTextColor(getResources().getColor(R.color.white));
        tvMaxSpeedText.setTextColor(getResources().getColor(R.color.white));
        tvDriveMark.setTextColor(getResources().getColor(R.color.white));
        layoutScoring.setBackgroundResource(R.drawable.circle_white_stroke);
    }

    private void setGraphData() {
        ArrayList<Entry> values = new ArrayList<>();
        int distance = 0;

        // Builds one entry per route point and stores a running distance on each point, so
        // updateMarker can show the distance travelled up to a selected point. For example,
        // distances 0, 150 and 200 give sums 0, 150 and 350.
        for (int i = 0; i < histories.size(); i++) {
            // The speed text must be a number followed by exactly " km/h". For example, "42 km/h"
            // becomes 42f. Any other format makes parseFloat throw.
            float val = Float.parseFloat(
                    StatFormatter.setSpeed(histories.get(i).getSpeed()).replace(" km/h", "")
            );

            // x is the integer index i. onValueSelected rounds it back to find the point in
            // histories.
            values.add(new Entry(i, val, null));
            distance += histories.get(i).getDistance();
            histories.get(i).setDistance_sum(distance);
        }

        LineDataSet set1;

        // When the chart already holds a data set, it is refilled in place and the chart is
        // notified. Otherwise a styled set is created once.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();

        } else {
            set1 = new LineDataSet(values, "");

            set1.setDrawIcons(false);
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setCubicIntensity(0.2f);
            set1.setColor(Color.parseColor("#FFF77C03"));
            set1.setDrawValues(false);
            set1.setDrawCircles(false);
            set1.setDrawHighlightIndicators(false);
            set1.setHighlightEnabled(true);
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(true);

            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    // The fill runs from the line down to the left axis minimum, not to zero.
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });

            // From SDK 18 the area under the line uses the fade drawable. Older versions get a
            // flat orange fill.
            if (Utils.getSDKInt() >= 18)
                set1.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.fade_red));
            else
                set1.setFillColor(Color.parseColor("#FFF77C03"));

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData data = new LineData(dataSets);
            chart.setData(data);
        }

        chart.getLegend().setEnabled(false);
    }

    /**
     * Sets up a chart that cannot be zoomed, with no x axis or right axis, and four unforced
     * left-axis labels in km/h. Selections are reported to this activity.
     */
    private void initChart() {
        imgChart = findViewById(R.id.iv_profile);
        chart = findViewById(R.id.chart1);
        formChart = findViewById(R.id.formChart);
        btnChart = findViewById(R.id.btnChart);

        chart.getDescription().setEnabled(false);
        chart.setScaleEnabled(false);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.setDrawGridBackground(false);
        chart.setBackgroundColor(Color.parseColor("#1D2333"));

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);

        SpeedValueFormatter unit = new SpeedValueFormatter(" KM/H");

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(Color.parseColor("#FF555555"));
        leftAxis.setDrawGridLines(false);
        leftAxis.setLabelCount(4, false);
        leftAxis.setAxisLineColor(Color.parseColor("#FF555555"));
        leftAxis.setValueFormatter(unit);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
    }

    private void initBtnChart(String id) {
        // A cached image named after the vehicle id takes priority. Otherwise the matching
        // device's marker URL is loaded, and no match leaves the image unchanged.
        File imgFile = new File(Constant.MARKER_PATH + id + ".jpg");

        if (imgFile.exists())
            Picasso.get().load(imgFile).placeholder(R.drawable.default_avatar).into(imgChart);
        else {
            List<Device> devices = VehicleDataSource.getVehicleList();

            if (devices != null)
                for (Device device : devices)
                    if (device.getId().equals(id))
                        Picasso.get().load(device.getMarker()).placeholder(R.drawable.default_avatar).into(imgChart);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The highlight's pixel x positions the floating chart button. A pixel value of exactly 0
        // is replaced with a fixed offset first.
        float x = h.getXPx();

        if (x == 0f) {
            x = 131.25f;
        }

        // Entry x values are whole indices, so rounding gives the histories index.
        updateMarker(Math.round(e.getX()));

        // Zero duration moves the button at once, 26 px to the left of the highlight pixel.
        btnChart.animate().x(x - 26.0f).setDuration(0).start();
        btnChart.setVisibility(View.VISIBLE);
    }

    /**
     * The parameter is an index into histories and shadows the trip-index field. It is stored
     * first so that marker() picks the right anchor.
     */
    private void updateMarker(int position) {
        marker_position = position;
        Position p = histories.get(position);
        long milis = DateFormatter.getDifferenceinMilis(
                DateFormatter.stringToDate(null, start_date),
                DateFormatter.stringToDate(null, p.getTrackedAt())
        );
        // Integer division drops the milliseconds. For example, 95,500 ms becomes 95 s before it
        // is formatted.
        long second = milis / 1000;

        Log.d("DISTANCE ", "" + p.getDistance_sum());
        tvDistance.setText(Math.round(p.getDistance_sum() / 1000) + " km");
        tvDuration.setText(StatFormatter.setUsage("" + second));
        // While the chart is open, the avg-speed and max-speed views show this point's time and
        // speed, under the TIME and SPEED captions set by showGraph.
        tvAvgSpeed.setText(DateFormatter.getTimeUTC(p.getTrackedAt(), true));
        tvMaxSpeed.setText(StatFormatter.setSpeed(p.getSpeed()));

        LatLng latLng = new LatLng(p.getLatitude(), p.getLongitude());
        drawOneMarker(id, latLng);
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only redraws the chart. The progress value is not read.
        chart.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The first call creates the marker with an icon built from the vehicle id. Later calls only
     * move and re-anchor it, and the icon is never rebuilt.
     */
    public void marker(LatLng pos, String id) {
        if (mapMarker == null) {
            // The first and last route points are anchored at 0.25 of the icon height, and every
            // other point at its centre. For example, with 10 points, indices 0 and 9 use 0.25.
            if (marker_position == 0 || marker_position == histories.size() - 1) {
                markerOptions = new MarkerOptions()
                        .position(pos)
                        .zIndex(2f)
                        .icon(BitmapDescriptorFactory.fromBitmap(
                                com.alvirix.apps.android.utilities.Utils.setMarkerData(this, id)))
                        .anchor(0.5f, 0.25f);
            } else {
                markerOptions = new MarkerOptions()
                        .position(pos)
                        .zIndex(2f)
                        .icon(BitmapDescriptorFactory.fromBitmap(
                                com.alvirix.apps.android.utilities.Utils.setMarkerData(this, id)))
                        .anchor(0.5f, 0.5f);
            }

            mapMarker = map.addMarker(markerOptions);
        } else {
            if (marker_position == 0 || marker_position == histories.size() - 1) {
                mapMarker.setAnchor(0.5f, 0.25f);
            } else {
                mapMarker.setAnchor(0.5f, 0.5f);
            }

            mapMarker.setPosition(pos);
        }

        // Each move re-fits the camera to the bounds of the whole route, not to the marker alone.
        updateMapCamera();
    }

    public void drawOneMarker(String id, LatLng latLng) {
        // Nothing is drawn when the cached device list is null or has no device with this id.
        List<Device> devices = VehicleDataSource.getVehicleList();

        if (devices != null) {
            for (Device device : devices) {
                if (device.getId().equals(id)) {
                    if (latLng != null) {
                        marker(latLng, device.getId());
                        initBtnChart(device.getId());

                    } else {
                        // A null latLng falls back to the device's current location. Any
                        // exception, such as one from a missing current position, is only printed.
                        try {
                            Double lat = device.getCurrent().getLatitude();
                            Double lng = device.getCurrent().getLongitude();

                            LatLng pos = new LatLng(lat, lng);
                            marker(pos, device.getId());
                            initBtnChart(device.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void hideGraph() {
        // The same slide-down animation is set on the chart, the panel, the gradient and the
        // button.
        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

        formChart.setAnimation(slideDown);

        chart.setAnimation(slideDown);
        bottomGradient.setAnimation(slideDown);
        button_show_speed.setAnimation(slideDown);

        // The panel stays visible for 295 ms, so it is hidden only after the slide-down has
        // played.
        new Handler().postDelayed(() -> {
            formChart.setVisibility(View.GONE);
        }, 295);

        if (position == 0)
            tvSpeedIdle.setText("IDLE DURATION");
        else
            tvSpeedIdle.setText("AVG SPEED");

        // Restores the captions and the intent values that updateMarker overwrote while the chart
        // was open.
        tvMaxSpeedText.setText("MAX SPEED");

        tvAvgSpeed.setText(getIntent().getStringExtra("trip_idle"));
        tvMaxSpeed.setText(getIntent().getStringExtra("trip_max_speed"));
        tvDistance.setText(getIntent().getStringExtra("trip_distance"));
        tvDuration.setText(getIntent().getStringExtra("trip_duration"));
    }

    private void showGraph() {
        // The panel is made visible before the slide-up, so the animation runs on a shown view.
        formChart.setVisibility(View.VISIBLE);

        tvSpeedIdle.setText("TIME");
        tvMaxSpeedText.setText("SPEED");

        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        bottomGradient.setAnimation(slideUp);
        chart.setAnimation(slideUp);

        // Highlights entry x = 0 and, with the listener flag set, fires onValueSelected. That
        // moves the marker to the first route point and fills in the TIME and SPEED values.
        chart.highlightValue(0f, 0, true);
    }

    private void updateMapCamera() {
        LatLngBounds bounds = builder.build();
        // Fits every route point with 130 px of padding on each side.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 130));
    }
}
