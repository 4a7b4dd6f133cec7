/*
 * Animates a route on a GoogleMap with two polylines over the same points: a blue background line
 * and a foreground line. The foreground line first grows point by point along the route, then
 * repeatedly fades from blue to black and is erased from its start. animateRoute tears down any
 * earlier run, builds the animators and starts a first-run set. When that set ends it starts a
 * loop set, which restarts itself until the next animateRoute call. The one shared instance from
 * getInstance keeps the polylines and sets between calls, so a new call replaces the old route
 * instead of adding a second one.
 */
package com.alvirix.apps.android.ui.vehicles.helper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Animating polyline using animators
 * 1. stop / end / cancel previous animations
 * 2. remove previous polylines
 * 3. draw new polylines from the start point
 * 4. animating polyline (animate routeAnimator, then the progress animators)
 * <p>
 * First run Animator
 * routeAnimator  -> backgroundPolyline
 * progressAnimator -> foregroundPolyline
 * <p>
 * Loop Animator
 * progressAnimator2 -> foregroundPolyline
 **/
public class MapAnimator {
    /**
     * Colour of the background line, and of the foreground line after each erase pass and at the
     * start of each fade.
     */
    static final int BLUE = Color.parseColor("#4fd0e8");

    //Animate the route
    private Polyline backgroundPolyline;
    private Polyline foregroundPolyline;
    private AnimatorSet firstRunAnimSet;
    private AnimatorSet secondLoopRunAnimSet;
    private PolylineOptions optionsForeground;
    private static MapAnimator mapAnimator;

    private MapAnimator(){}

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards,
     * which is how animateRoute finds and stops the previous run's animators.
     */
    public static MapAnimator getInstance(){
        if (mapAnimator == null){
            mapAnimator = new MapAnimator();
        }
        return mapAnimator;
    }

    /**
     * Animate Route
     * @param gMap
     * @param list
     */
    public void animateRoute(GoogleMap gMap, List<LatLng> list) {
        // Reset the animator sets and polylines
        if (firstRunAnimSet == null) {
            firstRunAnimSet = new AnimatorSet();
        } else {
            // Listeners are removed before end() because end() fires onAnimationEnd, and the loop
            // set's end listener would otherwise start the loop again. A fresh set then replaces
            // the old one.
            firstRunAnimSet.removeAllListeners();
            firstRunAnimSet.end();
            firstRunAnimSet.cancel();
            firstRunAnimSet = new AnimatorSet();
        }

        if (secondLoopRunAnimSet == null) {
            secondLoopRunAnimSet = new AnimatorSet();
        } else {
            secondLoopRunAnimSet.removeAllListeners();
            secondLoopRunAnimSet.end();
            secondLoopRunAnimSet.cancel();
            secondLoopRunAnimSet = new AnimatorSet();
        }
        if (foregroundPolyline != null) {
            foregroundPolyline.remove();
        }
        if (backgroundPolyline != null) {
            backgroundPolyline.remove();
        }

        // Both lines start with only the first route point, so list must hold at least one point,
        // or get(0) throws. The background line gets its full points only when routeAnimator ends.
        backgroundPolyline = gMap.addPolyline(new PolylineOptions().add(list.get(0)).color(BLUE).width(6));
        optionsForeground = new PolylineOptions().add(list.get(0)).color(Color.BLACK).width(6);
        foregroundPolyline = gMap.addPolyline(optionsForeground);
        // Erase pass: over 2000 ms the percent goes from 0 to 100, and each update drops that
        // leading share of the background points before showing the rest on the foreground line.
        final ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration(2000);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                List<LatLng> points = backgroundPolyline.getPoints();
                int percentValue = (int) valueAnimator.getAnimatedValue();
                int size = points.size();
                // Example: with 200 points at 25 percent, newPoints is 50, so points 50 to 199
                // stay visible. At 100 percent all are cleared and the foreground line is empty.
                int newPoints = (int) (size * (percentValue / 100.0f));
                List<LatLng> p = points.subList(0, newPoints);
                // Clearing the subList view removes those points from points itself, which is the
                // list then passed to setPoints.
                p.clear();
                foregroundPolyline.setPoints(points);
            }
        });
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the full route on the foreground line in blue, so the next fade starts
                // from a complete blue line.
                foregroundPolyline.setColor(BLUE);
                foregroundPolyline.setPoints(backgroundPolyline.getPoints());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        ValueAnimator progressAnimator2 = ValueAnimator.ofObject(new ArgbEvaluator(), BLUE, Color.BLACK);
        progressAnimator2.setInterpolator(new AccelerateInterpolator());
        progressAnimator2.setDuration(1200);
        progressAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                foregroundPolyline.setColor((Integer) valueAnimator.getAnimatedValue());
            }
        });

        // Calls setRouteIncreaseForward by reflection with each point interpolated between
        // consecutive route points, so the foreground line grows along the route over 1600 ms.
        // Renaming that setter breaks this lookup.
        final ObjectAnimator routeAnimator = ObjectAnimator.ofObject(this, "routeIncreaseForward", new RouteEvaluator(), list.toArray());
        routeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        routeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Copies the grown foreground points to the background line, so the erase pass
                // that follows works on the whole route.
                backgroundPolyline.setPoints(foregroundPolyline.getPoints());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        routeAnimator.setDuration(1600);


        //add repetition
        firstRunAnimSet.playSequentially(routeAnimator, progressAnimator);
        firstRunAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                secondLoopRunAnimSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The loop plays the fade and then the same progressAnimator erase again. Its end listener
        // restarts the set, after a 200 ms delay each time, until animateRoute removes the
        // listeners.
        secondLoopRunAnimSet.playSequentially(progressAnimator2, progressAnimator);
        secondLoopRunAnimSet.setStartDelay(200);
        secondLoopRunAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                secondLoopRunAnimSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        firstRunAnimSet.start();
    }

    /**
     * Property setter driven by routeAnimator: it appends one point to the foreground line's
     * current points and writes them back, so each animation frame adds one point.
     */
    public void setRouteIncreaseForward(LatLng latLng) {
        List<LatLng> currentList = foregroundPolyline.getPoints();
        currentList.add(latLng);
        foregroundPolyline.setPoints(currentList);
    }
}
