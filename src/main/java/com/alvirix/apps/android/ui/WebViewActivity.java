/*
 * Shows a payment or shop page in a WebView and, each time a page finishes loading, compares its
 * URL with three redirect patterns to decide which payment record to check. setupUrl fills the
 * placeholders in those patterns from the intent and from stored values, and checkStatus then
 * picks the insurance, renewal or upgrade lookup. A paid insurance quotation opens
 * SuccessActivity, and a RESULT_OK reply from it finishes this activity with RESULT_OK. A failed
 * lookup finishes it with a pay_error status.
 */
package com.alvirix.apps.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.api.repositories.SubscriptionRepository;
import com.alvirix.apps.android.api.services.InsuranceService;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.insurance.InsuranceQuotation;
import com.alvirix.apps.android.model.subscription.Subscription;
import com.alvirix.apps.android.utilities.logger.Logger;

import retrofit2.Call;
import retrofit2.Response;

public class WebViewActivity extends BaseActivity {
  private static final String TAG = WebViewActivity.class.getSimpleName();

  private WebView webView;
  private int subscriptionId;
  /**
   * Request code that onActivityResult uses to recognise SuccessActivity's reply.
   */
  private int SUCCESS_CODE = 1;
  private String SUCCESSFUL = "paid";
  private String FAILED = "pending_payment";
  /**
   * Redirect path templates: setupUrl substitutes their placeholders, and for renew and upgrade it
   * also prepends the stored app_mode base, before checkStatus tests them as substrings of
   * finished page URLs.
   */
  private String INSURANCE_URL = "insurance/{id}/payment/redirect";
  private String RENEW_URL = "subscriptions/{subscription_id}/payment/redirect";
  private String UPGRADE_URL = "subscriptions/{subscription_id}/upgrade/payment/redirect";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_terms);
    initToolbar();
    // The placeholders are resolved before loadUrl starts, so the first onPageFinished already
    // sees the final patterns.
    setupUrl();
    ProgressBar pLoading = findViewById(R.id.pLoading);
    webView = findViewById(R.id.webView);
    webView.loadUrl(getIntent().getStringExtra("pay_url"));
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pLoading.setVisibility(View.VISIBLE);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pLoading.setVisibility(View.GONE);
        // Every finished page is checked, including intermediate redirects, and a URL matching no
        // pattern is ignored.
        checkStatus(url);
      }
    });
  }

  private void initToolbar() {
    // The shop title is used only when pay_url equals the fixed shop address exactly. Any other
    // URL, even one adding a path or query, gets the payment title.
    if (getIntent().getStringExtra("pay_url").equals("https://shop.alvirix.com/"))
      initToolbar(getString(R.string.title_web_view_shop));
    else
      initToolbar(getString(R.string.title_web_view_payment));
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    toolbar.setNavigationOnClickListener(view -> onBackPressed());
  }

  private void setupUrl() {
    subscriptionId = getIntent().getIntExtra("subscription_id", 0);
    String insuranceId = Storage.restoreString(this, "insurance_current_id", null);
    // Without a stored insurance id the {id} placeholder stays literal, so the insurance pattern
    // cannot match a real redirect URL.
    if (insuranceId != null) INSURANCE_URL = INSURANCE_URL.replace("{id}", insuranceId);
    // replace strips every ".api" occurrence from the stored base. For example, with
    // subscriptionId 42 the renew pattern becomes that base followed by
    // subscriptions/42/payment/redirect.
    RENEW_URL = Storage.restoreString(this, "app_mode", null).replace(".api", "") + RENEW_URL.replace("{subscription_id}", String.valueOf(subscriptionId));
    UPGRADE_URL = Storage.restoreString(this, "app_mode", null).replace(".api", "") + UPGRADE_URL.replace("{subscription_id}", String.valueOf(subscriptionId));
  }

  private void checkStatus(String url) {
    // The first matching pattern wins, so a URL containing several patterns is handled only by the
    // earliest branch.
    if (url.contains(INSURANCE_URL))
      getQuotation();
    else if (url.contains(RENEW_URL))
      getRenewal();
    else if (url.contains(UPGRADE_URL))
      getUpgrade();
  }

  private void getQuotation() {
    final ProgressBar pLoading = findViewById(R.id.pLoading);
    pLoading.setVisibility(View.VISIBLE);
    ApiClient.getRetrofit(this).create(InsuranceService.class).getQuotation(Storage.restoreString(this, "insurance_current_id", null)).enqueue(new retrofit2.Callback<InsuranceQuotation>() {
      @Override
      public void onResponse(Call<InsuranceQuotation> call, Response<InsuranceQuotation> response) {
        pLoading.setVisibility(View.GONE);
        if (response.isSuccessful()) {
          InsuranceQuotation quotation = response.body();
          final String status = quotation.getStatus();
          // Any status other than paid leaves the page open.
          if (status.equals(SUCCESSFUL)) {
            // SuccessActivity opens 3000 ms after the paid status arrives. It receives the policy
            // end date, the plan and the vehicles_id passed to this activity.
            new Handler().postDelayed(() -> {
              Intent intent = new Intent(WebViewActivity.this, SuccessActivity.class);
              intent.putExtra("success_type", "success_insurance");
              intent.putExtra("insurance_policy_expired", quotation.getPolicyPeriod().getEnd());
              intent.putExtra("insurance_insurer_id", quotation.getPlan());
              intent.putExtra("vehicles_id", getIntent().getStringExtra("vehicles_id"));
              startActivityForResult(intent, SUCCESS_CODE);
            }, 3000);
          } else if (status.equals(FAILED)) {
            // Pending payment: nothing is done here
          }
        } else {
          Logger.e(TAG, "Failed to get quotation: " + response.code() + response.message());
        }
      }

      @Override
      public void onFailure(Call<InsuranceQuotation> call, Throwable t) {
        Logger.e(TAG, "Failed to get quotation: " + t.getMessage());
        // A transport failure ends with RESULT_OK plus pay_status pay_error, so callers must read
        // the extra, not the result code, to tell failure from success.
        Intent intent = new Intent();
        intent.putExtra("pay_status", "pay_error");
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  private void getRenewal() {
    String vehicleId = getIntent().getStringExtra("vehicles_id");
    // A failed lookup finishes with the same pay_error result that the insurance path uses.
    new SubscriptionRepository().getSubscription(this, subscriptionId, vehicleId, new RepositoryResponse<Subscription>() {
      @Override
      public void onCacheData(Subscription subscription) {
      }

      @Override
      public void onServerData(Subscription subscription) {
      }

      @Override
      public void onFailure(com.alvirix.apps.android.model.Error error) {
        Intent intent = new Intent();
        intent.putExtra("pay_status", "pay_error");
        setResult(RESULT_OK, intent);
        finish();
        Logger.e(TAG, "Failed to get subscription: " + error.getMessageForLog());
      }
    });
  }

  private void getUpgrade() {
    int subscriptionPlanId = getIntent().getIntExtra("subscription_plan_id", 0);
    String vehicleId = getIntent().getStringExtra("vehicles_id");
    new SubscriptionRepository().getSubscription(this, subscriptionId, vehicleId, new RepositoryResponse<Subscription>() {
      @Override
      public void onCacheData(Subscription subscription) {
      }

      @Override
      public void onServerData(Subscription subscription) {
      }

      @Override
      public void onFailure(com.alvirix.apps.android.model.Error error) {
        Logger.e(TAG, "Failed to get subscription: " + error.getMessageForLog());
        Intent intent = new Intent();
        intent.putExtra("pay_status", "pay_error");
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  @Override
  public void onBackPressed() {
    // Back steps through the WebView's history first and leaves the activity only when no earlier
    // page remains.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK reply to SUCCESS_CODE finishes this activity, and any other reply keeps the
    // page open.
    if (resultCode == RESULT_OK && requestCode == SUCCESS_CODE) {
      Intent i = new Intent();
      setResult(RESULT_OK, i);
      i.putExtra("pay_status", "pay_success");
      finish();
    }
  }
}
