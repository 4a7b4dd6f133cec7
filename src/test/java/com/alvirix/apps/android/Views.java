package com.alvirix.apps.android;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the tests look at on screen: started screens, laid-out lists and shown texts. */
public class Views {

    /** The next screen the app starts, once it has started one. */
    public static Intent nextStarted() throws Exception {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        StubServer.waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** Lays a list out on a tall screen, so that its rows exist as views. */
    public static void layout(RecyclerView list) {
        shadowOf(getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
    }

    public static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each laid-out row of a vehicle list as "plate | location" (the travel line in the vehicles tab). */
    public static List<String> vehicleRows(RecyclerView list) {
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.text_view_plate)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.text_view_location)).getText());
        }
        return rows;
    }

    /** The row of list whose view textId shows exactly text, or null. */
    public static View rowShowing(RecyclerView list, int textId, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.contentEquals(((TextView) row.findViewById(textId)).getText())) {
                return row;
            }
        }
        return null;
    }

    /** The text view below view that shows exactly text, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
