/*
 * Collects an ID number, email, plate and postcode, plus two add-on toggles. When they pass
 * validation it posts a quotation request, stores the returned list and opens SelectPolicyActivity
 * for a result. Intent extras provide the vehicle id and number. The profile prefills email and
 * postcode. The two selection flags are shared by the card click handlers, which keep them in step
 * with the cards' look, and by setRequest, which reads them. When the policy screen returns
 * success under VehicleInsuranceActivity.PAYMENT_CODE, this screen passes RESULT_OK to its own
 * caller and finishes.
 */
package com.alvirix.apps.android.ui.insurance;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.services.InsuranceService;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.ProfileDataSource;
import com.alvirix.apps.android.model.Profile;
import com.alvirix.apps.android.model.insurance.AddOnsRequest;
import com.alvirix.apps.android.model.insurance.InsuranceQuotation;
import com.alvirix.apps.android.model.insurance.InsuranceRequest;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.utilities.Utils;
import com.alvirix.apps.android.utilities.logger.Logger;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RenewInsuranceActivity extends BaseActivity {

    /**
     * Log tag used by every Logger.e call here.
     */
    private static final String TAG = RenewInsuranceActivity.class.getSimpleName();

    @BindView(R.id.pLoading) ProgressBar pLoading;
    @BindView(R.id.cWindscreen) CardView cWindscreen;
    @BindView(R.id.cFlood) CardView cFlood;
    @BindView(R.id.etIcNumber) EditText etIcNumber;
    @BindView(R.id.etEmail) EditText etEmail;
    @BindView(R.id.etPlate) EditText etPlate;
    @BindView(R.id.etPostcode) EditText etPostcode;
    @BindView(R.id.tvWindscreen) TextView tvWindscreen;
    @BindView(R.id.tvFlood) TextView tvFlood;
    @BindView(R.id.ivWindscreen) ImageView ivWindscreen;
    @BindView(R.id.ivFlood) ImageView ivFlood;
    @BindView(R.id.tiIcNumber) TextInputLayout tiIcNumber;
    @BindView(R.id.tiEmail) TextInputLayout tiEmail;
    @BindView(R.id.tiPlate) TextInputLayout tiPlate;
    @BindView(R.id.tiPostcode) TextInputLayout tiPostcode;

    /**
     * Each flag starts false and is flipped by its card's click handler. setRequest reads them
     * when the request is built.
     */
    private boolean isSelectFlood = false;
    private boolean isSelectWindscreen = false;

    /**
     * Prefilled into the plate field only. onQuotationClick shadows this name with the edited
     * plate text, and the request uses that text.
     */
    private String vehicleNumber;
    /**
     * Sent as the request's device id and forwarded to SelectPolicyActivity. It is null if the
     * launching intent has no "vehicles_id" extra.
     */
    private String vehicleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_insurance);

        // Must follow setContentView, since the @BindView lookups need the inflated layout.
        ButterKnife.bind(this);

        initToolbar("");
        navigationToolbar();

        setTextInputListener();

        // Runs last, so fields filled here go through the listeners attached just before.
        inflateData();
    }

    private void setTextInputListener() {
        Utils.setTextListener(etIcNumber, tiIcNumber);
        Utils.setTextListener(etEmail, tiEmail);
        Utils.setTextListener(etPlate, tiPlate);
        Utils.setTextListener(etPostcode, tiPostcode);
    }

    private void inflateData() {
        vehicleId = getIntent().getStringExtra("vehicles_id");
        vehicleNumber = getIntent().getStringExtra("vehicles_number");

        // The filter is installed before setText, and TextView applies filters to set text too. So
        // the prefilled plate is uppercased as well as anything typed, e.g. "abc123" shows as
        // "ABC123".
        etPlate.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        etPlate.setText(vehicleNumber);

        // With no stored profile, email and postcode stay blank. The ID number is never prefilled.
        Profile profile = ProfileDataSource.get();
        if (profile != null) {
            etEmail.setText(profile.getEmail());
            etPostcode.setText(profile.getPostcode());
        }
    }

    @OnClick(R.id.cFlood)
    void onFloodClick() {
        // Each click flips the flag and restyles the card to match. For example, two clicks return
        // to unselected with the white background.
        if (!isSelectFlood) {
            isSelectFlood = true;
            selectAdditional(true, cFlood, ivFlood, tvFlood);
        }
        else {
            isSelectFlood = false;
            selectAdditional(false, cFlood, ivFlood, tvFlood);
        }
    }

    @OnClick(R.id.cWindscreen)
    void onWindscreenClick() {
        if (!isSelectWindscreen) {
            isSelectWindscreen = true;
            selectAdditional(true, cWindscreen, ivWindscreen, tvWindscreen);
        }
        else {
            isSelectWindscreen = false;
            selectAdditional(false, cWindscreen, ivWindscreen, tvWindscreen);
        }
    }

    /**
     * Every check runs rather than stopping at the first failure, so all bad fields show their
     * errors at once. A request is sent only when none failed.
     */
    @OnClick(R.id.bQuotation)
    void onQuotationClick() {
        String idNumber = etIcNumber.getText().toString();
        String email = etEmail.getText().toString();
        String vehicleNumber = etPlate.getText().toString();
        String postcode = etPostcode.getText().toString();

        boolean cancel = false;

        if (TextUtils.isEmpty(idNumber)) {
            tiIcNumber.setError(getString(R.string.error_field_required));
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            tiEmail.setError(getString(R.string.error_field_required));
            cancel = true;
        }

        // Runs only for non-empty text, so an empty email gets the required message and never the
        // invalid-format one.
        if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            tiEmail.setError(getString(R.string.error_invalid_email));
            cancel = true;
        }

        if (TextUtils.isEmpty(vehicleNumber)) {
            tiPlate.setError(getString(R.string.error_field_required));
            cancel = true;
        }

        // Only length is checked. "4300" (4 characters) is rejected, while "43000" or any longer
        // text passes, digits or not.
        if (TextUtils.isEmpty(postcode) || postcode.length() < 5) {
            tiPostcode.setError(getString(R.string.error_postcode));
            cancel = true;
        }

        if (!cancel) {
            getQuotations(idNumber, email, vehicleNumber, postcode);
        }
    }

    private void getQuotations(String idNumber, String email, String vehicleNumber, String postcode) {
        // Shown before the call and hidden in each of the three outcomes below: success, error
        // response and failure.
        pLoading.setVisibility(View.VISIBLE);

        InsuranceService service = ApiClient.getRetrofit(this).create(InsuranceService.class);

        Call<List<InsuranceQuotation>> call = service.createQuotation("MI,MT", setRequest(email, idNumber, vehicleNumber, postcode));
        // The add-ons as requested, since a card may be toggled while the quotations load.
        final boolean flood = isSelectFlood, windscreen = isSelectWindscreen;
        // Runs asynchronously. Retrofit on Android delivers these callbacks on the main thread,
        // which is why they can touch views directly.
        call.enqueue(new Callback<List<InsuranceQuotation>>() {
            @Override
            public void onResponse(Call<List<InsuranceQuotation>> call, Response<List<InsuranceQuotation>> response) {
                if (response.isSuccessful()) {

                    pLoading.setVisibility(View.GONE);

                    List<InsuranceQuotation> quotations = response.body();
                    // The list is saved under the key "insurance_quotation" before the next screen
                    // opens, so that screen can read it from storage rather than from the intent.
                    Storage.storeList(RenewInsuranceActivity.this, quotations, "insurance_quotation", null);

                    Intent intent = new Intent(RenewInsuranceActivity.this, SelectPolicyActivity.class);
                    // The add-on flags are those the quotations were requested with.
                    intent.putExtra("insurance_flood", flood);
                    intent.putExtra("insurance_windscreen", windscreen);
                    intent.putExtra("vehicles_id", vehicleId);
                    // The request code must match the one onActivityResult checks, or a successful
                    // payment will not close this screen.
                    startActivityForResult(intent, VehicleInsuranceActivity.PAYMENT_CODE);
                    overridePendingTransition(R.anim.slide_up, R.anim.no_change);
                }
                else {
                    pLoading.setVisibility(View.GONE);

                    try {
                        // The error body is expected to be JSON with a "message" field. If it
                        // isn't JSON, or the field is absent, getString throws before the dialog
                        // is built, and control falls to the catch below.
                        String json = response.errorBody().string();

                        JSONObject jObjError = new JSONObject(json);

                        new AlertDialog.Builder(RenewInsuranceActivity.this)
                            .setTitle("Warning")
                            .setMessage(jObjError.getString("message"))
                            .setPositiveButton("OK", (dialog, whichButton) -> dialog.dismiss()).show();

                        Logger.e(TAG, "Failed to get quotation: " + response.code() + jObjError.getString("message"));
                    }
                    catch (JSONException | IOException e) {
                        e.printStackTrace();
                        // Fallback when the error body can't be read or parsed. It reports the
                        // HTTP status and reason instead, anchored on the flood card.
                        setResponseError(cFlood, response.code(), response.message());

                        Logger.e(TAG, "Failed to get quotation: " + response.code() + response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<List<InsuranceQuotation>> call, Throwable t) {
                pLoading.setVisibility(View.GONE);
                // Network or conversion failures show a generic message. The cause is only logged.
                showSnackbar(cFlood, getString(R.string.error_default));

                Logger.e(TAG,"Failed to get quotation: " + t.getMessage());
            }
        });
    }

    /**
     * Flood is always sent as a boolean. Windscreen is set to a fixed string only when selected
     * and is otherwise left unset on AddOnsRequest. Repair compensation and liability are always
     * sent as false.
     */
    private InsuranceRequest setRequest(String email, String idNumber, String vehicleNumber, String postcode) {
        InsuranceRequest request = new InsuranceRequest();
        request.setEmail(email);
        request.setDeviceId(vehicleId);
        request.setIcNo(idNumber);
        request.setLicensePlate(vehicleNumber);
        request.setPostcode(postcode);

        AddOnsRequest addOns = new AddOnsRequest();
        addOns.setFlood(isSelectFlood);

        if (isSelectWindscreen) {
            addOns.setWindscreen("500");
        }

        addOns.setRepairCompensation(false);
        addOns.setLiability(false);

        request.setAddons(addOns);

        return request;
    }

    /**
     * Selected cards get the gradient background, white text, and an SRC_ATOP white tint that
     * paints the icon solid white within its shape. Unselected cards get the white background,
     * black text, and a MULTIPLY black filter that also renders the icon black.
     */
    private void selectAdditional(boolean onSelect, CardView cardView, ImageView imageView, TextView textView) {
        if (onSelect) {
            cardView.setBackground(getResources().getDrawable(R.drawable.background_blue_gradient));
            imageView.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            textView.setTextColor(getResources().getColor(R.color.white));
        }
        else {
            cardView.setBackground(getResources().getDrawable(R.drawable.background_white));
            imageView.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
            textView.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as the user backing out, leaves this screen open so the form can
        // be resubmitted.
        if (resultCode == RESULT_OK && requestCode == VehicleInsuranceActivity.PAYMENT_CODE) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
