/*
 * Shows one stored insurance quotation and lets the user re-quote it or pay for it. onCreate picks
 * the quotation whose plan matches the launching intent and fills the screen through setData.
 * After that, the single bottom button acts as a small state machine held in currentButton.
 * Ticking an add-on, changing the sum covered, editing the windscreen amount or an expiry timer
 * moves it to a recalculate state, which sends an update request. A successful update moves it
 * back to a proceed state, which sends the payment request and opens a web view. The quotation id
 * stored by setData is the one key both requests send.
 */
package com.alvirix.apps.android.ui.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.services.InsuranceService;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.insurance.AddOnsRequest;
import com.alvirix.apps.android.model.insurance.InsuranceQuotation;
import com.alvirix.apps.android.model.insurance.Terms;
import com.alvirix.apps.android.model.insurance.UpdateRequest;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.ui.WebViewActivity;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.alvirix.apps.android.utilities.logger.Logger;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views are injected by ButterKnife in onCreate, so every bound field below is null until
 * ButterKnife.bind has run.
 */
public class QuotationActivity extends BaseActivity {

    private static final String TAG = QuotationActivity.class.getSimpleName();

    @BindView(R.id.pLoading)
    ProgressBar pLoading;
    @BindView(R.id.lError)
    LinearLayout lError;
    @BindView(R.id.tvError)
    TextView tvError;
    @BindView(R.id.ivError)
    ImageView ivError;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvPlate)
    TextView tvPlate;
    @BindView(R.id.tvCoveragePeriod)
    TextView tvCoveragePeriod;
    @BindView(R.id.sSum)
    Spinner sSum;
    @BindView(R.id.cbFlood)
    CheckBox cbFlood;
    @BindView(R.id.cbWindscreen)
    CheckBox cbWindscreen;
    @BindView(R.id.etWindscreen)
    EditText etWindscreen;
    @BindView(R.id.cbLegal)
    CheckBox cbLegal;
    @BindView(R.id.cbCompensation)
    CheckBox cbCompensation;
    @BindView(R.id.cbPDS)
    CheckBox cbPDS;
    @BindView(R.id.cbNotice)
    CheckBox cbNotice;
    @BindView(R.id.cbPDPA)
    CheckBox cbPDPA;
    @BindView(R.id.cbLapse)
    CheckBox cbLapse;
    @BindView(R.id.lFlood)
    LinearLayout lFlood;
    @BindView(R.id.lWindscreen)
    LinearLayout lWindscreen;
    @BindView(R.id.lLegal)
    LinearLayout lLegal;
    @BindView(R.id.lCompensation)
    LinearLayout lCompensation;
    @BindView(R.id.lPDS)
    LinearLayout lPDS;
    @BindView(R.id.lNotice)
    LinearLayout lNotice;
    @BindView(R.id.lPDPA)
    LinearLayout lPDPA;
    @BindView(R.id.lLapse)
    LinearLayout lLapse;
    @BindView(R.id.tvSSTPercentage)
    TextView tvSSTPercentage;
    @BindView(R.id.tvSST)
    TextView tvSST;
    @BindView(R.id.tvBasic)
    TextView tvBasic;
    @BindView(R.id.tvNCDPercentage)
    TextView tvNCDPercentage;
    @BindView(R.id.tvNCD)
    TextView tvNCD;
    @BindView(R.id.tvGross)
    TextView tvGross;
    @BindView(R.id.tvContributionPercentage)
    TextView tvContributionPercentage;
    @BindView(R.id.tvContribution)
    TextView tvContribution;
    @BindView(R.id.tvGSTPercentage)
    TextView tvGSTPercentage;
    @BindView(R.id.tvGST)
    TextView tvGST;
    @BindView(R.id.tvStampPrice)
    TextView tvStampPrice;
    @BindView(R.id.tvStamp)
    TextView tvStamp;
    @BindView(R.id.tvTotalContribution)
    TextView tvTotalContribution;
    @BindView(R.id.tvFlood)
    TextView tvFlood;
    @BindView(R.id.tvLegal)
    TextView tvLegal;
    @BindView(R.id.tvCompensation)
    TextView tvCompensation;
    @BindView(R.id.tvWindscreen)
    TextView tvWindscreen;
    @BindView(R.id.bProceed)
    Button bProceed;
    @BindView(R.id.tvPDS)
    TextView tvPDS;
    @BindView(R.id.tvNotice)
    TextView tvNotice;
    @BindView(R.id.tvPDPA)
    TextView tvPDPA;
    @BindView(R.id.tvLapse)
    TextView tvLapse;
    @BindView(R.id.tvTotal)
    TextView tvTotal;

    /**
     * These four values are the states kept in currentButton. PROCEED and FAILED send the payment
     * request, while UPDATE and EXPIRED send the recalculation request.
     */
    private int PROCEED = 0;
    private int UPDATE = 1;
    private int EXPIRED = 2;
    private int FAILED = 3;
    /**
     * Request codes passed to startActivityForResult and told apart in onActivityResult.
     */
    private int UPGRADE_CODE = 1;
    private int TERMS_CODE = 2;

    /**
     * The quotation currently on screen. It is replaced by each successful update response and
     * stays null if no stored quotation matched the plan.
     */
    private InsuranceQuotation quotation;
    private String plans;
    /**
     * Index of the proposed sum in the spinner, used to tell a user change apart from the preset
     * selection.
     */
    private int initialSpinner;
    /**
     * Starts at 0 (PROCEED), so a freshly loaded quotation offers payment until something changes.
     */
    private int currentButton = 0;
    /**
     * Used only for the expiry callback, so removing all of its callbacks cancels just that timer.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotation);

        ButterKnife.bind(this);

        initToolbar("");
        navigationToolbar();

        // The plan name chosen on the previous screen. It selects the quotation below and is
        // passed on to the terms screen.
        plans = getIntent().getStringExtra("insurance_plans");

        // Runs before any data is loaded so that the add-on choices from the intent are in place
        // first. Their change listeners are attached only after the boxes are ticked, so these
        // initial ticks do not switch the button.
        setCheckbox();

        List<InsuranceQuotation> quotations = (List<InsuranceQuotation>) Storage.restoreList(this, new TypeToken<List<InsuranceQuotation>>() {
        }, "insurance_quotation", null);
        // Every stored quotation with a matching plan is applied in turn, so the last match wins.
        // With no match nothing is filled in and no timer is started.
        if (quotations != null && quotations.size() > 0) {
            for (InsuranceQuotation quotation : quotations) {
                if (plans.equals(quotation.getPlan())) {
                    this.quotation = quotation;

                    setData(quotation);
                }
            }
        }
    }

    /**
     * Refills the whole screen from one quotation. It is called once on create and again after
     * every successful update, and it re-arms the expiry timer each time.
     */
    private void setData(InsuranceQuotation quotation) {
        // Saves the id that onProceed and onUpdate later read back as the path key for their
        // requests.
        Storage.storeString(this, quotation.getId(), "insurance_current_id", null);

        tvName.setText(quotation.getCustomer().getName());
        tvPlate.setText(quotation.getVehicle().getLicensePlate());
        tvCoveragePeriod.setText(DateFormatter.toCoverageFormat(quotation.getPolicyPeriod().getStart()) + "- " + DateFormatter.toCoverageFormat(quotation.getPolicyPeriod().getEnd()));

        setSumCoveredSpinner();

        // Add-on prices are shown only when the quotation carries them. Otherwise the labels keep
        // whatever text they had.
        if (quotation.getAddons() != null) {
            tvFlood.setText(StatFormatter.toRM(quotation.getAddons().getFlood()));
            tvWindscreen.setText(StatFormatter.toRM(quotation.getAddons().getWindscreen()));
            tvLegal.setText(StatFormatter.toRM(quotation.getAddons().getLiability()));
            tvCompensation.setText(StatFormatter.toRM(quotation.getAddons().getCompensation()));
        }

        onEditTextChange();

        tvBasic.setText(StatFormatter.toRM(quotation.getQuotation().getContribution().getBasic()));
        // The literal "0%" is appended after the raw percent value. The same pattern is used for
        // the rebate, GST and SST labels below.
        tvNCDPercentage.setText("(-) NCD " + quotation.getQuotation().getNcd().getPercent() + "0%");
        tvNCD.setText("(" + StatFormatter.toRM(quotation.getQuotation().getNcd().getAmount()) + ")");
        tvGross.setText(StatFormatter.toRM(quotation.getQuotation().getContribution().getGross()));
        tvContributionPercentage.setText("Contribution after rebate (" + quotation.getQuotation().getRebate().getPercent() + "0%)");
        tvContribution.setText(StatFormatter.toRM(quotation.getQuotation().getContribution().getAfterRebate()));
        tvGSTPercentage.setText("GST (" + quotation.getQuotation().getGst().getPercent() + "0%)");
        tvGST.setText(StatFormatter.toRM(quotation.getQuotation().getGst().getAmount()));
        tvSSTPercentage.setText("SST (" + quotation.getQuotation().getSst().getPercent() + "0%)");
        tvSST.setText(StatFormatter.toRM(quotation.getQuotation().getSst().getAmount()));
        tvStampPrice.setText("Stamp Duty (" + StatFormatter.toRM(quotation.getQuotation().getStampDuty()) + ")");
        tvStamp.setText(StatFormatter.toRM(quotation.getQuotation().getStampDuty()));
        tvTotalContribution.setText(StatFormatter.toRM(quotation.getQuotation().getContribution().getTotal()));
        tvTotal.setText(StatFormatter.toRM(quotation.getQuotation().getContribution().getTotal()));

        // Starts or replaces the countdown that turns the button into the expired recalculate
        // state.
        expiryTimer(quotation.getExpiredAt());

        // The lapse box is shown only when the quotation asks for a lapse declaration. onProceed
        // requires it to be ticked only while it is visible.
        if (quotation.getQuotation().isRequireLapseDeclaration()) {
            cbLapse.setVisibility(View.VISIBLE);
        } else {
            cbLapse.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the sum-covered spinner with labelled amounts and preselects the proposed sum.
     */
    private void setSumCoveredSpinner() {
        // Entries run from the minimum to the maximum sum covered in steps of 1000
        Double min = quotation.getQuotation().getSumCovered().getMin();
        // Adding 1000 makes the maximum itself one of the entries. For example, min 10000 and max
        // 12000 give size (13000-10000)/1000 = 3, with entries 10000, 11000 and 12000.
        Double max = quotation.getQuotation().getSumCovered().getMax() + 1000;
        Double inc = 1000d;
        Double size = (max - min) / inc;
        String[] sum = new String[size.intValue()];

        // The inner loop fills every slot and advances x itself. With size 3 and min 10000, x ends
        // at 13000, and the outer step then takes it to 14000, which ends the loop.
        for (Double x = min; x <= max; x += inc) {
            for (int i = 0; i < size; i++) {
                // The Double is unboxed and compared numerically with the proposed sum. A proposed
                // sum of 11000 in the example above gives initialSpinner 1. If no entry matches,
                // the previous value is kept.
                if (x == quotation.getQuotation().getSumCovered().getProposed().intValue()) {
                    initialSpinner = i;
                }
                sum[i] = StatFormatter.toRM(x);
                x += inc;
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_spinner, sum);
        adapter.setDropDownViewResource(R.layout.custom_spinner_padding);
        sSum.setAdapter(adapter);

        // The preset selection is made before the listener is attached. The listener also ignores
        // this index, so the initial selection leaves the button unchanged.
        sSum.setSelection(initialSpinner);

        onSpinnerChange(sSum);
    }

    private void setCheckbox() {
        boolean isCheckedFlood = getIntent().getBooleanExtra("insurance_flood", false);
        boolean isCheckedWindscreen = getIntent().getBooleanExtra("insurance_windscreen", false);

        cbFlood.setChecked(isCheckedFlood);
        cbWindscreen.setChecked(isCheckedWindscreen);

        onCheckboxChange(cbWindscreen);
        onCheckboxChange(cbFlood);
        onCheckboxChange(cbLegal);
        onCheckboxChange(cbCompensation);

        onCheckboxLayoutClick(lWindscreen, cbWindscreen);
        onCheckboxLayoutClick(lFlood, cbFlood);
        onCheckboxLayoutClick(lLegal, cbLegal);
        onCheckboxLayoutClick(lCompensation, cbCompensation);
        onCheckboxLayoutClick(lPDS, cbPDS);
        onCheckboxLayoutClick(lNotice, cbNotice);
        onCheckboxLayoutClick(lPDPA, cbPDPA);
        onCheckboxLayoutClick(lLapse, cbLapse);
    }

    /**
     * Any spinner choice other than the preset index asks for a recalculation, unless the
     * quotation has already expired. In that case the expired label stays.
     */
    private void onSpinnerChange(Spinner spinner) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (spinner.getSelectedItemPosition() != initialSpinner && currentButton != EXPIRED) {
                    setYellowButton(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Typing in the windscreen amount ticks its box and always switches the button to the update
     * state, even after expiry. Because setData calls this on every refresh, another watcher is
     * attached each time.
     */
    private void onEditTextChange() {
        etWindscreen.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Ticking the box also fires its change listener from onCheckboxChange.
                cbWindscreen.setChecked(true);

                setYellowButton(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Lets a tap anywhere on the row toggle its checkbox. For the four add-on rows, this in turn
     * fires the change listener.
     */
    private void onCheckboxLayoutClick(LinearLayout layout, CheckBox checkBox) {
        layout.setOnClickListener(view -> {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        });
    }

    /**
     * Attached only to the four add-on boxes, so ticking the agreement boxes never changes the
     * button state.
     */
    private void onCheckboxChange(CheckBox checkBox) {
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {

            // Once the session has expired, the button keeps the recalculate label instead of the
            // plain update one.
            if (currentButton != EXPIRED) {
                setYellowButton(null);
            }
        });
    }

    @OnClick(R.id.bProceed)
    void onButtonClick() {
        // The two checks use separate if statements, but the states are exclusive, so only one
        // request is sent per tap.
        if (currentButton == PROCEED || currentButton == FAILED) {
            onProceed();
        }

        if (currentButton == UPDATE || currentButton == EXPIRED) {
            onUpdate();
        }
    }

    /**
     * Requires the three agreement boxes, plus the lapse box when shown, before asking the server
     * for a payment link. Each missing box shows the same message, anchored to the PDS row.
     */
    private void onProceed() {
        boolean isError = false;
        if (!cbPDS.isChecked()) {
            showSnackbar(lPDS, getString(R.string.insurance_aggree));
            isError = true;
        }
        if (!cbNotice.isChecked()) {
            showSnackbar(lPDS, getString(R.string.insurance_aggree));
            isError = true;
        }
        if (!cbPDPA.isChecked()) {
            showSnackbar(lPDS, getString(R.string.insurance_aggree));
            isError = true;
        }
        if (cbLapse.getVisibility() == View.VISIBLE && !cbLapse.isChecked()) {
            showSnackbar(lPDS, getString(R.string.insurance_aggree));
            isError = true;
        }
        if (!isError) {
            // The ticked agreement flags are sent to the server as the accepted terms.
            Terms terms = new Terms();
            terms.setPds(cbPDS.isChecked());
            terms.setInd(cbNotice.isChecked());
            terms.setPdpa(cbPDPA.isChecked());
            terms.setLapse(cbLapse.isChecked());

            Call<InsuranceQuotation> call = ApiClient.getRetrofit(this).create(InsuranceService.class).pay(Storage.restoreString(this, "insurance_current_id", null), terms);
            call.enqueue(new Callback<InsuranceQuotation>() {
                @Override
                public void onResponse(Call<InsuranceQuotation> call, Response<InsuranceQuotation> response) {
                    pLoading.setVisibility(View.GONE);

                    if (response.isSuccessful()) {
                        lError.setVisibility(View.GONE);

                        // The payment page runs in a web view. Its outcome comes back through
                        // onActivityResult under UPGRADE_CODE.
                        Intent intent = new Intent(QuotationActivity.this, WebViewActivity.class);
                        intent.putExtra("pay_url", response.body().getPayUrl());
                        intent.putExtra("pay_type", "pay_insurance");
                        intent.putExtra("vehicles_id", getIntent().getStringExtra("vehicles_id"));
                        startActivityForResult(intent, UPGRADE_CODE);
                    } else {
                        // A non-success response leaves the button state as it was, so the user
                        // can tap to try again.
                        setResponseError(bProceed, response.code(), response.message());
                        Logger.e(TAG, "Failed to get payment url: " + response.code() + response.message());
                    }
                }

                @Override
                public void onFailure(Call<InsuranceQuotation> call, Throwable t) {
                    pLoading.setVisibility(View.GONE);
                    showSnackbar(bProceed, getString(R.string.error_default));
                    t.printStackTrace();

                    Logger.e(TAG, "Failed to get payment url: " + t.getMessage());
                }
            });
        }
    }

    /**
     * Sends the chosen sum covered and add-ons for recalculation. On success it redraws everything
     * and returns the button to the proceed state.
     */
    private void onUpdate() {
        pLoading.setVisibility(View.VISIBLE);

        // Strips the currency prefix, thousands separators and a trailing ".00" from the spinner
        // label. A label such as RM11,000.00 becomes 11000.
        String sum = sSum.getSelectedItem().toString().replace("RM", "").replace(",", "").replace(".00", "");

        AddOnsRequest addOnsRequest = new AddOnsRequest();
        addOnsRequest.setFlood(cbFlood.isChecked());
        // The windscreen amount is set only when its box is ticked. The flood, liability and
        // compensation flags are always sent as booleans.
        if (cbWindscreen.isChecked()) {
            addOnsRequest.setWindscreen(etWindscreen.getText().toString().replace(".00", ""));
        }
        addOnsRequest.setLiability(cbLegal.isChecked());
        addOnsRequest.setRepairCompensation(cbCompensation.isChecked());

        UpdateRequest request = new UpdateRequest();
        request.setSumCovered(sum);
        request.setAddOnsRequest(addOnsRequest);

        Call<InsuranceQuotation> call = ApiClient.getRetrofit(this).create(InsuranceService.class).updateQuotation(Storage.restoreString(this, "insurance_current_id", null), request);
        call.enqueue(new Callback<InsuranceQuotation>() {
            @Override
            public void onResponse(Call<InsuranceQuotation> call, Response<InsuranceQuotation> response) {
                pLoading.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    quotation = response.body();

                    // setData re-arms the expiry timer from the new quotation before the button is
                    // set back to proceed.
                    setData(quotation);

                    setBlueButton(null);

                    lError.setVisibility(View.GONE);
                } else {
                    // A 422 reply is read as a validation error. Only the first message under the
                    // "addons.windscreen" key is shown, with brackets and quotes removed. If the
                    // body cannot be parsed or lacks that key, the generic error path is taken
                    // instead.
                    if (response.code() == 422) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            JSONArray jArrayError = jObjError.getJSONArray("addons.windscreen");
                            showSnackbar(bProceed, jArrayError.optString(0).replace("[", "").replace("]", "").replace("\"", ""));
                        } catch (Exception e) {
                            setResponseError(bProceed, response.code(), response.message());
                            e.printStackTrace();

                            Logger.e(TAG, "Failed to update quotation: " + response.code() + response.message());
                        }
                    } else {
                        setResponseError(bProceed, response.code(), response.message());
                        Logger.e(TAG, "Failed to update quotation: " + response.code() + response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<InsuranceQuotation> call, Throwable t) {
                pLoading.setVisibility(View.GONE);
                showSnackbar(bProceed, getString(R.string.error_default));
                t.printStackTrace();
                Logger.e(TAG, "Failed to update quotation: " + t.getMessage());
            }
        });
    }

    /**
     * Schedules the switch to the expired state at the quotation's expiry time, or applies it at
     * once if that time has already passed.
     */
    private void expiryTimer(String expiredDate) {
        // The milliseconds from now until the UTC expiry time. A zero or negative value means the
        // session is already over.
        long ms = DateFormatter.getDifferenceinMilis(new Date(), DateFormatter.getDateUTC(expiredDate));

        if (ms > 0) {
            // Cancels any earlier countdown. Repeated calls from setData and onResume therefore
            // leave a single pending expiry.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                // Moves the button to EXPIRED with the recalculate label and shows the expired
                // panel.
                setYellowButton(getString(R.string.insurance_recalculate));
                setError(R.string.insurance_session_expired);
            }, ms);
        } else {
            setYellowButton(getString(R.string.insurance_recalculate));
            setError(R.string.insurance_session_expired);
        }
    }

    @OnClick(R.id.tvPDS)
    void onPDSClick() {
        onTermsClick(tvPDS);
    }

    @OnClick(R.id.tvNotice)
    void onNoticeClick() {
        onTermsClick(tvNotice);
    }

    @OnClick(R.id.tvPDPA)
    void onPDPAClick() {
        onTermsClick(tvPDPA);
    }

    @OnClick(R.id.tvLapse)
    void onLapseClick() {
        onTermsClick(tvLapse);
    }

    /**
     * Opens the terms screen with the tapped title. The title comes back in onActivityResult under
     * TERMS_CODE and is matched there to tick the right box.
     */
    private void onTermsClick(TextView textView) {
        Intent intent = new Intent(QuotationActivity.this, TermsActivity.class);
        intent.putExtra("insurance_terms", textView.getText().toString());
        intent.putExtra("insurance_plans", plans);
        startActivityForResult(intent, TERMS_CODE);
    }

    /**
     * With a label the state becomes EXPIRED. Without one it becomes UPDATE with the standard
     * update text. Both use the yellow style.
     */
    private void setYellowButton(String name) {
        if (name != null) {
            currentButton = EXPIRED;
            bProceed.setText(name);
        } else {
            currentButton = UPDATE;
            bProceed.setText(R.string.insurance_update);
        }

        bProceed.setTextColor(getResources().getColor(R.color.black));
        bProceed.setBackground(getDrawable(R.drawable.button_color_primary_yellow));
    }

    /**
     * With a label the state becomes FAILED, used for retrying after a failed payment. Without one
     * it becomes PROCEED. Both use the blue style.
     */
    private void setBlueButton(String name) {
        if (name != null) {
            currentButton = FAILED;
            bProceed.setText(name);
        } else {
            currentButton = PROCEED;
            bProceed.setText(R.string.insurance_proceed);
        }

        bProceed.setTextColor(getResources().getColor(R.color.white));
        bProceed.setBackground(getDrawable(R.drawable.button_color_primary_bg_normal));
    }

    /**
     * Shows the error panel with the given message. Only the payment-failed and session-expired
     * messages change the icon; any other id keeps the previous one.
     */
    private void setError(int error) {
        lError.setVisibility(View.VISIBLE);
        tvError.setText(getString(error));

        if (error == R.string.insurance_payment_failed) {
            ivError.setImageDrawable(getDrawable(R.drawable.icon_payment));
        }

        if (error == R.string.insurance_session_expired) {
            ivError.setImageDrawable(getDrawable(R.drawable.icon_expired));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-arms the countdown on every return to the screen, so an expiry that passed while away
        // is applied at once.
        if (quotation != null) {
            expiryTimer(quotation.getExpiredAt());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result of the payment web view is read from its "pay_status" extra.
        if (requestCode == UPGRADE_CODE) {
            if (data != null) {
                switch (data.getStringExtra("pay_status")) {
                    case "pay_success":
                        // On success the caller gets RESULT_OK and this screen closes.
                        setResult(RESULT_OK, new Intent());
                        finish();
                        break;

                    // Both failure statuses, and a missing result below, leave the button in the
                    // FAILED state, so tapping it sends the payment request again.
                    case "pay_error":
                        setBlueButton(getString(R.string.insurance_try_again));
                        setError(R.string.insurance_payment_failed);
                        break;

                    case "pay_failed":
                        setBlueButton(getString(R.string.insurance_try_again));
                        setError(R.string.insurance_payment_failed);
                        break;
                }
            } else {
                setBlueButton(getString(R.string.insurance_try_again));
                setError(R.string.insurance_payment_failed);
            }
        } else if (requestCode == TERMS_CODE) {
            // The returned term title is compared with the four term strings, and the matching
            // agreement box is ticked.
            if (data != null) {
                String termsTitle = data.getStringExtra("insurance_terms");

                if (termsTitle.equals(getString(R.string.insurance_pds))) {
                    cbPDS.setChecked(true);
                }

                if (termsTitle.equals(getString(R.string.insurance_notice))) {
                    cbNotice.setChecked(true);
                }

                if (termsTitle.equals(getString(R.string.insurance_pdpa))) {
                    cbPDPA.setChecked(true);
                }

                if (termsTitle.equals(getString(R.string.insurance_lapse))) {
                    cbLapse.setChecked(true);
                }
            }
        }
    }

    /**
     * After 700 ms, sets the preset index to 100. From then on, any spinner choice at a different
     * index counts as a change.
     */
    private void resetSpinner(){
        new Handler().postDelayed(() -> initialSpinner = 100, 700);
    }
}
