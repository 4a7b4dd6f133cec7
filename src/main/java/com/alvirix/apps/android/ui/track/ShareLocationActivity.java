/*
 * Screen that shares a vehicle's live location for a chosen length of time and lets the user end
 * that share. onCreate reads the vehicle id and number from the intent, restores a share that has
 * not yet expired from Storage, and wires the buttons. The radio groups and the date and time
 * pickers keep the duration string that shareLocation sends to SharingService. A successful share
 * stores its id, expiry and URL under keys ending in the vehicle id; the Share and Copy actions,
 * disableShare and DisableShareCallback later read or clear these keys. endedAt marks whether a
 * share is live, and the close button returns it to the caller.
 */
package com.alvirix.apps.android.ui.track;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.services.SharingService;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.ShareResponse;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.Utils;
import com.alvirix.apps.android.utilities.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareLocationActivity extends BaseActivity {

    static final String TAG = ShareLocationActivity.class.getSimpleName();

    /**
     * Restored from the app_mode key. When it equals the sandbox API address, shareLocation builds
     * links on the sandbox host; when it is null or any other value, links use the production
     * host.
     */
    private String currentMode;
    private RadioButton radioButton1, radioButtonCustom;
    private RadioGroup radioGroupTop, radioGroupBottom;
    private Button btnShare, btnDisable;
    private ImageView btnClose;
    private TextView tvShareLocation, tvTimeRange, tvOr, tvCopyLink, tvExpire;
    /**
     * Package-private because DisableShareCallback switches these two views back after a share is
     * deleted.
     */
    LinearLayout viewShare, viewDisable;

    private GoogleMap map;

    /**
     * duration is the period sent with a share request. It holds a string resource for a preset
     * choice, or a whole-minute count followed by i for a custom time; null means Share and Copy
     * send nothing.
     */
    String vehicleId, vehicleNumber, duration;

    /**
     * Hold the date chosen in the date picker until the time picker completes it. The month is
     * zero-based, as DatePicker reports it.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Expiry string of the live share, or null when there is none; DisableShareCallback also
     * clears it.
     */
    String endedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_location);
        // initUI must run before the expiry check below, because displayDisableView uses the views
        // it finds. It also sets the default one-day duration.
        initUI();
        setGoogleMap();

        String appMode = Storage.restoreString(this, "app_mode", null);
        if (appMode != null) {
            currentMode = appMode;
        }

        vehicleId = getIntent().getStringExtra("vehicles_id");
        vehicleNumber = getIntent().getStringExtra("vehicles_number");

        // A stored expiry that has not yet passed means a share exists for this vehicle. The
        // screen then opens on the disable view, and the Share and Copy actions reuse the stored
        // URL instead of requesting a new share.
        String dateEnd = Storage.restoreString(this, "share_expiry_" + vehicleId, null);
        endedAt = dateEnd != null && DateFormatter.getDateUTC(dateEnd).after(new Date()) ? dateEnd : null;
        if (endedAt != null) {
            displayDisableView(endedAt);
        }

        btnShare.setOnClickListener(view -> {
            if (endedAt != null) {
                String url = Storage.restoreString(this, "share_url_" + vehicleId, null);
                shareNow(url);
            } else {
                shareLocation(true);
            }
        });

        btnDisable.setOnClickListener(view -> disableShare());

        btnClose.setOnClickListener(view -> {
            Intent returnIntent = new Intent();
            // Null tells the caller that no share is live, whether none was made or the share was
            // disabled.
            returnIntent.putExtra("ended", endedAt);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        });

        tvCopyLink.setOnClickListener(view -> {
            if (endedAt != null) {
                String url = Storage.restoreString(this, "share_url_" + vehicleId, null);
                copyLink(url);
            } else {
                shareLocation(false);
            }
        });

        //date time picker
        final Calendar myCalendar = Calendar.getInstance();
        TimePickerDialog.OnTimeSetListener timePicker =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    String myFormat = "yyyy-MM-dd hh:mm a";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                    // The Date constructor counts years from 1900 and takes a zero-based month,
                    // which matches the values saved from the date picker.
                    Date myDate =
                        new Date(year - 1900, month, day, hour, minute + 1, 0);// one minute ahead
                    String reportDate = sdf.format(myDate);
                    try {
                        myDate = sdf.parse(reportDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        myDate = null;
                    }
                    Date dateToday = DateFormatter.stringToDate(null, DateFormatter.getTodaysDate());
                    long diff = DateFormatter.getDifferenceinMilis(dateToday, myDate);
                    // A time not a whole minute ahead, as today's date with an earlier time
                    // gives, is not taken: the custom choice is unchecked and no duration kept,
                    // so nothing is shared until another choice is made.
                    if (diff < 60 * 1000) {
                        radioButtonCustom.setChecked(false);
                        duration = null;
                        return;
                    }
                    // The label shows the span in days, and the duration is the span in whole
                    // minutes. For example, a time 90 minutes ahead gives a diff of 5,400,000 ms,
                    // and integer division turns it into 90i.
                    radioButtonCustom.setText(DateFormatter.getTotalDay(diff));
                    duration = (diff/(60 * 1000))+ "i";
                }
            };

        DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth,
                                  int dayOfMonth) {
                year = selectedYear;
                month = selectedMonth;
                day = dayOfMonth;
                // Choosing a date opens the time picker at the current hour and minute in 12-hour
                // mode, since the last argument is false.
                new TimePickerDialog(
                    ShareLocationActivity.this, timePicker, myCalendar.get(Calendar.HOUR_OF_DAY),
                    myCalendar.get(Calendar.MINUTE), false
                ).show();
            }
        };

        radioButtonCustom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The date picker starts on today's date. Cancelling either picker leaves duration
                // at its last value.
                DatePickerDialog dialog = new DatePickerDialog(
                    ShareLocationActivity.this, datePicker, myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)
                );
                // no past dates
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.show();
          }
        });
    }

    private void initUI() {
        radioButton1 = findViewById(R.id.radio_button_1);
        // The checked button and the default duration must agree, because no change callback fires
        // for this first check.
        radioButton1.setChecked(true);
        duration = getString(R.string.share_1_day);
        radioButtonCustom = findViewById(R.id.radio_button_custom);
        radioButtonCustom.setOnCheckedChangeListener(radioButtonCustomListener);

        radioGroupTop = findViewById(R.id.radio_group_top);
        radioGroupBottom = findViewById(R.id.radio_group_bottom);
        radioGroupTop.setOnCheckedChangeListener(radioGroupTopListener);
        radioGroupBottom.setOnCheckedChangeListener(radioGroupBottomListener);

        btnShare = findViewById(R.id.button_share);
        btnDisable = findViewById(R.id.button_disable);
        btnClose = findViewById(R.id.button_close);

        tvShareLocation = findViewById(R.id.tv_share_location);
        tvTimeRange = findViewById(R.id.tv_time_range);
        tvOr = findViewById(R.id.tv_or);
        tvCopyLink = findViewById(R.id.tv_copy);
        tvCopyLink.setPaintFlags(tvCopyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvExpire = findViewById(R.id.tv_expire);

        viewShare = findViewById(R.id.view_share);
        viewDisable = findViewById(R.id.view_disable);

        setTextColor();
    }

    private void setGoogleMap() {
        super.initGoogleMap();
        // The map arrives asynchronously, and moveCamera needs map to be set, so every camera move
        // happens inside this callback.
        mapFragment.getMapAsync(googleMap -> {
            map = googleMap;
            // With gestures off, the user cannot move the map; it only shows the vehicle's
            // position.
            map.getUiSettings().setAllGesturesEnabled(false);

            moveCamera(3.1619086, 101.6178434);

            setMapStyle(map);

            // Missing lat or lng extras default to 0.
            Double targetLatitude = getIntent().getDoubleExtra("lat", 0);
            Double targetLongitude = getIntent().getDoubleExtra("lng", 0);

            // Vehicle marker
            MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(targetLatitude, targetLongitude))
                .icon(BitmapDescriptorFactory.fromBitmap(
                    Utils.setMarkerData(this, vehicleNumber, vehicleId)))
                .anchor(0.25f, 0.5f);

            this.map.addMarker(markerOptions);
            moveCamera(targetLatitude, targetLongitude);
        });
    }

    /**
     * Centres the map on the given point at zoom level 17, with no animation.
     */
    private void moveCamera(Double latitude, Double longitude) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
            .target(new LatLng(latitude, longitude)).zoom(17).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * The two groups and the custom button act as one choice. When a button in one group is
     * checked, the other group is cleared with its listener removed, so that group's callback does
     * not run for the clear.
     */
    private RadioGroup.OnCheckedChangeListener radioGroupTopListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // checkedId is -1 when this group is itself cleared. The switch then matches no case
            // and duration is left as it is.
            if (checkedId != -1) {
                radioGroupBottom.setOnCheckedChangeListener(null);
                radioGroupBottom.clearCheck();
                radioGroupBottom.setOnCheckedChangeListener(radioGroupBottomListener);
                // Unchecking custom does not clear the groups back, because its listener acts only
                // when the button becomes checked.
                radioButtonCustom.setChecked(false);
            }
            switch (checkedId) {
                case R.id.radio_button_1:
                    duration = getString(R.string.share_1_day);
                    break;
                case R.id.radio_button_3:
                    duration = getString(R.string.share_3_day);
                    break;
                case R.id.radio_button_5:
                    duration = getString(R.string.share_5_day);
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener radioGroupBottomListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            if (checkedId != -1) {
                radioGroupTop.setOnCheckedChangeListener(null);
                radioGroupTop.clearCheck();
                radioGroupTop.setOnCheckedChangeListener(radioGroupTopListener);
                radioButtonCustom.setChecked(false);
            }
            switch (checkedId) {
                case R.id.radio_button_week:
                    duration = getString(R.string.share_1_week);
                    break;
                case R.id.radio_button_month:
                    duration = getString(R.string.share_1_month);
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener radioButtonCustomListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Checking custom clears both groups but does not change duration; only the time
            // picker sets or clears it.
            if (isChecked) {
                radioGroupTop.setOnCheckedChangeListener(null);
                radioGroupTop.clearCheck();
                radioGroupTop.setOnCheckedChangeListener(radioGroupTopListener);
                radioGroupBottom.setOnCheckedChangeListener(null);
                radioGroupBottom.clearCheck();
                radioGroupBottom.setOnCheckedChangeListener(radioGroupBottomListener);
            }
        }
    };

    /**
     * share picks the outcome for the new link: true opens the share sheet and false copies it to
     * the clipboard. When duration is null, nothing is requested and no message is shown.
     */
    private void shareLocation(boolean share) {
        if (duration != null) {
            SharingService service = ApiClient.getRetrofit(this).create(SharingService.class);
            Call<ShareResponse> call = service.liveShare(vehicleId, duration);
            call.enqueue(new Callback<ShareResponse>() {
                @Override public void onResponse(Call<ShareResponse> call, Response<ShareResponse> response) {
                    if (response.isSuccessful()) {
                        ShareResponse shareResponse = response.body();
                        endedAt = shareResponse.getEndedAt();
                        String shareId = shareResponse.getId();
                        // The link is the share's token appended to the host chosen by
                        // currentMode.
                        String shareUrl = "https://sandbox-api.tracker.example/".equals(currentMode) ? "https://sandbox.tracker.example/shares/" + shareResponse.getToken() : "https://app.tracker.example/shares/" + shareResponse.getToken();
                        if (share) {
                            shareNow(shareUrl);
                        } else {
                            copyLink(shareUrl);
                        }
                        // The id, expiry and URL are stored per vehicle, so reopening this screen
                        // restores the share and disableShare can find the id to delete.
                        Storage.storeString(ShareLocationActivity.this, shareId, "share_id_" + vehicleId,
                                null);
                        Storage.storeString(ShareLocationActivity.this, endedAt, "share_expiry_" + vehicleId,
                            null);
                        Storage.storeString(ShareLocationActivity.this, shareUrl, "share_url_" + vehicleId,
                            null);
                        displayDisableView(endedAt);
                    } else {
                        // An error status builds an Error from the HTTP code and message, shows
                        // the message in a toast and logs it; no state changes.
                        com.alvirix.apps.android.model.Error error = new com.alvirix.apps.android.model.Error();
                        error.setHttpCode(response.code());
                        error.setMessage(response.message());
                        Toast.makeText(ShareLocationActivity.this, error.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                        Logger.e(TAG, "Live share failed: " + error.getMessageForLog());
                    }
                }

                @Override public void onFailure(Call<ShareResponse> call, Throwable t) {
                    Toast.makeText(ShareLocationActivity.this, R.string.error_default, Toast.LENGTH_SHORT)
                        .show();
                    Logger.e(TAG, "Live share failed: " + t.getMessage());
                }
            });
        }
    }

    /**
     * Asks for confirmation first. Yes reads the stored share id, sends the delete request and
     * lets DisableShareCallback handle the reply; Cancel only closes the dialog.
     */
    private void disableShare() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.share_confirm);
        builder.setMessage(R.string.share_disable_link);

        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            String shareId = Storage.restoreString(ShareLocationActivity.this, "share_id_" + vehicleId, null);
            SharingService service = ApiClient.getRetrofit(this).create(SharingService.class);
            Call<ShareResponse> call = service.deleteShare(vehicleId, shareId);
            call.enqueue(new DisableShareCallback(this));
            dialog.dismiss();
        });

        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Hides the share choices and shows the expiry text with the disable button.
     */
    private void displayDisableView(String endedAt) {
        viewShare.setVisibility(View.GONE);
        viewDisable.setVisibility(View.VISIBLE);

        String shareStart = getString(R.string.share_successful_start);
        String shareEnd = getString(R.string.share_successful_end);
        // The expiry is read as UTC by getDateUTC and formatted in the device's default time zone:
        // day, full month name, year, and 12-hour time with a dot between hour and minutes.
        SimpleDateFormat df = new SimpleDateFormat("d MMMM yyyy h.mm a");
        String expiry = "<font color='#333333'><b> " +
            df.format(DateFormatter.getDateUTC(endedAt)) + "</b></font>";
        // The formatted expiry sits in a bold, dark grey font tag between two string resources,
        // and Html.fromHtml renders the markup.
        tvExpire.setText(Html.fromHtml(shareStart + expiry + shareEnd));
    }

    /**
     * Sends the link as plain text through the system chooser, so the user picks the app that
     * receives it.
     */
    private void shareNow(String url) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_now)));
    }

    /**
     * Puts the link on the clipboard as plain text, replacing what was there, and confirms with a
     * toast.
     */
    private void copyLink(String url) {

        ClipboardManager clipboard = (ClipboardManager) getSystemService(
            Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", url);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this, getString(R.string.share_link_copied), Toast.LENGTH_SHORT).show();
    }

    /**
     * The stored map style is compared with raw resource ids. For the fresh and light styles, the
     * title text and the close icon turn black; any other style keeps the layout's colours.
     */
    private void setTextColor() {
        int style = Storage.restoreInt(this, "map_style_", null);
        if (style == R.raw.style_fresh || style == R.raw.style_light) {
            tvShareLocation.setTextColor(getResources().getColor(R.color.black));
            btnClose.setImageDrawable(
                getResources().getDrawable(R.drawable.ic_clear_black_24dp));
        }
    }
}
