/*
 * Lets the user pick one of four map looks, previews each on a live map, and on save stores the
 * choice and returns it to the caller. A saved look is a single int: a raw map-style resource id
 * for the dark, fresh and light styles, or GoogleMap.MAP_TYPE_HYBRID for satellite. Zero means no
 * choice. mapStyle holds the value loaded when the map is ready, and chosenStyle holds the last
 * option tapped.
 */
package com.alvirix.apps.android.ui.track;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.snackbar.Snackbar;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.utilities.Utils;

public class MapSettingsActivity extends BaseActivity {

    private LinearLayout lParent;
    private GoogleMap map;
    /**
     * The stored choice, read inside the map-ready callback; it decides which style is applied
     * first and which label is highlighted.
     */
    private int mapStyle;
    /**
     * Zero means nothing has been tapped in this session, so pressing save stores nothing.
     */
    private int chosenStyle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_map_settings);
        setToolbar();
        Utils.analytics(this, "view_Map_Settings");

        lParent = findViewById(R.id.lParent);

        setGoogleMap();

        Button btnSave = findViewById(R.id.button_save);

        btnSave.setOnClickListener(v -> {
            // Save preference
            if (chosenStyle != 0 && chosenStyle != mapStyle) {
                // The same "map_style_" key is read in setGoogleMap, so the next visit starts from
                // this choice.
                Storage.storeInt(MapSettingsActivity.this, chosenStyle, "map_style_", null);
                Utils.analytics(MapSettingsActivity.this, "mapStyle_changed");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("map_style_", chosenStyle);
                setResult(RESULT_OK, returnIntent);
            }
            finish();
        });
    }

    private void setGoogleMap() {
        super.initGoogleMap();
        // getMapAsync works on the fragment inherited from BaseActivity, which is why
        // initGoogleMap runs first.
        mapFragment.getMapAsync(googleMap -> {
            map = googleMap;
            mapStyle = Storage.restoreInt(MapSettingsActivity.this, "map_style_", null);
            if (mapStyle != 0) {
                // Satellite is stored as a map type, not a style resource, so it is applied with
                // setMapType instead of loading a style.
                if (mapStyle == GoogleMap.MAP_TYPE_HYBRID) {
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else {
                    try {
                        map.setMapStyle(MapStyleOptions
                                .loadRawResourceStyle(MapSettingsActivity.this, mapStyle));
                    } catch (Resources.NotFoundException e) {
                        // A stored id that no longer names a raw resource leaves the map unstyled
                        // and shows a message that stays until dismissed.
                        Snackbar.make(lParent, "Map style not found", Snackbar.LENGTH_INDEFINITE).show();
                    }
                }
            } // default map style
            else {
                // With no saved choice the fresh style is shown, matching the label that
                // setMapSelection highlights for this case.
                try {
                    map.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                            MapSettingsActivity.this, R.raw.style_fresh));
                } catch (Resources.NotFoundException e) {
                    Snackbar.make(lParent, "Map style not found", Snackbar.LENGTH_INDEFINITE).show();
                }
            }

            // Runs inside the map-ready callback, so the option rows get their listeners only once
            // map is set and a tap cannot reach a null map.
            setMapSelection();

            // These coordinates are used only when the caller passes no lat or lng extras.
            Double latitude = getIntent().getDoubleExtra("lat", 3.1619086);
            Double longitude = getIntent().getDoubleExtra("lng", 101.6178434);
            LatLng latLng = new LatLng(latitude, longitude);

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(15)
                            .build()));
        });
    }

    private void setMapSelection() {
        LinearLayout lDark = findViewById(R.id.dark_map);
        LinearLayout lFresh = findViewById(R.id.fresh_map);
        LinearLayout lLight = findViewById(R.id.light_map);
        LinearLayout lSatellite = findViewById(R.id.satellite_map);
        TextView tvDark = findViewById(R.id.tv_dark);
        TextView tvFresh = findViewById(R.id.tv_fresh);
        TextView tvLight = findViewById(R.id.tv_light);
        TextView tvSatellite = findViewById(R.id.tv_satellite);

        // Highlights the label matching the stored value. An unknown non-zero value highlights
        // none.
        if (mapStyle != 0) {
            if (mapStyle == R.raw.style_dark) { //dark
                tvDark.setTextColor(getResources().getColor(R.color.green));
            } else if (mapStyle == R.raw.style_fresh) { //fresh
                tvFresh.setTextColor(getResources().getColor(R.color.green));
            } else if (mapStyle == R.raw.style_light) { //light
                tvLight.setTextColor(getResources().getColor(R.color.green));
            } else if (mapStyle == GoogleMap.MAP_TYPE_HYBRID) {
                tvSatellite.setTextColor(getResources().getColor(R.color.green));
            }
        } // default map style
        else {
            tvFresh.setTextColor(getResources().getColor(R.color.green));
        }

        lDark.setOnClickListener(v -> {
            tvDark.setTextColor(getResources().getColor(R.color.green));
            tvFresh.setTextColor(getResources().getColor(R.color.light_grey));
            tvLight.setTextColor(getResources().getColor(R.color.light_grey));
            tvSatellite.setTextColor(getResources().getColor(R.color.light_grey));
            // The type is set back to normal before styling because a previous satellite tap
            // switched it to hybrid, and custom styles show on the normal map type.
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    MapSettingsActivity.this, R.raw.style_dark));
            chosenStyle = R.raw.style_dark;
        });

        lFresh.setOnClickListener(v -> {
            tvDark.setTextColor(getResources().getColor(R.color.light_grey));
            tvFresh.setTextColor(getResources().getColor(R.color.green));
            tvLight.setTextColor(getResources().getColor(R.color.light_grey));
            tvSatellite.setTextColor(getResources().getColor(R.color.light_grey));
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    MapSettingsActivity.this, R.raw.style_fresh));
            chosenStyle = R.raw.style_fresh;
        });

        lLight.setOnClickListener(v -> {
            tvDark.setTextColor(getResources().getColor(R.color.light_grey));
            tvFresh.setTextColor(getResources().getColor(R.color.light_grey));
            tvLight.setTextColor(getResources().getColor(R.color.green));
            tvSatellite.setTextColor(getResources().getColor(R.color.light_grey));
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    MapSettingsActivity.this, R.raw.style_light));
            chosenStyle = R.raw.style_light;
        });

        lSatellite.setOnClickListener(v -> {
            tvDark.setTextColor(getResources().getColor(R.color.light_grey));
            tvFresh.setTextColor(getResources().getColor(R.color.light_grey));
            tvLight.setTextColor(getResources().getColor(R.color.light_grey));
            tvSatellite.setTextColor(getResources().getColor(R.color.green));
            // Satellite sets only the map type, and chosenStyle takes the same hybrid constant
            // that setGoogleMap recognises when restoring.
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            chosenStyle = GoogleMap.MAP_TYPE_HYBRID;
        });
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(R.string.title_activity_map_settings);
        // Back navigation finishes without a result, discarding any tapped but unsaved choice.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

}
