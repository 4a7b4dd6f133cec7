/*
 * Lets the user view and edit their locally stored profile and avatar, then sends the changes to
 * the server. On create, setProfile reads the stored Profile, fills the fields and marks the
 * required ones. The birth date, gender, phone country, country and state pickers write either
 * into the fields or into the bday, countryCode and gender fields. saveProfile copies field text
 * into that same Profile object, starts an avatar upload if a new image was picked, then calls
 * updateProfile. onBackPressed hands the picked avatar's URI and the last saved name back to the
 * caller.
 */
package com.alvirix.apps.android.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.repositories.PhotoRepository;
import com.alvirix.apps.android.api.repositories.ProfileRepository;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.database.dataSource.ProfileDataSource;
import com.alvirix.apps.android.model.Avatar;
import com.alvirix.apps.android.model.Error;
import com.alvirix.apps.android.model.Profile;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.ui.CountryActivity;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.Utils;
import com.alvirix.apps.android.utilities.logger.Logger;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.joda.time.DateTime;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class ProfileSettingsActivity extends BaseActivity {

    /**
     * Permission request codes; onRequestPermissionsResult handles both the same way.
     */
    public static final int CAMERA_CODE = 0x00000001;
    public static final int GALLERY_CODE = 0x00000002;
    /**
     * Request codes for CountryActivity launches, matched in onActivityResult to tell which picker
     * returned.
     */
    public static final int PHONE_COUNTRY_CODE = 0x0003;
    public static final int COUNTRY_CODE = 0x0004;
    public static final int STATE_CODE = 0x0005;
    private final String TAG = ProfileSettingsActivity.class.getSimpleName();

    /**
     * Extra keys read from the phone country picker's result.
     */
    public static String FLAG = "flag";
    public static String PHONE_CODE = "phone_code";

    /**
     * COUNTRY is both a result extra key and a LIST value. MALAYSIA is compared with lowercased
     * country names, so it must stay lowercase.
     */
    public static String COUNTRY = "country";
    public static String LIST = "list";
    public static String STATE = "state";
    public static String MALAYSIA = "malaysia";

    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etPhoneMobile)
    EditText etMobile;
    @BindView(R.id.etAddress)
    EditText etAddress;
    @BindView(R.id.etBdate)
    EditText etBdate;
    @BindView(R.id.etCountryCode)
    EditText etCountryCode;
    @BindView(R.id.etGender)
    EditText etGender;
    @BindView(R.id.etPostcode)
    EditText etPostcode;
    @BindView(R.id.etCountry)
    EditText etCountry;
    @BindView(R.id.etState)
    EditText etState;

    @BindView(R.id.tiName)
    TextInputLayout tiName;
    @BindView(R.id.tiBdate)
    TextInputLayout tiBdate;
    @BindView(R.id.tiGender)
    TextInputLayout tiGender;
    @BindView(R.id.tiAddress)
    TextInputLayout tiAddress;
    @BindView(R.id.tiEmail)
    TextInputLayout tiEmail;
    @BindView(R.id.tiPostcode)
    TextInputLayout tiPostcode;
    @BindView(R.id.tiCountry)
    TextInputLayout tiCountry;
    @BindView(R.id.tiState)
    TextInputLayout tiState;

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.iv_avatar_add)
    FrameLayout ivAvatarAdd;
    @BindView(R.id.btnSave)
    Button btnSave;

    @BindView(R.id.view)
    LinearLayout view;
    @BindView(R.id.pLoading)
    ProgressBar pLoading;
    @BindView(R.id.pLoadingSave)
    ProgressBar pLoadingSave;

    /**
     * Set only in onImagesPicked, so non-null means a new image was picked on this screen. Only
     * element 0 is uploaded or returned.
     */
    private List<File> avatarfiles;
    /**
     * Loaded from the profile in setProfile. bday, countryCode and gender are also changed later
     * by the pickers, and saveProfile reads bday and countryCode from here rather than from the
     * fields.
     */
    private String name;
    private String email;
    private String mobile;
    private String address;
    private String bday;
    private String country;
    private String countryCode;
    private String gender;
    private String postcode;
    private String state;

    /**
     * Set only by saveProfile and returned by onBackPressed, so it stays null if the user never
     * saves.
     */
    private String currentName;
    /**
     * The same instance is changed by saveProfile and by the avatar callback, then stored through
     * ProfileDataSource.update.
     */
    private Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        // Binding must come before setProfile, which writes into the bound views.
        ButterKnife.bind(this);
        setProfile();

        initToolbar(getString(R.string.title_activity_profile_settings));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(view1 -> onBackPressed());

        Utils.analytics(this, "view_Account");

        // The lambda's view parameter shadows the layout field of the same name.
        btnSave.setOnClickListener((view -> saveProfile()));
    }

    /**
     * Fills the fields from the stored profile. With no stored profile every field stays empty,
     * and the country code field gets no text.
     */
    private void setProfile() {
        profile = ProfileDataSource.get();

        // The thumbnail is shown, and the add placeholder hidden, only when a stored avatar
        // exists.
        if (profile != null && profile.getAvatar() != null) {
            Picasso.get()
                    .load(profile.getAvatar().getThumb())
                    .placeholder(R.drawable.default_avatar)
                    .into(ivAvatar);

            ivAvatar.setVisibility(View.VISIBLE);
            ivAvatarAdd.setVisibility(View.GONE);
        }

        if (profile != null) {
            name = profile.getFullName();
            email = profile.getEmail();
            mobile = profile.getPhoneMobile();

            // A leading "60" is removed because the code is shown in its own field, e.g.
            // "60123456789" becomes "123456789".
            if (mobile != null && !mobile.equals("")) {
                if (mobile.substring(0, 2).equals("60")) {
                    mobile = mobile.substring(2);
                }
            }

            // With no stored code, "60" is used. This also drives the flag prefix below.
            countryCode = profile.getPhoneCountryCode() != null ? profile.getPhoneCountryCode() : "60";
            bday = profile.getBirthDate();
            gender = profile.getGender();
            address = profile.getAddress();
            country = profile.getCountry();
            state = profile.getState();
            postcode = profile.getPostcode();

            etName.setText(name);
            etEmail.setText(email);
            etMobile.setText(mobile);
            etAddress.setText(address);
            etCountryCode.setText(countryCode);
            // The raw stored date stays in bday and is sent back unchanged unless the picker sets
            // a new one. Only the field shows the "d MMMM yyyy" form.
            etBdate.setText(bday != null ? DateFormatter.format(DateFormatter.getBirthdayInDateTime(profile.getBirthDate()), "d MMMM yyyy") : "");

            // Matching is case-insensitive against the localized male and female strings. Any
            // other value shows an empty field.
            if (gender != null) {
                if (gender.toLowerCase().equals(getString(R.string.profile_male).toLowerCase())) {
                    etGender.setText(getString(R.string.profile_male));

                } else if (gender.toLowerCase().equals(getString(R.string.profile_female).toLowerCase())) {
                    etGender.setText(getString(R.string.profile_female));

                } else {
                    etGender.setText(null);
                }

            } else {
                etGender.setText(null);
            }

            etCountry.setText(country);

            // For Malaysia, in any case, the state field can't be focused, so the user can't type
            // and onStateClick opens the list. For other countries, or none, the state is free
            // text.
            if (country != null) {
                if (country.toLowerCase().equals(MALAYSIA)) {
                    etState.setFocusable(false);
                    etState.setFocusableInTouchMode(false);
                } else {
                    etState.setFocusable(true);
                    etState.setFocusableInTouchMode(true);
                }
            } else {
                etState.setFocusable(true);
                etState.setFocusableInTouchMode(true);
            }

            etState.setText(state);
            etPostcode.setText(postcode);
        }

        // Only for "60" is the code shown after a flag emoji built from Utils.myCountry(). Other
        // codes keep the bare text set above.
        if (countryCode != null && countryCode.equals("60")) {
            String flag = Utils.localeToEmoji(new Locale("", Utils.myCountry().getCountry()));
            etCountryCode.setText(flag + "   " + countryCode);

        }

        // Runs after the text is set, because mobilePhoneRequiredField looks at the mobile field's
        // current text.
        setRequiredFields();
    }

    private void saveProfile() {
        // With no stored profile (its load failed) there is no record to update and send.
        if (profile == null) {
            showSnackbar(view, getString(R.string.error_default));
            return;
        }
        // Kept in a field so onBackPressed can return it.
        currentName = etName.getText().toString();
        String email = etEmail.getText().toString();
        String mobile = etMobile.getText().toString();
        // Taken from the field, not from etBdate, because etBdate holds only the display form.
        // bday holds the picker's yyyy-MM-dd string or the stored value.
        String bday = this.bday;
        String gender = etGender.getText().toString();
        String address = etAddress.getText().toString();
        String postcode = etPostcode.getText().toString();
        String state = etState.getText().toString();
        String country = etCountry.getText().toString();

        // Empty name, gender, address, postcode, state and country become null, while email and
        // mobile are sent as typed, even when empty.
        profile.setFullName(!currentName.isEmpty() ? currentName : null);
        profile.setEmail(email);
        profile.setPhoneMobile(mobile);
        // Comes from the field, since etCountryCode's text may include the flag prefix.
        profile.setPhoneCountryCode(countryCode);
        profile.setBirthDate(bday);
        profile.setGender(!gender.isEmpty() ? gender.toLowerCase() : null);
        profile.setAddress(address.isEmpty() ? null : address);
        profile.setPostcode(postcode.isEmpty() ? null : postcode);
        profile.setState(state.isEmpty() ? null : state);
        profile.setCountry(country.isEmpty() ? null : country);

        // The avatar upload starts before the profile update. The two requests run independently,
        // and each one hides the save progress bar and shows the success snackbar on its own.
        if (avatarfiles != null) {
            updateAvatar(avatarfiles);
        }

        updateProfile(profile);
    }

    /*
     * Update profile detail via API
     * */
    private void updateProfile(Profile profile) {
        //loading
        pLoadingSave.setVisibility(View.VISIBLE);
        // While the request runs, the button shows profile_save. Both callbacks set it back to
        // settings_profile_save.
        btnSave.setText(R.string.profile_save);

        ProfileRepository profileRepository = new ProfileRepository();
        profileRepository.updateProfile(this, profile, new RepositoryResponse<Profile>() {
            @Override
            public void onServerData(Profile response) {
                //loading
                pLoadingSave.setVisibility(View.GONE);
                btnSave.setText(R.string.settings_profile_save);

                showSnackbar(view, getString(R.string.profile_save_success));
            }

            @Override
            public void onCacheData(Profile response) {

            }

            @Override
            public void onFailure(Error error) {
                pLoadingSave.setVisibility(View.GONE);
                btnSave.setText(R.string.settings_profile_save);

                // The error body is parsed as JSON into a Profile whose field values are used as
                // messages and shown by displayError. Any parse failure is only printed.
                try {
                    JSONObject errorbody = new JSONObject(error.getServerResponse().string());
                    Profile profile = new Profile(errorbody);
                    displayError(profile);
                    Logger.e(TAG, "Failed to update profile: " + error.getServerResponse().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     * Update image via API
     * */
    private void updateAvatar(List<File> files) {
        //loading
        pLoading.setVisibility(View.VISIBLE);
        pLoadingSave.setVisibility(View.VISIBLE);
        btnSave.setText(R.string.profile_save);

        // Only the first picked file is used.
        File img = files.get(0);

        // Files over 1,000,000 bytes are decoded to a Bitmap and written through
        // Utils.getImageUri, and the upload uses the file at that URI's path.
        if (img.length() > 1000000) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(img.getAbsolutePath(), options);
            Uri tempUri = Utils.getImageUri(bitmap);
            img = new File(tempUri.getPath());
        }

        // If no file exists at the final path, no request is made and only the failure snackbar is
        // shown.
        if (img != null && img.exists()) {
            // create RequestBody instance from file
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("multipart/form-data"), img);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", img.getName(), requestFile);

            PhotoRepository photoRepository = new PhotoRepository();
            photoRepository.updateAvatar(this, body, new RepositoryResponse<Avatar>() {
                @Override
                public void onServerData(Avatar response) {
                    //loading
                    pLoading.setVisibility(View.GONE);
                    pLoadingSave.setVisibility(View.GONE);
                    btnSave.setText(R.string.settings_profile_save);

                    showSnackbar(view, getString(R.string.profile_save_success));

                    // On success the new avatar goes onto the shared profile, which is then stored
                    // locally. This class writes the stored profile only here.
                    profile.setAvatar(response);

                    ProfileDataSource.update(profile);
                }

                @Override
                public void onCacheData(Avatar response) {

                }

                @Override
                public void onFailure(Error error) {
                    pLoading.setVisibility(View.GONE);
                    pLoadingSave.setVisibility(View.GONE);
                    btnSave.setText(R.string.settings_profile_save);

                    showSnackbar(view, error.getMessage());
                    Logger.e(TAG, "Failed to upload photo: " + error.getMessageForLog());
                }
            });
        } else {
            showSnackbar(view, getString(R.string.profile_upload_failed));
        }
    }

    @OnClick({R.id.tiAvatar, R.id.tvAvatar})
    void choosePicture() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, CAMERA_CODE);
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_CODE);
        } else {
            // The type argument 0 comes back in the EasyImage callbacks, which don't use it.
            EasyImage.openChooserWithGallery(this, getString(R.string.profile_select_photo), 0);
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();

        if (avatarfiles != null) {
            returnIntent.putExtra("avatar_uri", Uri.fromFile(avatarfiles.get(0)).toString());
        }
        returnIntent.putExtra("profile_name", currentName);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Each field is registered with its layout through Utils.requiredFields. The picker-driven
     * fields pass arrow_up_down, and the typed fields pass 0.
     */
    private void setRequiredFields() {
        Utils.requiredFields(etName, tiName, 0, this);
        Utils.requiredFields(etBdate, tiBdate, R.drawable.arrow_up_down, this);
        Utils.requiredFields(etGender, tiGender, R.drawable.arrow_up_down, this);
        Utils.requiredFields(etAddress, tiAddress, 0, this);
        Utils.requiredFields(etCountry, tiCountry, R.drawable.arrow_up_down, this);
        Utils.requiredFields(etState, tiState, R.drawable.arrow_up_down, this);
        Utils.requiredFields(etPostcode, tiPostcode, 0, this);

        mobilePhoneRequiredField();

    }

    /**
     * The mobile field has no TextInputLayout, so it is handled here. An empty field starts with a
     * holo_red_dark tint, and the watcher then switches between the required_field and
     * edit_text_grey tints. Utils.setDrawable runs only on API 23 and above.
     */
    private void mobilePhoneRequiredField() {
        if (etMobile.getText().toString().isEmpty()) {
            etMobile.getBackground().setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Utils.setDrawable(etMobile, 0, true, ProfileSettingsActivity.this);
            }
        }

        // Added once, from setProfile via setRequiredFields, so each edit re-evaluates the tint.
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etMobile.getText().toString().isEmpty()) {
                    etMobile.getBackground().setColorFilter(getResources().getColor(R.color.required_field), PorterDuff.Mode.SRC_ATOP);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Utils.setDrawable(etMobile, 0, true, ProfileSettingsActivity.this);
                    }
                } else {
                    etMobile.getBackground().setColorFilter(getResources().getColor(R.color.edit_text_grey), PorterDuff.Mode.SRC_ATOP);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Utils.setDrawable(etMobile, 0, false, ProfileSettingsActivity.this);
                    }
                }
            }
        });
    }

    /**
     * The picker's month is zero-based, hence the +1. For example, year 1990, month 2, day 5 gives
     * bday "1990-03-05", and the field shows the formatted date.
     */
    final DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            String dayString = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
            int monthNumber = month + 1;
            String monthString = (monthNumber) < 10 ? "0" + (monthNumber) : String.valueOf(monthNumber);
            String yearString = String.valueOf(year);

            bday = yearString + "-" + monthString + "-" + dayString;
            etBdate.setText(DateFormatter.format(new DateTime(year, month + 1, dayOfMonth, 0, 0), "d MMMM YYYY"));
        }
    };

    @OnClick(R.id.tiBdate)
    void onBirthDateClick() {
        final Calendar calendar = Calendar.getInstance();
        // The dialog opens on today's month and day, twelve years back.
        DatePickerDialog dialog = new DatePickerDialog(this, datePicker, calendar.get(Calendar.YEAR) - 12, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
        View radialPickerView = dialog.getDatePicker().getTouchables().get(1);//the second touchable opens the year list
        // Clicking it opens the year list as soon as the dialog shows.
        radialPickerView.performClick();
    }

    @OnClick(R.id.tiGender)
    void onGenderClick() {
        if (gender != null && gender.toLowerCase().equals(getString(R.string.profile_male).toLowerCase())) {
            etGender.setText(getString(R.string.profile_female));
            gender = getString(R.string.profile_female);
        } else {
            etGender.setText(getString(R.string.profile_male));
            gender = getString(R.string.profile_male);
        }
    }

    @OnClick(R.id.tiCountryCode)
    void onPhoneCountryClick() {
        // Started without the COUNTRY flag; the result carries FLAG and PHONE_CODE extras.
        Intent intent = new Intent(this, CountryActivity.class);
        intent.putExtra(LIST, COUNTRY);
        startActivityForResult(intent, PHONE_COUNTRY_CODE);
    }

    @OnClick(R.id.tiCountry)
    void onCountryClick() {
        Intent intent = new Intent(this, CountryActivity.class);
        // The COUNTRY_CODE request code is what tells this result apart from the phone country
        // one. Its result carries the name under COUNTRY.
        intent.putExtra(COUNTRY, true);
        intent.putExtra(LIST, COUNTRY);
        startActivityForResult(intent, COUNTRY_CODE);
    }

    @OnClick(R.id.tiState)
    void onStateClick() {
        // For any country other than Malaysia, a tap does nothing, and the state is typed because
        // the field stays focusable.
        if (etCountry.getText().toString().toLowerCase().equals(MALAYSIA)) {
            Intent intent = new Intent(this, CountryActivity.class);
            intent.putExtra(LIST, STATE);
            startActivityForResult(intent, STATE_CODE);
        }
    }

    /**
     * Shows one snackbar for each non-empty field of the parsed error profile, in field order.
     */
    private void displayError(Profile profile) {
        if (!profile.getFullName().isEmpty()) {
            showSnackbar(view, profile.getFullName());
        }
        if (!profile.getPhoneMobile().isEmpty()) {
            showSnackbar(view, profile.getPhoneMobile());
        }
        if (!profile.getAddress().isEmpty()) {
            showSnackbar(view, profile.getAddress());
        }
        if (!profile.getCountry().isEmpty()) {
            showSnackbar(view, profile.getCountry());
        }
        if (!profile.getState().isEmpty()) {
            showSnackbar(view, profile.getState());
        }
        if (!profile.getPostcode().isEmpty()) {
            showSnackbar(view, profile.getPostcode());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each OK result goes to EasyImage first and is then also checked against this class's
        // request codes. Cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {

                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                    Logger.e(TAG, "Failed to pick image: " + e.getMessage());
                }

                @Override
                public void onImagesPicked(List<File> files, EasyImage.ImageSource source, int type) {
                    ivAvatar.setVisibility(View.VISIBLE);
                    // Previews the picked file before upload. The file is kept for saveProfile and
                    // onBackPressed.
                    ivAvatar.setImageURI(Uri.parse(new File(files.get(0).toURI()).toString()));
                    ivAvatarAdd.setVisibility(View.GONE);

                    avatarfiles = files;

                }
            });

            if (requestCode == PHONE_COUNTRY_CODE) {
                String flag = data.getStringExtra(FLAG);
                countryCode = data.getStringExtra(PHONE_CODE);
                etCountryCode.setText(flag + "   " + countryCode);
            }

            if (requestCode == COUNTRY_CODE) {
                String countryName = data.getStringExtra(COUNTRY);
                etCountry.setText(countryName);

                // Applies the same focus rule as setProfile. The old state is cleared because it
                // may not belong to the new country.
                if (countryName.toLowerCase().equals(MALAYSIA)) {
                    etState.setFocusable(false);
                    etState.setFocusableInTouchMode(false);
                } else {
                    etState.setFocusable(true);
                    etState.setFocusableInTouchMode(true);
                }
                etState.setText("");
            }

            if (requestCode == STATE_CODE) {
                String stateName = data.getStringExtra(STATE);
                etState.setText(stateName);
                // Focus is cleared after a state is chosen from the list.
                etState.clearFocus();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both codes share this branch: a grant of whichever permission was asked opens the
        // chooser. A denial, or an empty result from a cancelled request, shows the permission
        // snackbar.
        switch (requestCode) {
            case CAMERA_CODE:
            case GALLERY_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EasyImage.openChooserWithGallery(this, getString(R.string.profile_select_photo), 0);

                } else {
                    showSnackbar(view, getString(R.string.permission_upload_photo));
                }
                return;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        if (v != null &&
                (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the view's parent coordinates. For example, with
            // left 20, screen x 50 and raw x 30, x is 0, which is below left 20, so the touch
            // counts as outside.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                Utils.hideIme(this);
        }
        // The event is still dispatched normally whether or not the keyboard was hidden.
        return super.dispatchTouchEvent(ev);
    }

}
