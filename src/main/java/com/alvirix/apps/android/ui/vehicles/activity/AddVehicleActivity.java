/*
 * Lets the user register a vehicle against an activation token. A tap on the submit button runs
 * checkFields, which validates the form and builds a VehicleRegistration. checkToken then asks the
 * server whether the token is valid, and only a positive status leads to submit, which posts the
 * token and the vehicle together. A successful registration finishes the activity with RESULT_OK,
 * and failures are reported as snackbars on lParent. The insurer field is filled from
 * InsurersActivity and the expiry field from a date picker, and pLoading is shown while each
 * request is running.
 */
package com.alvirix.apps.android.ui.vehicles.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.services.RegisterService;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Token;
import com.alvirix.apps.android.model.registration.Registration;
import com.alvirix.apps.android.model.registration.RegistrationAuth;
import com.alvirix.apps.android.model.registration.VehicleRegistration;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.ui.InsurersActivity;
import com.alvirix.apps.android.utilities.Utils;
import com.alvirix.apps.android.utilities.logger.Logger;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AddVehicleActivity extends BaseActivity {

    static final private String TAG = AddVehicleActivity.class.getSimpleName();
    @BindView(R.id.edit_text_token)
    EditText etToken;
    @BindView(R.id.edit_text_plate)
    EditText etPlate;
    @BindView(R.id.edit_text_car_make)
    EditText etCarMake;
    @BindView(R.id.edit_text_model)
    EditText etModel;
    @BindView(R.id.edit_text_insured_by)
    EditText etInsuredBy;
    @BindView(R.id.edit_text_expiry)
    EditText etExpiry;
    @BindView(R.id.text_input_token)
    TextInputLayout tiToken;
    @BindView(R.id.text_input_plate)
    TextInputLayout tiPlate;
    @BindView(R.id.text_input_car_make)
    TextInputLayout tiCarMake;
    @BindView(R.id.text_input_model)
    TextInputLayout tiModel;
    @BindView(R.id.text_input_insured_by)
    TextInputLayout tiInsuredBy;
    @BindView(R.id.text_input_expiry)
    TextInputLayout tiExpiry;
    @BindView(R.id.lParent)
    LinearLayout lParent;
    @BindView(R.id.lToken)
    LinearLayout lToken;
    @BindView(R.id.pLoading)
    ProgressBar pLoading;
    @BindView(R.id.button_add)
    LinearLayout btnAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_vehicle);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout; every bound field is null until this call.
        ButterKnife.bind(this);

        initToolbar(" ");

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Only these four fields get Utils.setTextListener paired with their TextInputLayout; the
        // insured-by and expiry fields are filled through click handlers instead.
        setTextListener();

        // The token row is shown and btnAdd is hidden, so submission goes through the
        // button_submit handler; AllCaps upper-cases each character as it is typed.
        lToken.setVisibility(View.VISIBLE);
        etToken.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        btnAdd.setVisibility(View.GONE);
    }

    private void setTextListener() {
        Utils.setTextListener(etToken, tiToken);
        Utils.setTextListener(etPlate, tiPlate);
        Utils.setTextListener(etCarMake, tiCarMake);
        Utils.setTextListener(etModel, tiModel);
    }

    /**
     * Both required checks run before any decision, so a form with an empty plate and an empty
     * token marks both fields at once. Optional fields are copied only when non-empty, so blank
     * text leaves those VehicleRegistration properties unset rather than set to an empty string.
     */
    private void checkFields() {
        Utils.hideIme(this);

        String plate = etPlate.getText().toString();
        String carMake = etCarMake.getText().toString();
        String model = etModel.getText().toString();
        String insuredBy = etInsuredBy.getText().toString();
        String expiry = etExpiry.getText().toString();
        String token = etToken.getText().toString();

        boolean cancel = false;

        if (TextUtils.isEmpty(plate)) {
            cancel = true;
            tiPlate.setError(getString(R.string.error_field_required));
        }

        if (TextUtils.isEmpty(token)) {
            cancel = true;
            tiToken.setError(getString(R.string.error_field_required));
        }

        // Nothing is sent while a required field is empty; the token is passed separately so it
        // can be checked before the registration is posted.
        if (!cancel) {
            VehicleRegistration vehicleRegistration = new VehicleRegistration();
            vehicleRegistration.setLicensePlate(plate);

            if (!TextUtils.isEmpty(carMake)) {
                vehicleRegistration.setManufacturer(carMake);
            }

            if (!TextUtils.isEmpty(model)) {
                vehicleRegistration.setModel(model);
            }

            if (!TextUtils.isEmpty(insuredBy)) {
                vehicleRegistration.setInsuredBy(insuredBy);
            }

            if (!TextUtils.isEmpty(expiry)) {
                vehicleRegistration.setInsuredExpiry(expiry);
            }

            checkToken(token, vehicleRegistration);
        }
    }

    /**
     * First of two chained requests: submit is only reached from this callback, so registration
     * never starts before the token check has returned.
     */
    private void checkToken(String token, VehicleRegistration vehicleRegistration) {
        pLoading.setVisibility(View.VISIBLE);
        Retrofit client = ApiClient.getRetrofit(this);
        Call<Token> call = client.create(RegisterService.class).checkToken(token);
        call.enqueue(new Callback<Token>() {
            @Override
            public void onResponse(@NonNull Call<Token> call, @NonNull Response<Token> response) {
                pLoading.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // A successful reply whose status is false ends here, with only the spinner
                    // hidden and no message shown.
                    if (response.body().getStatus()) {
                        submit(token, vehicleRegistration);
                    }
                } else {
                    // A 401 gets the invalid-token message, while every other error code goes to
                    // setResponseError.
                    if (response.code() == 401) {
                        showSnackbar(lParent, getString(R.string.error_invalid_token));
                    } else {
                        setResponseError(lParent, response.code(), response.message());
                    }
                    Logger.e(TAG, "Check token failed: " + response.code() + response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Token> call, @NonNull Throwable t) {
                pLoading.setVisibility(View.GONE);
                showSnackbar(lParent, getString(R.string.error_default));
                Logger.e(TAG, "Check token failed: " + t.getMessage());
            }
        });
    }

    /**
     * Posts the token as the activation value along with the vehicle. On success the activity
     * closes with RESULT_OK and an empty Intent, so the caller learns only that the registration
     * went through.
     */
    private void submit(String token, VehicleRegistration vehicleRegistration) {
        pLoading.setVisibility(View.VISIBLE);
        RegistrationAuth register = new RegistrationAuth();
        register.setActivation(token);
        register.setVehicle(vehicleRegistration);

        Retrofit client = ApiClient.getRetrofit(this);
        Call<Device> call = client.create(RegisterService.class).register(register);
        call.enqueue(new Callback<Device>() {
            @Override
            public void onResponse(@NonNull Call<Device> call, @NonNull Response<Device> response) {
                pLoading.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // A 422 body carries per-field messages; it is parsed into a Registration, and
                    // displayError shows each non-empty one.
                    if (response.code() == 422) {
                        try {
                            // The error body can only be read once
                            String errorBody = response.errorBody().string();
                            // The text is held in errorBody so the same string feeds both the
                            // parser and the log line below.
                            JSONObject jsonObject = new JSONObject(errorBody);
                            Registration registration = new Registration(jsonObject);
                            displayError(registration);
                            Logger.e(TAG, "Failed to register device: " + errorBody);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        setResponseError(lParent, response.code(), response.message());
                    }
                    Logger.e(TAG, "Failed to register device: " + response.code() + response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Device> call, @NonNull Throwable t) {
                pLoading.setVisibility(View.GONE);
                showSnackbar(lParent, getString(R.string.error_default));
                Logger.e(TAG, "Failed to register device: " + t.getMessage());
            }
        });
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.button_submit)
    void onSubmit() {
        checkFields();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.edit_text_insured_by)
    void onInsurerClick() {
        // Request code 1 is the value onActivityResult matches to recognise the insurer pick.
        Intent insurerIntent = new Intent(this, InsurersActivity.class);
        startActivityForResult(insurerIntent, 1);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.edit_text_expiry)
    void onExpiryClick() {
        final Calendar calendar = Calendar.getInstance();
        final DatePickerDialog dialog = new DatePickerDialog(
                this,
                datePicker,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        // The minimum is one second before now, so today stays selectable while earlier days are
        // disabled.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();
    }

    /**
     * Formats the chosen date as day-month-year with a two-digit day and month. DatePicker months
     * start at zero, hence the +1: month 2 and day 5 give "05-03-" followed by the year.
     * checkFields sends this text unchanged as the insured expiry.
     */
    final DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            month = month + 1;
            String dom;
            String moy;
            if (day < 10) {
                dom = "0" + day;
            } else {
                dom = day + "";
            }
            if (month < 10) {
                moy = "0" + month;
            } else {
                moy = month + "";
            }
            etExpiry.setText(dom + "-" + moy + "-" + year);
        }
    };

    /**
     * Each non-empty message among these five Registration fields gets its own snackbar call, in
     * this order.
     */
    private void displayError(Registration registration) {
        if (!registration.fullName.isEmpty()) {
            showSnackbar(lParent, registration.fullName);
        }
        if (!registration.email.isEmpty()) {
            showSnackbar(lParent, registration.email);
        }
        if (!registration.phoneMobile.isEmpty()) {
            showSnackbar(lParent, registration.phoneMobile);
        }
        if (!registration.password.isEmpty()) {
            showSnackbar(lParent, registration.password);
        }
        if (!registration.activation.isEmpty()) {
            showSnackbar(lParent, registration.activation);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the insurer screen closes without a result Intent, and the field then
        // keeps its current text; otherwise the name is read from the "insurer" extra.
        if (requestCode == 1 && data != null) {
            String insurerName = data.getStringExtra("insurer");
            etInsuredBy.setText(insurerName);
        }
    }
}
