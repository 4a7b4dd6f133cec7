/*
 * Builds a renewal invoice from a list of subscriptions and sends their detail ids to the payment
 * endpoint. The list comes from a JSON extra. Without that extra, the full subscription list is
 * fetched, filtered by the "vehicles_id" device, written back into the intent, and setData runs
 * again. initRenewal sums the prices and collects the ids into renewal_devices, then reveals the
 * invoice. Proceed uses those ids; a reply with a bill URL hands it to
 * SubscriptionPaymentActivity, sets RESULT_OK and finishes. Errors and failures go to
 * showSummaryDialog.
 */
package com.alvirix.apps.android.ui.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.SummarySubscriptionAdapter;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.services.SubscriptionService;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.subscription.Subscription;
import com.alvirix.apps.android.model.subscription.bill.BaseTransaction;
import com.alvirix.apps.android.model.subscription.bill.Transaction;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.utilities.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the renewal invoice for the subscriptions passed in the "list_renewal" extra, or for
 * those of the vehicle in "vehicles_id", and starts payment for them. Closing either error dialog
 * ends this screen.
 */
public class SubscriptionInvoiceActivity extends BaseActivity{

    /**
     * Log tag used when the payment request fails.
     */
    private static final String TAG = SubscriptionInvoiceActivity.class.getSimpleName();
    /**
     * showSummaryDialog reads isDestroyed. It is set in onDestroy and cleared in onResume.
     */
    private boolean isPaused, isDestroyed;
    /**
     * adapterRenewal is the adapter that setData gives rvData.
     */
    SummarySubscriptionAdapter summarySubscriptionAdapter, adapterRenewal;
    /**
     * Holds the latest error dialog so its close listeners can dismiss it; each call to
     * showSummaryDialog replaces it.
     */
    Dialog dialog;
    /**
     * Set from a successful payment reply; its bill URL is what opens the payment page.
     */
    Transaction transaction;

