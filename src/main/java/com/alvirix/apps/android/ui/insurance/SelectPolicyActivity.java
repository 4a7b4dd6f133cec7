/*
 * Shows the two policies the user can pick for a renewal, each with its quoted total. onCreate
 * reads the flood and windscreen flags from the launching intent, restores the saved quotation
 * list and takes the totals of the entries whose plan is "MI" or "MT", formatted with
 * StatFormatter.toRM. Those totals become two Policy rows in a RecyclerView via PolicyAdapter.
 * When an activity started with PAYMENT_CODE returns RESULT_OK, this screen passes that success on
 * to its own caller and closes.
 */
package com.alvirix.apps.android.ui.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.PolicyAdapter;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.Policy;
import com.alvirix.apps.android.model.insurance.InsuranceQuotation;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.utilities.StatFormatter;

import java.util.ArrayList;
import java.util.List;

public class SelectPolicyActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Public, set once in onCreate; each is false when its extra is absent from the intent.
     */
    public boolean isSelectFlood;
    public boolean isSelectWindscreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_policy);
        ButterKnife.bind(this);

        isSelectFlood = getIntent().getBooleanExtra("insurance_flood", false);
        isSelectWindscreen = getIntent().getBooleanExtra("insurance_windscreen", false);

        // Restores the list stored under "insurance_quotation"; the TypeToken keeps the generic
        // element type, so entries come back as InsuranceQuotation objects.
        List<InsuranceQuotation> insuranceQuotations = (List<InsuranceQuotation>) Storage.restoreList(this, new TypeToken<List<InsuranceQuotation>>() {
        }, "insurance_quotation", null);

        String insuranceTotal = null;
        String takafulTotal = null;

        // If several entries share a plan, the last one's total wins; a plan with no entry leaves
        // its total null.
        for (InsuranceQuotation insuranceQuotation : insuranceQuotations) {
            if (insuranceQuotation.getPlan().equals("MI"))
                insuranceTotal = StatFormatter.toRM(insuranceQuotation.getQuotation().getContribution().getTotal());
            if (insuranceQuotation.getPlan().equals("MT"))
                takafulTotal = StatFormatter.toRM(insuranceQuotation.getQuotation().getContribution().getTotal());
        }

        // Rows are in fixed order: the first gets the "MI" total and the second the "MT" total.
        List<Policy> policies = new ArrayList<>();
        policies.add(new Policy("Etiqa Insurance", insuranceTotal));
        policies.add(new Policy("Etiqa Takaful", takafulTotal));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        PolicyAdapter adapter = new PolicyAdapter(policies, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code or request code is ignored, and this screen stays open.
        if (resultCode == Activity.RESULT_OK)
            if (requestCode == VehicleInsuranceActivity.PAYMENT_CODE) {
                // An empty intent is enough here; the caller only checks for RESULT_OK.
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
    }

    @Override
    public void onBackPressed() {
        // Closes with no_change for the screen being revealed and slide_down for this one.
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.slide_down);
    }
}
