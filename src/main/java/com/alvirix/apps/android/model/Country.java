package com.alvirix.apps.android.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A country of the shipped list: name, two-letter ISO code in country (it draws the flag) and
 * phone calling code without the plus sign in code.
 */
public class Country {

    private String name;

    private String country;

    private String code;

    /**
     * Reads assets/countries.json in its order, Malaysia first.
     */
    public List<Country> ReadCountries(Context context) {
        return readList(context, "countries.json", new TypeToken<ArrayList<Country>>() {
        }.getType());
    }

    /**
     * Reads a JSON list shipped in the assets. The list can be changed by the caller; it is empty
     * when the file cannot be read.
     */
    static <T> List<T> readList(Context context, String file, Type type) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