    /**
     * Parsed from the "list_renewal" extra in setData; initRenewal totals these items.
     */
    ArrayList<Subscription> listRenewal;
    @BindView(R.id.tvRenewalFee) TextView tvRenewalFee;
    @BindView(R.id.tvRenewalTaxPercent) TextView tvRenewalTaxPercent;
    @BindView(R.id.tvRenewalTaxValue) TextView tvRenewalTaxValue;
    @BindView(R.id.tvRenewalTotal) TextView tvRenewalTotal;
    @BindView(R.id.rvData) RecyclerView rvData;
    @BindView(R.id.btnProceed) Button btnProceed;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.pLoading) ProgressBar pLoading;
    @BindView(R.id.viewRoot) View viewRoot;
    @BindView(R.id.tvTitle) View tvTitle;

    private int RENEW_CODE = 1, UPGRADE_CODE = 2, subscriptionId;
    private String vehicleNumber, vehicleId, end;
    /**
     * Subscription detail ids as strings, appended by initRenewal and sent as the payment
     * request's device list.
     */
    List<String> renewal_devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_summary);
        // Binding must come before setData and initListener, which both use the bound views.
        ButterKnife.bind(this);

        initToolbar(getString(R.string.title_activity_subscription_summary));
        navigationToolbar();

        // setData may return at once while the list is fetched; initRenewal is what makes the
        // button, title and root visible.
        setData();
        initListener();
    }

    private void initListener() {
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled while the request is in flight so a second tap cannot send a second
                // payment. It is enabled again on an error reply, on failure, and on a reply
                // without a bill URL, which opens no payment page.
                btnProceed.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                ApiClient.getRetrofit(SubscriptionInvoiceActivity.this)
                        .create(SubscriptionService.class)
                        .paySubscription(renewal_devices, "1")
                        .enqueue(new Callback<BaseTransaction>() {
                    @Override
                    public void onResponse(Call<BaseTransaction> call, Response<BaseTransaction> response) {
                        if (response.isSuccessful()) {
                            transaction = response.body().getTransaction();

                            btnProceed.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                            // The button and progress bar are reset before this check, so the
                            // early return leaves the screen usable.
                            if (transaction.getMeta().getBill().getUrl() == null) return;

                                Intent i = new Intent(SubscriptionInvoiceActivity.this, SubscriptionPaymentActivity.class);
                                i.putExtra("payment_url", transaction.getMeta().getBill().getUrl());
                                startActivity(i);

                            // RESULT_OK goes back as soon as the payment page is launched, before
                            // its outcome is known. Finishing here means leaving the payment page
                            // returns to whoever started this screen.
                            Intent returnIntent = new Intent();
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();

                        } else {
                            btnProceed.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                            pLoading.setVisibility(View.GONE);
                            // response.message() is the HTTP reason phrase of the error reply,
                            // shown as the dialog text.
                            showSummaryDialog(response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseTransaction> call, Throwable t) {
                        Logger.e(TAG, "Failed to Login: " + t.getMessage());
                        btnProceed.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        pLoading.setVisibility(View.GONE);
                        showSummaryDialog(t.getMessage());
                    }
                });
            }
        });
    }

    private void setData() {
        // The extra is a JSON array of Subscription. Without it, the subscriptions of the vehicle
        // in "vehicles_id" are fetched first and this runs again with them.
        String listRenewalStr = getIntent().getStringExtra("list_renewal");
        if(listRenewalStr!=null){
            listRenewal = new ArrayList<>();
            // The parsed items are copied into a fresh list that this activity owns.
            listRenewal.addAll(Storage.jsonToList(listRenewalStr, Subscription[].class));
        } else {
            loadVehicleRenewal();
            return;
        }

        // Every item is marked selected before the adapter is given the list.
        for(Subscription item:listRenewal){
            item.setSelected(true);
        }

        adapterRenewal = new SummarySubscriptionAdapter(listRenewal);
        rvData.setLayoutManager(new LinearLayoutManager(this));
        rvData.setAdapter(adapterRenewal);

        initRenewal();
    }

    /**
     * Keeps the subscriptions of the vehicle passed in "vehicles_id" and shows them as the renewal
     * list. An error reply or a failure shows the error dialog.
     */
    private void loadVehicleRenewal() {
        // Matched against String.valueOf(getDeviceId()), so the extra "42" keeps subscriptions
        // whose device id is 42.
        vehicleId = getIntent().getStringExtra("vehicles_id");
        ApiClient.getRetrofit(this).create(SubscriptionService.class).getSubscriptionList()
                .enqueue(new Callback<ArrayList<Subscription>>() {
            @Override
            public void onResponse(Call<ArrayList<Subscription>> call, Response<ArrayList<Subscription>> response) {
                if (!response.isSuccessful()) {
                    showSummaryDialog(response.message());
                    return;
                }
                ArrayList<Subscription> vehicleSubscriptions = new ArrayList<>();
                for (Subscription item : response.body()) {
                    if (vehicleId.equals(String.valueOf(item.getDeviceId()))) {
                        vehicleSubscriptions.add(item);
                    }
                }
                // Storing the matches as the "list_renewal" extra makes the next setData call take
                // the parsing branch instead of fetching again.
                getIntent().putExtra("list_renewal", Storage.toJson(vehicleSubscriptions));
                setData();
            }

            @Override
            public void onFailure(Call<ArrayList<Subscription>> call, Throwable t) {
                showSummaryDialog(t.getMessage());
            }
        });
    }

    private void initRenewal() {
        // Amounts are summed in minor units and divided by 100 for display. For example, prices
        // 1000 and 2500 give 3500, shown as "RM 35.00". Items without a detail add nothing and no
        // id.
        double price = 0;
        double priceWithTax = 0;
        double tax = 0;

        for(Subscription item:listRenewal){
            if (item.getSubscriptionDetail() != null) {
                renewal_devices.add(item.getSubscriptionDetail().getId().toString());
                price += item.getSubscriptionDetail().getPrice().getPrice().doubleValue();
                priceWithTax += item.getSubscriptionDetail().getPrice().getPriceWithTax().doubleValue();
                tax += item.getSubscriptionDetail().getPrice().getTax().doubleValue();
            }
        }

        // The label is fixed text; the tax value below is the sum of the server's tax fields, not
        // 6% computed here.
        tvRenewalTaxPercent.setText("Tax "+"(SST 6%)");
        tvRenewalTaxValue.setText("RM "+String.format("%.2f", tax / 100d));
        tvRenewalTotal.setText("RM "+String.format("%.2f", priceWithTax / 100d));
        tvRenewalFee.setText("RM "+String.format("%.2f", price / 100d));

        // This is the point where the invoice becomes visible and the loading spinner is hidden.
        btnProceed.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        viewRoot.setVisibility(View.VISIBLE);
        pLoading.setVisibility(View.GONE);
        btnProceed.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        isDestroyed = false;
    }

    public void showSummaryDialog(String message){
        // A reply that comes after the user has left the screen has no window to show in.
        if (isDestroyed) return;
        dialog = new Dialog(this);
        // Not cancelable, so only the two close buttons dismiss it, and both also finish the
        // activity.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show; the width then spans
        // the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_quotation_summary_error);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View btnClose = dialog.findViewById(R.id.btnClose);
        View btnClose2 = dialog.findViewById(R.id.btnClose2);
        TextView tvDescription = dialog.findViewById(R.id.tvDescription);

        tvDescription.setText(message);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        btnClose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

}
