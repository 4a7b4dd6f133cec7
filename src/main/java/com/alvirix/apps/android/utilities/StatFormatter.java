package com.alvirix.apps.android.utilities;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.alvirix.apps.android.R;

import java.util.Locale;

/**
 * Trip and vehicle figures as the screens show them. The server sends them as digit strings:
 * distance in metres, durations in seconds, speed in km/h.
 */
public class StatFormatter {

    /**
     * As in VehiclesFragment.setTravel: "0" gives "0 km", under four digits stays metres ("850 m"),
     * longer drops the last three digits ("12345" gives "12 km", truncated, not rounded).
     */
    public static String setDistance(String distance) {
        if (distance.equals("0")) {
            return "0 km";
        }
        if (distance.length() < 4) {
            return distance + " m";
        }
        return distance.substring(0, distance.length() - 3) + " km";
    }

    /**
     * Seconds as hours and minutes, e.g. "5100" gives "1 h 25 min", "125" gives "2 min", under a
     * minute "45 s".
     */
    public static String setUsage(String duration) {
        long seconds = (long) Double.parseDouble(duration);
        if (seconds >= 3600) {
            return seconds / 3600 + " h " + seconds / 60 % 60 + " min";
        }
        if (seconds >= 60) {
            return seconds / 60 + " min";
        }
        return seconds + " s";
    }

    /**
     * Rounded to whole km/h, e.g. "45.6" gives "46 km/h". Callers strip " km/h" and parse the
     * number back.
     */
    public static String setSpeed(String speed) {
        return Math.round(Double.parseDouble(speed)) + " km/h";
    }

    /**
     * Rounded to a whole number, e.g. "87.6" gives "88"; null (no score) stays null, which hides
     * the score views.
     */
    public static String setScore(String score) {
        return score == null ? null : String.valueOf(Math.round(Double.parseDouble(score)));
    }

    /**
     * Ringgit with thousands separators and two decimals, e.g. 25000.0 gives "RM25,000.00".
     */
    public static String toRM(Double amount) {
        return "RM" + String.format(Locale.US, "%,.2f", amount);
    }

    /**
     * A solid dot in the state's colour: moving green, stopped (idling) yellow, offline light
     * grey, anything else dark grey.
     */
    public static void setStatus(ImageView imageView, String state, Context context) {
        int colour = R.color.grey_dark;
        if ("moving".equals(state)) colour = R.color.green;
        else if ("stopped".equals(state)) colour = R.color.yellow;
        else if ("offline".equals(state)) colour = R.color.light_grey;

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(ContextCompat.getColor(context, colour));
        imageView.setImageDrawable(dot);
    }
}
