/*
 * Shows subscriptions passed in by the launching screen in two lists, terminated and without a
 * package, lets the user choose devices and sends their ids in one notify request. setData decodes
 * three JSON extras, pre-selects every item in the two shown lists and hides any section with no
 * items. The Proceed button gathers selected device ids from both adapters and calls proceed,
 * which runs the request asynchronously. A successful response opens a non-cancelable dialog;
 * closing it starts the invoice screen when the renewal list has items, then finishes this
 * activity with RESULT_OK.
 */
package com.alvirix.apps.android.ui.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.QuotationSubscriptionAdapter;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.services.SubscriptionService;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.subscription.Subscription;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.utilities.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionErrorActivity extends BaseActivity {

    private static final String TAG = SubscriptionErrorActivity.class.getSimpleName();

    /**
     * Filled by ButterKnife.bind in onCreate; all are required, so a missing id fails at bind
     * time.
     */
    @BindView(R.id.rvTerminated) RecyclerView rvTerminated;
    @BindView(R.id.rvNoPackage) RecyclerView rvNoPackage;
    @BindView(R.id.viewNoPackage) View viewNoPackage;
    @BindView(R.id.viewTerminated) View viewTerminated;
    @BindView(R.id.btnProceed) Button btnProceed;
    @BindView(R.id.progressBar) ProgressBar progressBar;

    /**
     * Proceed reads each adapter's subscriptions list, so the selection state the user changes
     * lives on those items.
     */
    QuotationSubscriptionAdapter adapterTerminated;
    QuotationSubscriptionAdapter adapterNoPackage;

    /**
     * Filled from intent extras in setData; listRenewal is never shown here and is only passed on
     * when the dialog is closed.
     */
    ArrayList<Subscription> listTerminated;
    ArrayList<Subscription> listNoPackage;
    ArrayList<Subscription> listRenewal;

    /**
     * Reused across taps and cleared at the start of each one, so ids from an earlier tap are not
     * sent again.
     */
    List<String> notify_devices = new ArrayList<>();
    /**
     * Set once the success dialog is built; onResponse checks it so a second success does not open
     * another dialog.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_error);
        // Binding must come before setData, which uses the bound list and section views.
        ButterKnife.bind(this);
        initToolbar(getString(R.string.title_activity_subscription_error));
        navigationToolbar();

        setData();
        initListener();
    }

    private void setData(){
        // Each extra holds a JSON array of Subscription decoded by Storage.jsonToList; a list is
        // created only when its extra is present.
        String terminatedJson = getIntent().getStringExtra("list_terminated");
        String noPackageJson = getIntent().getStringExtra("list_no_package");
        String renewalJson = getIntent().getStringExtra("list_renewal");

        if(terminatedJson != null){
            listTerminated = new ArrayList<>();
            listTerminated.addAll(Storage.jsonToList(terminatedJson, Subscription[].class));
        }
        if(noPackageJson != null){
            listNoPackage = new ArrayList<>();
            listNoPackage.addAll(Storage.jsonToList(noPackageJson, Subscription[].class));
        }
        if(renewalJson != null){
            listRenewal = new ArrayList<>();
            listRenewal.addAll(Storage.jsonToList(renewalJson, Subscription[].class));
        }
        // Every terminated and no-package item starts selected, so Proceed without changes
        // notifies all of them; two terminated items and one no-package item give three ids.
        for (Subscription subscription : listTerminated) {
            subscription.setSelected(true);
        }

        for (Subscription subscription : listNoPackage) {
            subscription.setSelected(true);
        }

        // Each adapter is built on its list, and the RecyclerView gets a vertical
        // LinearLayoutManager before the adapter.
        adapterTerminated = new QuotationSubscriptionAdapter(listTerminated);
        rvTerminated.setLayoutManager(new LinearLayoutManager(this));
        rvTerminated.setAdapter(adapterTerminated);

        adapterNoPackage = new QuotationSubscriptionAdapter(listNoPackage);
        rvNoPackage.setLayoutManager(new LinearLayoutManager(this));
        rvNoPackage.setAdapter(adapterNoPackage);

        // A section with zero items is set to GONE so it takes no space; otherwise it is shown.
        if(listTerminated.size() > 0){
            viewTerminated.setVisibility(View.VISIBLE);
        } else {
            viewTerminated.setVisibility(View.GONE);
        }

        if(listNoPackage.size() > 0){
            viewNoPackage.setVisibility(View.VISIBLE);
        } else {
            viewNoPackage.setVisibility(View.GONE);
        }
    }

    private void initListener(){
        // setHasFixedSize tells RecyclerView that changes to the items do not change the list's
        // own size, so it can skip a relayout of the whole list.
        rvTerminated.setHasFixedSize(true);
        rvNoPackage.setHasFixedSize(true);
        rvTerminated.setLayoutManager(new LinearLayoutManager(this));
        rvNoPackage.setLayoutManager(new LinearLayoutManager(this));

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notify_devices.clear();
                // The button stays disabled while a request runs, so repeat taps can't send
                // duplicate notify calls. It is enabled again on an empty selection, on an error
                // status or a failure, or when the dialog opens.
                btnProceed.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                // Ids are taken in adapter order, terminated items first, then no-package items,
                // and each is sent as its toString form.
                for (Subscription subscription : adapterTerminated.subscriptions) {
                    if(subscription.getSelected()){
                        notify_devices.add(subscription.getDeviceId().toString());
                    }
                }
                for (Subscription subscription : adapterNoPackage.subscriptions) {
                    if(subscription.getSelected()){
                        notify_devices.add(subscription.getDeviceId().toString());
                    }
                }
                // An empty selection sends nothing: the user sees a toast and the button and
                // progress bar go back to their idle state.
                if(notify_devices.size() == 0){
                    Toast.makeText(getApplicationContext(), "Please select at least one item", Toast.LENGTH_LONG).show();
                    btnProceed.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                } else if(notify_devices.size() > 0) {
                    proceed(notify_devices);
                }
            }
        });
    }

    private void proceed(final List<String> notify_devices) {
        // Builds the service from ApiClient's Retrofit for this activity; enqueue runs the call in
        // the background and Retrofit delivers the callbacks on the main thread, so they can touch
        // views.
        SubscriptionService api = ApiClient.getRetrofit(this).create(SubscriptionService.class);

        api.notify(notify_devices).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The dialog only appears for a successful HTTP response, and at most once while
                // this activity lives. An error status enables the button again, as a failure does.
                if (response.isSuccessful() && dialog == null) {
                    showSuccessDialog();
                } else if (!response.isSuccessful()) {
                    btnProceed.setEnabled(true);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Runs on a network error or an unreadable response; the user can retry because
                // the button is enabled again.
                Logger.e(TAG, "Failed to Login: " + t.getMessage());
                btnProceed.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void showSuccessDialog(){
        // The progress bar is hidden and the button enabled before the dialog opens, so the screen
        // is back to idle behind it.
        progressBar.setVisibility(View.GONE);
        btnProceed.setEnabled(true);
        dialog = new Dialog(this);
        // Not cancelable, so back and outside taps do nothing; only the close button dismisses it
        // and moves on.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A color of 0 is fully transparent, so only the dialog layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog_quotation_information);
        // Set after setContentView so the dialog spans the full width and wraps its content's
        // height.
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The invoice screen is started only when there are renewals, with the list sent
                // as JSON under the same key this screen read it from.
                if(listRenewal.size() > 0){
                    Intent intent = new Intent(SubscriptionErrorActivity.this, SubscriptionInvoiceActivity.class);
                    intent.putExtra("list_renewal", Storage.toJson(listRenewal));
                    startActivityForResult(intent, VehicleSubscriptionActivity.RENEWAL_CODE);
                }
                success();
            }
        });
        dialog.show();
    }

    /**
     * Returns RESULT_OK with an empty intent so the caller can tell that the notify request
     * succeeded, then closes this screen.
     */
    private void success() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
