/*
 * Shows a full-screen confirmation whose text depends on the "success_type" extra: insurance,
 * renewal or upgrade. For insurance, it also formats the expiry into the text, records the insurer
 * and expiry on the stored vehicle, sends that update through the vehicle repository and drops the
 * saved quotation. Both the button and the back key return RESULT_OK to the caller and close the
 * screen.
 */
package com.alvirix.apps.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.api.repositories.VehicleRepository;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Error;
import com.alvirix.apps.android.model.insurance.Insured;
import com.alvirix.apps.android.utilities.DateFormatter;

public class SuccessActivity extends BaseActivity {

    /**
     * Bound by ButterKnife.bind in onCreate; it is null until then.
     */
    @BindView(R.id.tvDescription)
    TextView tvDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_success);
        // Runs after setContentView because it looks views up in the inflated layout.
        ButterKnife.bind(this);

        setDescription();
    }

    private void setDescription() {
        String successType = getIntent().getStringExtra("success_type");

        // The extra must be present, since a switch on a null String throws; an unknown value
        // leaves the layout's own text.
        switch (successType) {
            case "success_insurance":
                String policyExpired = getIntent().getStringExtra("insurance_policy_expired");
                // The expiry extra is parsed, then written as day without a leading zero, full
                // month name and four-digit year in place of "{expiry}".
                String insuranceDescription = getString(R.string.insurance_success_description)
                        .replace("{expiry}", DateFormatter.format(DateFormatter.getBirthdayInDateTime(policyExpired), "d MMMM yyyy"));
                tvDescription.setText(insuranceDescription);

                updateVehicleInfo(policyExpired);

                Storage.clearStorageItem(this, "insurance_quotation", null);
                break;
            case "success_renew":
                // Both extras are inserted as received; String.replace throws if either is
                // missing.
                String renewDescription = getString(R.string.subscription_renew_success)
                        .replace("{vehicle_number}", getIntent().getStringExtra("vehicles_number"))
                        .replace("{expiry}", getIntent().getStringExtra("subscription_date"));
                tvDescription.setText(renewDescription);
                break;
            case "success_upgrade":
                String upgradeDescription = getString(R.string.subscription_upgrade_success)
                        .replace("{vehicle_number}", getIntent().getStringExtra("vehicles_number"));
                tvDescription.setText(upgradeDescription);
                break;
            default:
                break;
        }
    }

    /**
     * An "insurance_insurer_id" of "MI" picks the first insurer name, and any other value picks
     * the second. The vehicle is loaded by the "vehicles_id" extra, given an Insured with that
     * name and the expiry, and passed to updateVehicle. All three callbacks are empty, so this
     * screen shows neither success nor failure of the update. Both extras and the stored vehicle
     * must exist.
     */
    private void updateVehicleInfo(String policyExpired) {
        String insurerId = getIntent().getStringExtra("insurance_insurer_id");
        String vehicleId = getIntent().getStringExtra("vehicles_id");
        String insuredBy;

        if (insurerId.equals("MI")) {
            insuredBy = "Etiqa Insurance Berhad";
        } else {
            insuredBy = "Etiqa Takaful Berhad";
        }

        Device vehicle = VehicleDataSource.getVehicle(vehicleId);
        Insured insured = new Insured();
        insured.setBy(insuredBy);
        insured.setExpiry(policyExpired);
        vehicle.setInsured(insured);
        new VehicleRepository().updateVehicle(this, vehicle, new RepositoryResponse<Device>() {
            @Override
            public void onCacheData(Device data) {

            }

            @Override
            public void onServerData(Device data) {

            }

            @Override
            public void onFailure(Error error) {

            }
        });
    }

    @OnClick(R.id.bAwesome)
    void onAwesomeClick() {
        // Returns RESULT_OK with an empty intent so the caller can react to the completed flow.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the button, so the caller always receives RESULT_OK from this screen.
        onAwesomeClick();
    }

}
