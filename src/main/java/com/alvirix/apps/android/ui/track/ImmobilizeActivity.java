/*
 * Shows one of two panels for a vehicle's engine immobilizer: a notice with a contact-sales email
 * when the launching intent says none is installed, or a password form with buttons that disable
 * or enable the engine. In the second case onCreate starts a beacon request that fills
 * simcardNumber. A button press runs immobilize, which chains verifyPassword and then
 * callImmobilizerAPI through small callback interfaces. On an unexpected status it falls back to
 * an SMS to the SIM number. simcardNumber, beaconEnded and onSimcardNumber link the beacon request
 * with that fallback, and settleWaitingSms sends the pending SMS once both are ready. Retrofit on
 * Android delivers these callbacks on the main thread, so the fields are read and written without
 * locking.
 */
package com.alvirix.apps.android.ui.track;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.services.AuthService;
import com.alvirix.apps.android.api.services.VehicleService;
import com.alvirix.apps.android.model.BeaconResponse;
import com.alvirix.apps.android.model.SuccessResponse;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.utilities.logger.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImmobilizeActivity extends BaseActivity {
    private static final String TAG = ImmobilizeActivity.class.getSimpleName();

    /**
     * Result code sent back when the server answers 404, together with the launching intent
     * carrying immobilize_enabled set to false, so the caller can mark the vehicle as having no
     * immobilizer.
     */
    public static final int RESULT_IMMOBILIZER_DISABLED = 2;

    /**
     * Set only in the installed branch of onCreate; callImmobilizerAPI uses it, and that method is
     * reached only through the two engine buttons wired in the same branch.
     */
    private VehicleService apiService;

    private String vehicleNumber;
    private String vehicleId;
    /**
     * Filled in asynchronously by the beacon request. It stays null until that request returns a
     * body, and after it when the request failed or the body carries no number.
     */
    private String simcardNumber = null;
    /**
     * True once the beacon request has ended, with or without a number.
     */
    private boolean beaconEnded = false;
    /**
     * A pending SMS send that waits for the beacon request to end. It is run at most once, then
     * cleared by the beacon callback.
     */
    private OnSimcardNumber onSimcardNumber = null;

    private ImageView btnClose;

    // Immobilizer not installed.
    private LinearLayout vImmobilizerNotInstalled;
    private TextView tvImmobilizerNotInstalled;
    private Button btnContactSales;

    // Immobilize confirmation
    private LinearLayout vImmobilizerConfirm;
    private EditText etPassword;
    private Button btnDisableEngine;
    private Button btnEnableEngine;

    /**
     * Closing returns RESULT_CANCELED, so the caller can tell it apart from a completed command
     * (RESULT_OK) and the 404 case.
     */
    private View.OnClickListener onClickClose = v -> {
        setResult(RESULT_CANCELED);
        finish();
    };

    private View.OnClickListener onClickContactSales = v -> {
        String recipient = getString(R.string.immobilize_contact_sales_email);
        // The mailto URI picks an email app, and EXTRA_EMAIL repeats the recipient for apps that
        // read the extra instead of the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", recipient, null));
        String body = getString(R.string.immobilize_contact_sales_email_body)
                .replace("{vehicle_number}", vehicleNumber);
        String subject = getString(R.string.immobilize_contact_sales_email_subject)
                .replace("{vehicle_id}", vehicleId);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(intent,
                getString(R.string.immobilize_contact_sales_email_chooser_title)));
    };

    /**
     * true means immobilize, that is, cut the engine; the same flag chooses which button is dimmed
     * and which API action is sent.
     */
    private View.OnClickListener onClickDisableEngine = v -> immobilize(true);

    private View.OnClickListener onClickEnableEngine = v -> immobilize(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_immobilize);

        initUI();

        // A missing extra counts as not installed, so the contact-sales panel is the default.
        boolean isImmobilizerInstalled = getIntent().getBooleanExtra("immobilize_enabled", false);
        vehicleId = getIntent().getStringExtra("vehicles_id");
        vehicleNumber = getIntent().getStringExtra("vehicles_number");

        btnClose.setOnClickListener(onClickClose);

        // Immobilizer not installed.
        if (!isImmobilizerInstalled) {
            vImmobilizerNotInstalled.setVisibility(View.VISIBLE);
            vImmobilizerConfirm.setVisibility(View.GONE);

            String text = getString(R.string.immobilizer_not_installed)
                    .replace("{vehicle_number}", vehicleNumber);
            tvImmobilizerNotInstalled.setText(text);

            btnContactSales.setOnClickListener(onClickContactSales);
        } else {
            vImmobilizerNotInstalled.setVisibility(View.GONE);
            vImmobilizerConfirm.setVisibility(View.VISIBLE);

            btnDisableEngine.setOnClickListener(onClickDisableEngine);
            btnEnableEngine.setOnClickListener(onClickEnableEngine);

            // Enable both button by default.
            enableButton(true);
            enableButton(false);

            // Get simcard number from Beacon API
            apiService = ApiClient.getRetrofit(this).create(VehicleService.class);
            // The request starts as soon as the screen opens, so the SIM number is often known
            // before an SMS fallback can be needed.
            apiService.getBeacon(vehicleId)
                    .enqueue(new Callback<BeaconResponse>() {
                        @Override
                        public void onResponse(Call<BeaconResponse> call,
                                Response<BeaconResponse> response) {
                            // beaconEnded must be set before settleWaitingSms, which runs a
                            // waiting send only once this flag is true. A response without a body,
                            // such as an error status, leaves simcardNumber null.
                            beaconEnded = true;
                            if (response.body() != null) {
                                simcardNumber = response.body().getSimcardNumber();
                            }
                            // If a fallback SMS is already waiting for the number, settle it now.
                            settleWaitingSms();
                        }

                        @Override
                        public void onFailure(Call<BeaconResponse> call, Throwable t) {
                            beaconEnded = true;
                            Toast.makeText(ImmobilizeActivity.this,
                                    R.string.error_no_internet, Toast.LENGTH_SHORT).show();
                            Logger.e(TAG, "Failed to get beacon: "+t.getMessage());
                            // Even on failure the waiting send is settled, so a pending fallback
                            // re-enables its button and shows an error instead of waiting forever.
                            settleWaitingSms();
                        }
                    });
        }
    }

    /**
     * Runs a fallback SMS that waits for the beacon request once that request has ended, and drops
     * the callback so it cannot fire twice.
     */
    private void settleWaitingSms() {
        // Both conditions are needed because either event can come second. If the beacon ends
        // first, the call made right after registering the callback runs it. If the callback is
        // registered first, the beacon callback runs it.
        if (beaconEnded && onSimcardNumber != null) {
            onSimcardNumber.onSimcardNumber();
            onSimcardNumber = null;
        }
    }

    private void initUI() {
        btnClose = findViewById(R.id.button_close);

        vImmobilizerNotInstalled = findViewById(R.id.view_immobilizer_not_installed);
        tvImmobilizerNotInstalled = findViewById(R.id.text_view_immobilizer_not_installed);
        btnContactSales = findViewById(R.id.button_contact_sales);

        vImmobilizerConfirm = findViewById(R.id.view_immobilize_confirm);
        etPassword = findViewById(R.id.edit_text_password);
        btnDisableEngine = findViewById(R.id.button_disable_engine);
        btnEnableEngine = findViewById(R.id.button_enable_engine);
    }

    /**
     * The pressed button stays dimmed while requests are in flight. It is re-enabled on every path
     * except 2xx and 404, which finish the activity. On the SMS path with no number yet, it stays
     * dimmed until the beacon request ends.
     */
    private void immobilize(final boolean isImmobilize) {
        disableButton(isImmobilize);
        // 1. Verify password
        verifyPassword(new OnPasswordVerified() {
            @Override
            public void onVerified(Boolean verified) {
                // null comes only from a transport failure in verifyPassword; false means the
                // server rejected the password or replied with an error.
                if (verified == null) {
                    enableButton(isImmobilize);
                    Toast.makeText(ImmobilizeActivity.this,
                            R.string.error_default, Toast.LENGTH_SHORT).show();
                } else if (verified) {
                    callImmobilizerAPI(isImmobilize, new OnImmobilizerAPIResponse() {
                        @Override
                        public void onResponse(Integer statusCode) {
                            // Handle success response to enable/disable the car.
                            if (statusCode != null && statusCode >= 200 && statusCode < 300) {
                                Toast.makeText(ImmobilizeActivity.this,
                                        getString(R.string.immobilize_enable_disable_engine_successful)
                                                .replace("{enable/disable}",
                                                        isImmobilize ? "Disable" : "Enable"),
                                        Toast.LENGTH_SHORT).show();
                                ImmobilizeActivity.this.setResult(RESULT_OK);
                                ImmobilizeActivity.this.finish();
                            }

                            // Handle 404 response. We do not need to send SMS.
                            // Simply return to parent activity and mark immobilizer as disabled.
                            else if (statusCode != null && statusCode == 404) {
                                Toast.makeText(ImmobilizeActivity.this,
                                        R.string.immobilize_immobilizer_not_installed, Toast.LENGTH_SHORT).show();
                                Intent intent = getIntent();
                                // The launching intent is reused as the result data, with its flag
                                // overwritten to false.
                                intent.putExtra("immobilize_enabled", false);
                                ImmobilizeActivity.this.setResult(RESULT_IMMOBILIZER_DISABLED, intent);
                                ImmobilizeActivity.this.finish();
                            }

                            // In case of unknown error. We will try sending SMS to the immobilizer.
                            else {
                                Toast.makeText(ImmobilizeActivity.this,
                                        R.string.immobilize_fallback_sms, Toast.LENGTH_SHORT).show();

                                String smsCommand;
                                if (isImmobilize) {
                                    smsCommand = getString(R.string.immobilize_sms_disable_command);
                                } else {
                                    smsCommand = getString(R.string.immobilize_sms_enable_command);
                                }

                                // Send sms only if sim number is ready. Otherwise wait until the
                                // beacon request ends; one that ended without a number leaves no SIM
                                // to text, and the user is told.
                                if (simcardNumber != null) {
                                    enableButton(isImmobilize);
                                    sendSms(simcardNumber, smsCommand);
                                } else {
                                    onSimcardNumber = new OnSimcardNumber() {
                                        @Override
                                        public void onSimcardNumber() {
                                            enableButton(isImmobilize);
                                            // simcardNumber is read again here because the beacon
                                            // response may have filled it after the callback was
                                            // created.
                                            if (simcardNumber != null) {
                                                sendSms(simcardNumber, smsCommand);
                                            } else {
                                                Toast.makeText(ImmobilizeActivity.this,
                                                        R.string.error_default, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    };
                                    settleWaitingSms();
                                }
                            }
                        }
                    });
                } else {
                    enableButton(isImmobilize);
                    Toast.makeText(ImmobilizeActivity.this,
                            R.string.immobilize_wrong_password, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The flag picks the button: true is the disable-engine button, false the enable-engine one.
     * Dimming to half alpha marks it as busy.
     */
    private void disableButton(boolean isImmobilize) {
        if (isImmobilize) {
            btnDisableEngine.setEnabled(false);
            btnDisableEngine.setAlpha(0.5f);
        } else {
            btnEnableEngine.setEnabled(false);
            btnEnableEngine.setAlpha(0.5f);
        }
    }

    /**
     * Mirrors disableButton. onCreate calls it once per flag so both buttons start enabled and
     * fully opaque.
     */
    private void enableButton(boolean isImmobilize) {
        if (isImmobilize) {
            btnDisableEngine.setEnabled(true);
            btnDisableEngine.setAlpha(1f);
        } else {
            btnEnableEngine.setEnabled(true);
            btnEnableEngine.setAlpha(1f);
        }
    }

    private void verifyPassword(OnPasswordVerified onPasswordVerified) {
        // The password is read when the press happens; callImmobilizerAPI reads the field again
        // and sends it along with the command.
        String password = etPassword.getText().toString();
        AuthService service = ApiClient.getRetrofit(this).create(AuthService.class);
        service.verifyPassword(password).enqueue(new Callback<SuccessResponse>() {
            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                // Three outcomes: true needs an HTTP success and a body whose success flag is set;
                // any other reply gives false; a network failure gives null.
                if (response.isSuccessful() && response.body().isSuccess()) {
                    onPasswordVerified.onVerified(true);
                } else {
                    onPasswordVerified.onVerified(false);
                }
            }

            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                onPasswordVerified.onVerified(null);
            }
        });
    }

    private void callImmobilizerAPI(boolean isImmobilize, OnImmobilizerAPIResponse onImmobilizerAPIResponse) {
        String action = isImmobilize ? "immobilize" : "mobilize";
        // The server action is "immobilize" for disabling the engine and "mobilize" for enabling
        // it.
        apiService.sendCommand(etPassword.getText().toString(), vehicleId, action)
                .enqueue(new Callback<SuccessResponse>() {
                    @Override
                    public void onResponse(Call<SuccessResponse> call,
                            Response<SuccessResponse> response) {
                        // Any HTTP reply, including 4xx and 5xx, passes its status code on, and
                        // immobilize branches on it.
                        onImmobilizerAPIResponse.onResponse(response.code());
                    }

                    @Override
                    public void onFailure(Call<SuccessResponse> call, Throwable t) {
                        onImmobilizerAPIResponse.onResponse(null);
                    }
                });
    }

    private void sendSms(String simcardNumber, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        // A '+' is put before the stored number in the smsto URI, and the command text goes into
        // the sms_body extra for the messaging app to prefill.
        intent.setData(Uri.parse("smsto:+" + simcardNumber));
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    /**
     * Callback for the pending SMS fallback; settleWaitingSms invokes it once the beacon request
     * has ended.
     */
    private interface OnSimcardNumber {
        void onSimcardNumber();
    }

    /**
     * Boxed Boolean so that null can signal a network failure, apart from true and false.
     */
    private interface OnPasswordVerified {
        void onVerified(Boolean verified);
    }

    /**
     * Boxed Integer so that null can signal a network failure, apart from a real HTTP status.
     */
    private interface OnImmobilizerAPIResponse {
        void onResponse(Integer statusCode);
    }
}
