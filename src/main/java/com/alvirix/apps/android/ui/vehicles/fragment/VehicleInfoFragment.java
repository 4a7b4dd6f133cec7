/*
 * Shows a vehicle's details from the local cache in an editable form and saves them to the server.
 * onCreateView picks the host activity and the vehicle id. setVehicleInfo then fills the fields,
 * marks them required and, through checkUser, locks the form unless the host is a
 * VehicleProfileActivity whose isOwner is true. The pickers write into shared fields: the date
 * listener sets expiry, and onActivityResult stores picked images in avatarfiles and fills the
 * insurer text. saveProfile copies the form into the cached Device, starts the avatar upload if an
 * image was picked and sends the vehicle update; each callback resets the progress bars and the
 * button text.
 */
package com.alvirix.apps.android.ui.vehicles.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.repositories.PhotoRepository;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.api.repositories.VehicleRepository;
import com.alvirix.apps.android.api.services.VehicleService;
import com.alvirix.apps.android.database.Data;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Avatar;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.insurance.Insured;
import com.alvirix.apps.android.ui.InsurersActivity;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.vehicles.activity.VehicleProfileActivity;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.Utils;
import com.alvirix.apps.android.utilities.logger.Logger;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.joda.time.DateTime;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class VehicleInfoFragment extends Fragment {

    /**
     * Log tag used in the failure messages below.
     */
    private final String TAG = VehicleInfoFragment.class.getSimpleName();
    /**
     * Request codes: CAMERA_CODE and GALLERY_CODE go with the permission requests in
     * choosePicture, and INSURER_CODE goes with the insurer screen in onInsurerClick and is
     * matched again in onActivityResult.
     */
    public static final int CAMERA_CODE = 1;
    public static final int GALLERY_CODE = 2;
    public static final int INSURER_CODE = 3;
    /**
     * View fields are assigned by VehicleInfoFragment_ViewBinding during ButterKnife.bind in
     * onCreateView and are cleared by its unbind.
     */
    @BindView(R.id.tiPlate)
    TextInputLayout tiPlate;
    @BindView(R.id.tiDescription)
    TextInputLayout tiDescription;
    @BindView(R.id.tiMaker)
    TextInputLayout tiMaker;
    @BindView(R.id.tiModel)
    TextInputLayout tiModel;
    @BindView(R.id.tiInsured)
    TextInputLayout tiInsured;
    @BindView(R.id.tiExpiry)
    TextInputLayout tiExpiry;
    @BindView(R.id.etPlate)
    EditText etPlate;
    @BindView(R.id.etDescription)
    EditText etDescription;
    @BindView(R.id.etMaker)
    EditText etMaker;
    @BindView(R.id.etModel)
    EditText etModel;
    @BindView(R.id.etInsured)
    EditText etInsured;
    @BindView(R.id.etExpiry)
    EditText etExpiry;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.iv_avatar_add)
    FrameLayout ivAvatarAdd;
    /**
     * Root layout used as the anchor for every Snackbar in this fragment.
     */
    @BindView(R.id.view)
    LinearLayout view;
    @BindView(R.id.btnSave)
    Button btnSave;
    @BindView(R.id.pLoading)
    ProgressBar pLoading;
    @BindView(R.id.pLoadingSave)
    ProgressBar pLoadingSave;

    /**
     * Built in onCreateView from whichever host activity is found.
     */
    private VehicleService apiService;
    /**
     * Vehicle key for the cache lookup and the avatar upload; it comes from the host activity or
     * from Data.restoreVehicleID().
     */
    private String id;
    private String userId;
    private String plate;
    private String description;
    private String maker;
    private String model;
    /**
     * Expiry as stored, in year-month-day form. The etExpiry text shows it formatted, so
     * saveProfile reads this field instead of the text.
     */
    private String expiry;
    private String insuredBy;
    /**
     * Images from the last pick; a non-null value means saveProfile uploads the first one.
     */
    private List<File> avatarfiles;
    /**
     * Null when the host is MainActivity, which also makes isOwner false.
     */
    private VehicleProfileActivity activity;
    private MainActivity mainActivity;
    /**
     * Cached vehicle that saveProfile edits in place; it stays null when VehicleDataSource has no
     * entry for id.
     */
    private Device device;
    private boolean isOwner;

    /**
     * Stores the section number in the fragment arguments under "section_number".
     */
    public static VehicleInfoFragment newInstance(int sectionNumber) {
        VehicleInfoFragment fragment = new VehicleInfoFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_info, container, false);
        ButterKnife.bind(this, view);
        // The cast throws when the host is not a VehicleProfileActivity. The catch then treats the
        // host as MainActivity and takes the vehicle id from Data.restoreVehicleID(); activity
        // stays null there, so the form is read-only.
        try {
            activity = (VehicleProfileActivity) getActivity();
            apiService = ApiClient.getRetrofit(activity).create(VehicleService.class);
            id = activity.id;
        } catch (Exception e) {
            mainActivity = (MainActivity) getActivity();
            apiService = ApiClient.getRetrofit(mainActivity).create(VehicleService.class);
            id = Data.restoreVehicleID();
        }
        // Set here as well as in checkUser, because checkUser only runs when the vehicle is
        // cached, and the click handlers rely on this flag either way.
        isOwner = activity != null && activity.isOwner;
        setVehicleInfo();
        return view;
    }

    /**
     * Reads the vehicle from the local VehicleDataSource, not the network. Insurer and expiry are
     * taken only when an Insured object exists, so a missing one leaves them null and their fields
     * empty. setRequiredFields runs even when no vehicle is found.
     */
    private void setVehicleInfo() {
        Device vehicle = VehicleDataSource.getVehicle(id);
        if (vehicle != null) {
            this.device = vehicle;

            // A stored avatar replaces the add-photo frame; otherwise the frame stays as laid out.
            if (vehicle.getAvatar() != null) {
                Picasso.get().load(vehicle.getAvatar())
                        .placeholder(R.drawable.default_avatar).into(ivAvatar);
                ivAvatar.setVisibility(View.VISIBLE);
                ivAvatarAdd.setVisibility(View.GONE);
            }
            plate = vehicle.getVehicleNumber();
            description = vehicle.getDescription();
            maker = vehicle.getManufacturer();
            model = vehicle.getModel();
            if (vehicle.getInsured() != null) {
                insuredBy = vehicle.getInsured().getBy();
                expiry = vehicle.getInsured().getExpiry();
            }

            etPlate.setText(plate);
            etDescription.setText(description);
            etMaker.setText(maker);
            etModel.setText(model);
            etInsured.setText(insuredBy);
            // The stored expiry is parsed with getBirthdayInDateTime and shown as day, full month
            // name and year; a null expiry shows an empty field.
            etExpiry.setText(expiry != null ? DateFormatter.format(DateFormatter.getBirthdayInDateTime(expiry), "d MMMM yyyy") : "");
            checkUser();
        }
        setRequiredFields();
    }

    /**
     * Only an owner reached through VehicleProfileActivity keeps the save button and editable
     * fields.
     */
    private void checkUser() {
        isOwner = activity != null && activity.isOwner;

        if (!isOwner) {
            btnSave.setVisibility(View.GONE);
            disableFields();
        } else {
            btnSave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turning off both focus flags stops typing and the keyboard, while the click listeners on
     * etInsured and etExpiry stay attached. Those handlers return early for non-owners.
     */
    private void disableFields() {
        etPlate.setFocusable(false);
        etPlate.setFocusableInTouchMode(false);
        etDescription.setFocusable(false);
        etDescription.setFocusableInTouchMode(false);
        etMaker.setFocusable(false);
        etMaker.setFocusableInTouchMode(false);
        etModel.setFocusable(false);
        etModel.setFocusableInTouchMode(false);
        etInsured.setFocusable(false);
        etInsured.setFocusableInTouchMode(false);
        etExpiry.setFocusable(false);
        etExpiry.setFocusableInTouchMode(false);
    }

    /**
     * Empty text becomes null for each field, so a cleared field is sent as absent rather than as
     * an empty string. A new Insured object always replaces the old one. The avatar upload starts
     * first, but the two requests run on their own callbacks and neither waits for the other.
     */
    @OnClick(R.id.btnSave)
    void saveProfile() {
        String vPlate = etPlate.getText().toString();
        String vDescription = etDescription.getText().toString();
        String vMaker = etMaker.getText().toString();
        String vModel = etModel.getText().toString();
        String vInsuredBy = etInsured.getText().toString();
        String vExpiry = expiry != null ? expiry : "";

        device.setVehicleNumber(vPlate.isEmpty() ? null : vPlate);
        device.setDescription(vDescription.isEmpty() ? null : vDescription);
        device.setManufacturer(vMaker.isEmpty() ? null : vMaker);
        device.setModel(vModel.isEmpty() ? null : vModel);

        Insured insured = new Insured();
        insured.setBy(vInsuredBy.isEmpty() ? null : vInsuredBy);
        insured.setExpiry(vExpiry.isEmpty() ? null : vExpiry);
        device.setInsured(insured);

        if (avatarfiles != null) {
            updateAvatar(avatarfiles);
        }

        updateVehicle(device);
    }

    /**
     * Shows the save spinner and swaps the button text while the request is in flight; success and
     * failure both restore them.
     */
    private void updateVehicle(Device device) {
        pLoadingSave.setVisibility(View.VISIBLE);
        btnSave.setText(R.string.vehicle_info_save);
        new VehicleRepository().updateVehicle(activity, device, new RepositoryResponse<Device>() {
            @Override
            public void onServerData(Device data) {
                pLoadingSave.setVisibility(View.GONE);
                btnSave.setText(R.string.settings_profile_save);
                Snackbar.make(view, getString(R.string.profile_save_success), Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(com.alvirix.apps.android.model.Error error) {
                pLoadingSave.setVisibility(View.GONE);
                btnSave.setText(R.string.settings_profile_save);
                // If the Snackbar cannot be shown, the message falls back to a Toast on the host
                // activity.
                try {
                    Snackbar.make(view, error.getMessage(), Snackbar.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Logger.e(TAG, "Failed to update vehicle profile: " + error.getMessageForLog());
            }

            @Override
            public void onCacheData(Device data) {

            }
        });
    }

    /**
     * Only the first file of the picked list is uploaded, sent as a multipart part named "file".
     * Example: a 1,500,000-byte photo is decoded and re-encoded through Utils.getImageUri before
     * upload, while an 800,000-byte one is sent as is.
     */
    private void updateAvatar(List<File> files) {
        pLoading.setVisibility(View.VISIBLE);
        pLoadingSave.setVisibility(View.VISIBLE);
        btnSave.setText(R.string.vehicle_info_save);

        File imgFile = files.get(0);
        // Re-encode images larger than about 1 MB before uploading
        if (imgFile.length() > 1000000) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), new BitmapFactory.Options());
            Uri uri = Utils.getImageUri(myBitmap);
            imgFile = new File(uri.getPath());
        }
        // If the resulting file is missing, nothing is sent and an upload-failed message is shown.
        if (imgFile != null && imgFile.exists()) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData
                    ("file", imgFile.getName(), requestBody);
            new PhotoRepository().updateVehicleAvatar(activity, id, body, new RepositoryResponse<Avatar>() {
                @Override
                public void onServerData(Avatar data) {
                    pLoading.setVisibility(View.GONE);
                    pLoadingSave.setVisibility(View.GONE);
                    btnSave.setText(R.string.settings_profile_save);
                    // The new URL and marker are written to the cached device so later lookups by
                    // id see them. The profile images are refreshed from the local picked file,
                    // not from the server URL.
                    device.setAvatar(data.getUrl());
                    device.setMarker(data.getMarker());
                    VehicleDataSource.update(device);
                    activity.ivAvatarToolbar.setImageURI(Uri.parse(new File(avatarfiles.get(0).toURI()).toString()));
                    activity.ivAvatar.setImageURI(Uri.parse(new File(avatarfiles.get(0).toURI()).toString()));
                }

                @Override
                public void onFailure(com.alvirix.apps.android.model.Error error) {
                    pLoading.setVisibility(View.GONE);
                    pLoadingSave.setVisibility(View.GONE);
                    btnSave.setText(R.string.settings_profile_save);
                    try {
                        Snackbar.make(view, error.getMessage(), Snackbar.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    Logger.e(TAG, "Failed to upload photo: " + error.getMessageForLog());
                }

                @Override
                public void onCacheData(Avatar data) {

                }
            });
        } else {
            Snackbar.make(view, getString(R.string.profile_upload_failed), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes each input and its layout to Utils.requiredFields with an icon resource: 0 for the
     * four free-text fields, a right arrow for the insurer picker and an up-down arrow for the
     * date.
     */
    private void setRequiredFields() {
        Utils.requiredFields(etPlate, tiPlate, 0, getContext());
        Utils.requiredFields(etDescription, tiDescription, 0, getContext());
        Utils.requiredFields(etMaker, tiMaker, 0, getContext());
        Utils.requiredFields(etModel, tiModel, 0, getContext());
        Utils.requiredFields(etInsured, tiInsured, R.drawable.ic_keyboard_arrow_right_white_24dp, getContext());
        Utils.requiredFields(etExpiry, tiExpiry, R.drawable.arrow_up_down, getContext());
    }

    /**
     * Asks for the camera permission first, then storage, and opens the chooser only once both are
     * granted, so each tap advances at most one step.
     */
    @OnClick({R.id.iv_avatar, R.id.iv_avatar_add})
    void choosePicture() {
        if (!isOwner)
            return;

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_CODE);
        } else if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_CODE);
        } else {
            EasyImage.openChooserWithGallery(this, getString(R.string.profile_select_photo), 0);
        }
    }

    @OnClick(R.id.etInsured)
    void onInsurerClick() {
        if (!isOwner)
            return;

        // The chosen insurer comes back in onActivityResult under INSURER_CODE.
        Intent intent = new Intent(getContext(), InsurersActivity.class);
        startActivityForResult(intent, INSURER_CODE);
    }

    @OnClick(R.id.etExpiry)
    void onExpiryClick() {
        if (!isOwner)
            return;

        // The dialog opens on the current date.
        Calendar cal = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), datePicker,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        // The minimum date is one second before now, so earlier days cannot be picked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is acted on. A granted first result opens the chooser, and a refused
        // or empty result shows a permission message.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EasyImage.openChooserWithGallery(this, getString(R.string.profile_upload_failed), 0);
                } else {
                    Snackbar.make(view, getString(R.string.permission_upload_photo), Snackbar.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every successful result is first handed to EasyImage, which reports only its own picks
        // through the callback; the insurer check then runs separately.
        if (resultCode == Activity.RESULT_OK) {
            EasyImage.handleActivityResult(requestCode, resultCode, data,
                    activity, new DefaultCallback() {
                        @Override
                        public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                            Logger.e(TAG, "Failed to pick image: " + e.getMessage());
                        }

                        @Override
                        public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                            // The preview is set from the picked file straight away; the upload
                            // waits until saveProfile.
                            ivAvatar.setVisibility(View.VISIBLE);
                            ivAvatar.setImageURI(Uri.parse(new File(imageFiles.get(0).toURI()).toString()));
                            ivAvatarAdd.setVisibility(View.GONE);
                            avatarfiles = imageFiles;
                        }
                    });

            // The insurer name is read from the "insurer" extra; a null intent leaves the field
            // unchanged.
            if (requestCode == INSURER_CODE) {
                if (data != null) {
                    String insurer = data.getStringExtra("insurer");
                    etInsured.setText(insurer);
                }
            }
        }
    }

    /**
     * Builds expiry as a zero-padded year-month-day string. Example: monthOfYear 2 is zero-based,
     * so it becomes 3 and is padded to "03", and dayOfMonth 7 becomes "07". The display text uses
     * the same 1-based month.
     */
    final DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            monthOfYear = monthOfYear + 1;
            String day = (String.valueOf(dayOfMonth).length() < 2 ? "0" : "") + String.valueOf(dayOfMonth);
            String month = (String.valueOf(monthOfYear).length() < 2 ? "0" : "") + String.valueOf(monthOfYear);
            String yearString = String.valueOf(year);

            expiry = yearString + "-" + month + "-" + day;
            etExpiry.setText(DateFormatter.format(new DateTime(year, monthOfYear, dayOfMonth, 0, 0), "d MMMM YYYY"));
        }
    };
}
