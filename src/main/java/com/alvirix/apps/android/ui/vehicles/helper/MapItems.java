/*
 * Draws vehicle trips on a GoogleMap: route polylines, violation markers, break markers at history
 * points, and lettered start and end markers that setMarkerData renders from layouts. Each draw
 * method then moves the camera to fit the route. Each one clears the map first, so only the most
 * recent call's drawing stays. The single-trip methods take one trip by index and build its points
 * with polyLines as start, histories, end. The all-trip methods walk the list, skip any entry that
 * is the same object as the first, and join points segment by segment, while the speed-sign
 * variants colour each segment by a speed band.
 */
package com.alvirix.apps.android.ui.vehicles.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.model.Position;
import com.alvirix.apps.android.model.TripDetails;
import com.alvirix.apps.android.model.Violation;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.alvirix.apps.android.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapItems {

    /**
     * Draws one trip, tripDetailses[index]. The map is cleared first, so earlier drawings are
     * gone. The trip's violations list must not be null.
     */
    public static void drawPolyline(int index, GoogleMap mMap, List<TripDetails> tripDetailses, Activity activity, int mapStyle) {
        // Removes every marker and polyline on the map, including those drawn by the other methods
        // here.
        mMap.clear();

        //create polyline start, histories, end to array
        ArrayList<LatLng> polylines;
        // One continuous line through the start, each history point and the end, in that order.
        polylines = polyLines(index,tripDetailses);

        //set polyline
        mMap.addPolyline(new PolylineOptions()
                .addAll(polylines)
                .color(activity.getResources().getColor(R.color.marker_start))
                .width(12));

        //get violation
        List<Violation> violations = tripDetailses.get(index).getViolations();

        //for each violation draw marker
        for (Violation violation: violations){
            // zIndex 1 draws violation markers above the route line. The anchor centres the icon
            // on the point, and the info window shows policy type as title and description as
            // snippet.
            mMap.addMarker(new MarkerOptions()
                    .zIndex(1)
                    .position(new LatLng(violation.getLatitude(), violation.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.vio_icon))
                    .title(violation.getPolicyType())
                    .snippet(violation.getDescription())
                    .anchor(0.5f,0.5f));
        }

        // get histories
        List<Position> histories = tripDetailses.get(index).getHistories();
        // Start and end latitude and longitude must be non-null. They are boxed values
        // (drawAllPolyline compares them to null), and unboxing a null into LatLng throws
        // NullPointerException.
        LatLng start = new LatLng(tripDetailses.get(index).getStart().getLatitude(),
                tripDetailses.get(index).getStart().getLongitude());
        LatLng end = new LatLng(tripDetailses.get(index).getEnd().getLatitude(),
                tripDetailses.get(index).getEnd().getLongitude());

        //Draw marker start and end
        mMap.addMarker(new MarkerOptions()
                .position(start)
                .zIndex(1)
                .icon(BitmapDescriptorFactory.fromBitmap(setMarkerData("start", "A", activity, mapStyle)))
                .anchor(0.5f,0.5f));

        mMap.addMarker(new MarkerOptions()
                .position(end)
                .zIndex(1)
                .icon(BitmapDescriptorFactory.fromBitmap(setMarkerData("stop", "B", activity, mapStyle)))
                .anchor(0.5f,0.5f));


        //Move camera
        if (histories.size()==1){
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(histories.get(0).getLatitude(), histories.get(0).getLongitude())).zoom(13).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Position position : histories) {
                builder.include(new LatLng(position.getLatitude(), position.getLongitude()));
            }
            builder.include(new LatLng(tripDetailses.get(index).getStart().getLatitude(), tripDetailses.get(index).getStart().getLongitude()));
            builder.include(new LatLng(tripDetailses.get(index).getEnd().getLatitude(), tripDetailses.get(index).getEnd().getLongitude()));
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),130));
        }
    }

    /**
     * Returns histories.size() + 2 points: the start first, the histories in list order, the end
     * last. Example: 3 histories give 5 points, which drawPolylineWithSpeedSign splits into 4
     * segments.
     */
    public static ArrayList<LatLng> polyLines(int index, List<TripDetails> tripDetailses){
        //get histories
        List<Position> histories = tripDetailses.get(index).getHistories();
        //get polyline
        ArrayList<LatLng> polylines = new ArrayList<>();
        Position start = tripDetailses.get(index).getStart();

        //add start
        polylines.add(new LatLng(start.getLatitude(),
                start.getLongitude()));

        //add histories
        for (Position position : histories) {
            polylines.add(new LatLng(position.getLatitude(),
                    position.getLongitude()));
        }

        //add end
        Position end = tripDetailses.get(index).getEnd();
        polylines.add(new LatLng(end.getLatitude(),
                end.getLongitude()));
        return polylines;
    }

    /**
     * Draws every trip except the first entry as chained two-point segments, with a break marker
     * at each history point. Only if some drawn trip had a history point does it fit the camera
     * and add violation, start and final end markers.
     */
    public static void drawAllPolyline(GoogleMap mMap, List<TripDetails> tripDetailses, Activity activity, int mapStyle) {
        if (mMap != null) {
            mMap.clear();
        }

        // Collects only history points. It serves just as the test for whether any history point
        // was drawn.
        ArrayList<LatLng> polylines = new ArrayList<>();
        LatLng startPoint, endPoint;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (TripDetails tripDetail : tripDetailses) {
            // Reference comparison: any entry that is the same object as the first is skipped, so
            // the first entry is never drawn.
            if (tripDetail!=tripDetailses.get(0)){
                // A trip with a null start latitude is skipped whole: it gets no segments here
                // and, below, no start marker.
                if (tripDetail.getStart().getLatitude()!=null) {
                    Position start = tripDetail.getStart();
                    startPoint = new LatLng(start.getLatitude(), start.getLongitude());
                    List<Position> histories = tripDetail.getHistories();
                    // Inflated once per trip and rendered to a new bitmap for each history marker.
                    View breakView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.custom_marker_break2, null);

                    int colorPolyline = activity.getResources().getColor(R.color.marker_start);
                    for (Position position : histories) {
                        endPoint = new LatLng(position.getLatitude(), position.getLongitude());
                        polylines.add(endPoint);
                        builder.include(endPoint);

                        // Each history point closes a segment from the previous point, beginning
                        // at the trip start, so the segments chain start, h1, h2 and so on.
                        PolylineOptions options = new PolylineOptions()
                                .zIndex(1)
                                .add(startPoint, endPoint)
                                .width(12);

                        options.color(colorPolyline);

                        mMap.addPolyline(options);
                        mMap.addMarker(new MarkerOptions()
                                .position(endPoint)
                                .zIndex(0)
                                .icon(BitmapDescriptorFactory.fromBitmap(Utils.createBitmapFromView(activity, breakView)))
                                .anchor(0.5f, 0.5f));
                        startPoint = endPoint;

                    }
                    Position end = tripDetail.getEnd();
                    endPoint = new LatLng(end.getLatitude(), end.getLongitude());
                    // The end goes into the bounds but not into polylines, so a trip with no
                    // histories never counts toward moving the camera.
                    builder.include(endPoint);

                    // Closing segment from the last history point, or from the start when there
                    // are none, to the end, with round joints.
                    PolylineOptions options = new PolylineOptions()
                            .zIndex(1)
                            .add(startPoint, endPoint);

                    options.color(activity.getResources().getColor(R.color.marker_start));
                    options.width(12);
                    options.jointType(JointType.ROUND);

                    mMap.addPolyline(options);
                }
            }

        }

        // All markers below are drawn only inside this check. When no drawn trip has a history
        // point, the map shows lines but no markers.
        if (polylines.size() > 0) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 130);
            mMap.moveCamera(cameraUpdate);
            for (int a=0;a<tripDetailses.size();a++){
                TripDetails tripDetail = tripDetailses.get(a);

                if (a!=0) {
                    // Violations must be non-null here. drawAllPolylineWithSpeedSign checks for
                    // null before using them.
                    List<Violation> violations = tripDetail.getViolations();
                    if (violations.size() > 0) {
                        for (Violation violation : violations) {
                            mMap.addMarker(new MarkerOptions()
                                    .zIndex(1)
                                    .position(new LatLng(violation.getLatitude(), violation.getLongitude()))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.vio_icon))
                                    .title(violation.getPolicyType())
                                    .snippet(violation.getDescription())
                                    .anchor(0.5f,0.5f));
                        }
                    }
                    // The start marker of trip a is labelled from a, the same index used by the
                    // loop. A trip skipped above for its null start latitude gets none.
                    if (tripDetail.getStart().getLatitude() != null) {
                        startPoint = new LatLng(tripDetail.getStart().getLatitude(), tripDetail.getStart().getLongitude());

                        mMap.addMarker(new MarkerOptions()
                                .position(startPoint)
                                .zIndex(1)
                                .icon(BitmapDescriptorFactory.fromBitmap(setMarkerData("start", Utils.getCharForNumber(a), activity, mapStyle)))
                                .anchor(0.5f,0.5f));
                    }
                }
                // The last entry's end gets the next label, getCharForNumber(a + 1), in the start
                // layout. Example: with entries 0 to 2, trips 1 and 2 get labels from 1 and 2, and
                // the last end gets its label from 3.
                if (a==tripDetailses.size()-1){
                    LatLng lastEnd = new LatLng(tripDetail.getEnd().getLatitude(), tripDetail.getEnd().getLongitude());
                    mMap.addMarker(new MarkerOptions()
                            .position(lastEnd)
                            .zIndex(1)
                            .icon(BitmapDescriptorFactory.fromBitmap(setMarkerData("start", Utils.getCharForNumber(a+1), activity, mapStyle)))
                            .anchor(0.5f,0.5f));
                }
            }
        }
    }

    /**
     * Renders a marker view to a bitmap. "start" uses the start layout with the given text. Any
     * other state uses the stop layout and always shows "B", ignoring label.
     */
    private static Bitmap setMarkerData(String state, String label, Activity activity, int mapStyle){
        View marker;
        if (state.equals("start")) {
            marker = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.custom_marker_start, null);
            TextView tv_status = marker.findViewById(R.id.tv_status);

            //set text
            tv_status.setText(label);
            // For the fresh and light style resources, or a mapStyle of 0, the label is switched
            // to black. Any other style keeps the layout's text colour.
            if (mapStyle==R.raw.style_fresh||mapStyle==R.raw.style_light||mapStyle==0){
                tv_status.setTextColor(activity.getResources().getColor(R.color.black));
            }
        }else {
            marker = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.custom_marker_stop, null);
            TextView tv_status = marker.findViewById(R.id.tv_status);
            tv_status.setText("B");
            if (mapStyle==R.raw.style_fresh||mapStyle==R.raw.style_light||mapStyle==0){
                tv_status.setTextColor(activity.getResources().getColor(R.color.black));
            }
        }
        // Both branches end here, rendering the inflated view to the bitmap that callers pass to
        // BitmapDescriptorFactory.fromBitmap.
        return Utils.createBitmapFromView(activity, marker);
    }

    /**
     * Same walk as drawAllPolyline, except that each segment and break marker take a colour from
     * the speed at the segment's end point. The markers are also added whether or not the camera
     * moved.
     */
    public static void drawAllPolylineWithSpeedSign(GoogleMap mMap, List<TripDetails> tripDetailses, Activity activity, int mapStyle){
        if (mMap != null) {
            mMap.clear();
        }

        ArrayList<LatLng> polylines = new ArrayList<>();
        LatLng startPoint, endPoint;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (TripDetails tripDetail : tripDetailses) {
            if (tripDetail!=tripDetailses.get(0)){
                if (tripDetail.getStart().getLatitude()!=null) {
                    Position start = tripDetail.getStart();
                    startPoint = new LatLng(start.getLatitude(), start.getLongitude());
                    List<Position> histories = tripDetail.getHistories();
                    // This break layout has an imBreak image, which is set for each point before
                    // that point's marker is rendered.
                    View breakView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.custom_marker_break, null);
                    for (Position position : histories) {
                        endPoint = new LatLng(position.getLatitude(), position.getLongitude());
                        polylines.add(endPoint);
                        builder.include(endPoint);
                        // setSpeed must return a number followed by exactly " km/h". Any other
                        // text makes parseFloat throw NumberFormatException.
                        float speed = Float.parseFloat(StatFormatter.setSpeed(position.getSpeed()).replace(" km/h", ""));
                        int colorPolyline;

                        // The same view is reused for the whole trip, so the image set below is
                        // what the next rendered bitmap shows.
                        ImageView breakImage = breakView.findViewById(R.id.imBreak);
                        PolylineOptions options = new PolylineOptions()
                                .zIndex(1)
                                .add(startPoint, endPoint)
                                .width(12);

                        // Bands, upper bounds inclusive: up to 40 low, 70 medium, 90 high, 120
                        // higher, 140 more_higher, and above that highest. Example: 85 lands in
                        // high, and exactly 40 lands in low.
                        if (speed <= 40) {
                            colorPolyline = activity.getResources().getColor(R.color.polyline_low);
                            breakImage.setImageResource(R.drawable.circle_polyline_low);
                        } else if (speed <= 70) {
                            colorPolyline = activity.getResources().getColor(R.color.polyline_medium);
                            breakImage.setImageResource(R.drawable.circle_polyline_medium);
                        } else if (speed <= 90) {
                            colorPolyline = activity.getResources().getColor(R.color.polyline_high);
                            breakImage.setImageResource(R.drawable.circle_polyline_high);
                        } else if (speed <= 120) {
                            colorPolyline = activity.getResources().getColor(R.color.polyline_higher);
                            breakImage.setImageResource(R.drawable.circle_polyline_higher);
                        } else if (speed <= 140) {
                            colorPolyline = activity.getResources().getColor(R.color.polyline_more_higher);
                            breakImage.setImageResource(R.drawable.circle_polyline_more_higher);
                        } else {
                            colorPolyline = activity.getResources().getColor(R.color.polyline_highest);
                            breakImage.setImageResource(R.drawable.circle_polyline_highest);
                        }
                        options.color(colorPolyline);

                        mMap.addPolyline(options);
                        // The break marker sits at the segment's end point, below the zIndex 1
                        // markers.
                        mMap.addMarker(new MarkerOptions()
                                .position(endPoint)
                                .zIndex(0)
                                .icon(BitmapDescriptorFactory.fromBitmap(Utils.createBitmapFromView(activity, breakView)))
                                .anchor(0.5f, 0.5f));
                        startPoint = endPoint;

                    }
                    Position end = tripDetail.getEnd();
                    endPoint = new LatLng(end.getLatitude(), end.getLongitude());
                    builder.include(endPoint);

                    PolylineOptions options = new PolylineOptions()
                            .zIndex(1)
                            .add(startPoint, endPoint);

                    // The closing segment to the trip end always uses the low colour, whatever the
                    // speed.
                    options.color(activity.getResources().getColor(R.color.polyline_low));
                    options.width(12);
                    options.jointType(JointType.ROUND);

                    mMap.addPolyline(options);
                }
            }

        }

        // builder.build() needs at least one included point, so as in drawAllPolyline the camera
        // moves only if some drawn trip had histories.
        if (polylines.size() > 0) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 130);
            mMap.moveCamera(cameraUpdate);
        }

        // Runs even when nothing was drawn and the camera did not move. Labels follow list
        // indexes, as in drawAllPolyline.
        for (int a=0;a<tripDetailses.size();a++){
            TripDetails tripDetail = tripDetailses.get(a);

            if (a!=0) {
                //get all violation
                if (tripDetail.getViolations()!=null) {
                    List<Violation> violations = tripDetail.getViolations();
                    if (violations.size() > 0) {
                        for (Violation violation : violations) {
                            mMap.addMarker(new MarkerOptions()
                                    .zIndex(1)
                                    .position(new LatLng(violation.getLatitude(), violation.getLongitude()))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.vio_icon))
                                    .title(violation.getPolicyType())
                                    .snippet(violation.getDescription())
                                    .anchor(0.5f,0.5f));
                        }
                    }
                }
                //draw all start, except for trips skipped above for a null start latitude
                if (tripDetail.getStart().getLatitude() != null) {
                    startPoint = new LatLng(tripDetail.getStart().getLatitude(), tripDetail.getStart().getLongitude());

                    mMap.addMarker(new MarkerOptions()
                            .zIndex(1)
                            .position(startPoint)
                            .icon(BitmapDescriptorFactory.fromBitmap(setMarkerData("start", Utils.getCharForNumber(a), activity, mapStyle)))
                            .anchor(0.5f,0.5f));
                }
            }
            // Added even for a one-entry list: that lone entry, index 0, draws no lines but still
            // gets an end marker with its label from 1.
            if (a==tripDetailses.size()-1){
                LatLng lastEnd = new LatLng(tripDetail.getEnd().getLatitude(), tripDetail.getEnd().getLongitude());
                mMap.addMarker(new MarkerOptions()
                        .position(lastEnd)
                        .zIndex(1)
                        .icon(BitmapDescriptorFactory.fromBitmap(setMarkerData("start", Utils.getCharForNumber(a+1), activity, mapStyle)))
                        .anchor(0.5f,0.5f));
            }
        }
    }

    /**
     * Draws trip tripDetailses[index] with each segment coloured by speed. The trip needs at least
     * one history point: with none, firstPosition is null on the only pass.
     */
    public static void drawPolylineWithSpeedSign(int index, GoogleMap mMap, List<TripDetails> tripDetailses, Activity activity, int mapStyle) {
        mMap.clear();

        //create polyline start, histories, end to array
        ArrayList<LatLng> polylines;

        // Holds histories.size() + 2 points, so the loop below can always read index i + 1.
        polylines = polyLines(index, tripDetailses);

        //set polyline for speed sign
        Position firstPosition;
        // Carries the last history point into the final pass, so the segment from it to the end
        // takes its speed.
        Position previousPosition = null;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // One break view for the whole trip. Each marker renders it after its image is set for
        // that pass.
        View breakView = inflater
                .inflate(R.layout.custom_marker_break, null);
        // Runs histories.size() + 1 passes. Pass i draws polylines[i] to polylines[i + 1],
        // coloured by history i, the point the segment ends at. Example: with 2 histories, pass 0
        // is start to h0 by h0's speed, pass 1 is h0 to h1 by h1's speed, and pass 2 is h1 to end
        // by h1's speed.
        for (int i = 0; i <= tripDetailses.get(index).getHistories().size(); i++) {
            if (i < tripDetailses.get(index).getHistories().size()){
                firstPosition = tripDetailses.get(index).getHistories().get(i);
            }else{
                //last segment reuses the previous position
                firstPosition = previousPosition;
            }
            int colorPolyline;
            float speed = Float.parseFloat(StatFormatter.setSpeed(firstPosition.getSpeed()).replace(" km/h", ""));
            ImageView breakImage = breakView.findViewById(R.id.imBreak);
            PolylineOptions options = new PolylineOptions()
                    .zIndex(1)
                    .add(polylines.get(i), polylines.get(i + 1))
                    .width(12);

            // Same speed bands and drawables as drawAllPolylineWithSpeedSign.
            if (speed <= 40) {
                colorPolyline = activity.getResources().getColor(R.color.polyline_low);
                breakImage.setImageResource(R.drawable.circle_polyline_low);
            } else if (speed <= 70) {
                colorPolyline = activity.getResources().getColor(R.color.polyline_medium);
                breakImage.setImageResource(R.drawable.circle_polyline_medium);
            } else if (speed <= 90) {
                colorPolyline = activity.getResources().getColor(R.color.polyline_high);
                breakImage.setImageResource(R.drawable.circle_polyline_high);
            } else if (speed <= 120) {
                colorPolyline = activity.getResources().getColor(R.color.polyline_higher);
                breakImage.setImageResource(R.drawable.circle_polyline_higher);
            } else if (speed <= 140) {
                colorPolyline = activity.getResources().getColor(R.color.polyline_more_higher);
                breakImage.setImageResource(R.drawable.circle_polyline_more_higher);
            } else {
                colorPolyline = activity.getResources().getColor(R.color.polyline_highest);
                breakImage.setImageResource(R.drawable.circle_polyline_highest);
            }
            options.color(colorPolyline);

            mMap.addPolyline(options);
            // The marker goes at the segment's first point, so the first one sits on the trip
            // start. None of these lands on the end, which gets the B marker below.
            mMap.addMarker(new MarkerOptions()
                    .position(polylines.get(i))
                    .zIndex(0)
                    .icon(BitmapDescriptorFactory.fromBitmap(Utils.createBitmapFromView(activity, breakView)))
                    .anchor(0.5f, 0.5f));

            previousPosition = firstPosition;
        }

        //get violation
        List<Violation> violations = tripDetailses.get(index).getViolations();

        //for each violation draw marker
        for (Violation violation: violations){
            mMap.addMarker(new MarkerOptions()
                    .zIndex(1)
                    .position(new LatLng(violation.getLatitude(), violation.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.vio_icon))
                    .title(violation.getPolicyType())
                    .snippet(violation.getDescription())
                    .anchor(0.5f,0.5f));
        }


        // get histories
        List<Position> histories = tripDetailses.get(index).getHistories();
        LatLng start = new LatLng(tripDetailses.get(index).getStart().getLatitude(),
                tripDetailses.get(index).getStart().getLongitude());
        LatLng end = new LatLng(tripDetailses.get(index).getEnd().getLatitude(),
                tripDetailses.get(index).getEnd().getLongitude());

        mMap.addMarker(new MarkerOptions()
                .position(start)
                .zIndex(1)
                .icon(BitmapDescriptorFactory.fromBitmap(setMarkerData("start", "A", activity, mapStyle)))
                .anchor(0.5f,0.5f));

        mMap.addMarker(new MarkerOptions()
                .position(end)
                .zIndex(1)
                .icon(BitmapDescriptorFactory.fromBitmap(setMarkerData("stop", "B", activity, mapStyle)))
                .anchor(0.5f,0.5f));

        //Move camera
        if (histories.size()==1){
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(histories.get(0).getLatitude(), histories.get(0).getLongitude())).zoom(13).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Position position : histories) {
                builder.include(new LatLng(position.getLatitude(), position.getLongitude()));
            }
            builder.include(new LatLng(tripDetailses.get(index).getStart().getLatitude(), tripDetailses.get(index).getStart().getLongitude()));
            builder.include(new LatLng(tripDetailses.get(index).getEnd().getLatitude(), tripDetailses.get(index).getEnd().getLongitude()));
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),130));
        }
    }
}
