package com.alvirix.apps.android.model;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A state of the shipped list. The app offers the list for Malaysia only, so it holds Malaysia's
 * states and federal territories.
 */
public class State {

    private String state;

    /**
     * Reads assets/states.json in its order.
     */
    public List<State> ReadStates(Context context) {
        return Country.readList(context, "states.json", new TypeToken<ArrayList<State>>() {
        }.getType());
    }

    public String getState() {
        return state;
    }
}
