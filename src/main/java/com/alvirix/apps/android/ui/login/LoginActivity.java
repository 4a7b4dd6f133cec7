/*
 * Signs a user in. The form is checked locally, the credentials go to AuthService.login through
 * ApiClient's Retrofit, and a successful answer's access token is stored before the splash screen
 * starts and this screen finishes. onCreate must run first, since it fixes the API mode and binds
 * the three views that attemptLogin reads. A refused answer keeps the form open and shows a
 * snackbar built from the HTTP code and the server's "message". A transport failure shows the
 * no-internet text.
 */
package com.alvirix.apps.android.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.services.AuthService;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.Error;
import com.alvirix.apps.android.model.LoginRequest;
import com.alvirix.apps.android.model.LoginResponse;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.ui.SplashScreenActivity;
import com.alvirix.apps.android.utilities.Constant;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign in with email and password. The access token is stored under "user_token"; the splash then
 * goes on as for a launch with a stored token (socket token, profile, vehicles, MainActivity).
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText etEmail;
    private EditText etPassword;
    private ProgressBar pLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A stored mode (a run's or a test's setting) stays; otherwise the production API.
        if (Storage.restoreString(this, Constant.APP_MODE, null) == null) {
            Storage.storeString(this, Constant.PROD_API, Constant.APP_MODE, null);
        }

        etEmail = findViewById(R.id.email);
        etPassword = findViewById(R.id.password);
        pLoading = findViewById(R.id.login_progress);
        Button signIn = findViewById(R.id.sign_in_button);
        // Every tap runs validation again and, when the fields pass, sends a request of its own.
        signIn.setOnClickListener(v -> attemptLogin());
    }

    private void attemptLogin() {
        // Old errors are cleared first, so only the field that fails this attempt shows one.
        etEmail.setError(null);
        etPassword.setError(null);
        // Only the email is trimmed; the password is sent exactly as typed, spaces included.
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();

        // The checks run in order and stop at the first failure: an empty email, then a malformed
        // email, then an empty password. For example, "not-an-email" fails the second check, and
        // no request is made.
        if (TextUtils.isEmpty(email)) {
            etEmail.setError(getString(R.string.error_field_required));
            etEmail.requestFocus();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError(getString(R.string.error_invalid_email));
            etEmail.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            etPassword.setError(getString(R.string.error_field_required));
            etPassword.requestFocus();
            return;
        }

        // The spinner is shown only after validation passes, and both callback paths hide it
        // again.
        pLoading.setVisibility(View.VISIBLE);
        AuthService service = ApiClient.getRetrofit(this).create(AuthService.class);
        // Retrofit's enqueue runs the call off the main thread and delivers onResponse or
        // onFailure back on the main thread, so views can be touched there.
        service.login(new LoginRequest(this, email, password)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                pLoading.setVisibility(View.GONE);
                // A 2xx status with an empty body takes the error branch, like any non-2xx answer.
                if (response.isSuccessful() && response.body() != null) {
                    // The splash screen started next reads this key, so the token is written
                    // before startActivity.
                    Storage.storeString(LoginActivity.this, response.body().getAccess_token(), "user_token", null);
                    startActivity(new Intent(LoginActivity.this, SplashScreenActivity.class));
                    // Finishing removes the sign-in screen, so Back from the next screen does not
                    // return to it.
                    finish();
                } else {
                    Error error = new Error();
                    error.setHttpCode(response.code());
                    // The server text may be null here; Error.getMessage then has only the status
                    // code to work from.
                    error.setServerMessage(serverMessage(response));
                    showSnackbar(etPassword, error.getMessage());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                pLoading.setVisibility(View.GONE);
                // A connection error, a timeout or an unreadable success body all land here and
                // show the same text.
                showSnackbar(etPassword, getString(R.string.error_no_internet));
            }
        });
    }

    /**
     * The "message" of the error body, or null when there is none.
     */
    private String serverMessage(Response<LoginResponse> response) {
        // For an error body like {"message":"..."} this returns the text. A null body, non-JSON
        // text or a missing key each throw inside the try, so the result is null.
        try {
            return new JSONObject(response.errorBody().string()).getString("message");
        } catch (Exception e) {
            return null;
        }
    }
}
