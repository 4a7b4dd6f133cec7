/*
 * Lists the user's vehicles for insurance, ordered by insurance expiry date. onCreate sets up the
 * toolbar and a vertical RecyclerView, then getVehicleList loads the devices from
 * VehicleDataSource, sorts them and shows them through VehicleInsuranceAdapter. When an activity
 * started with PAYMENT_CODE returns RESULT_OK, the list is loaded and sorted again, so the rows
 * reflect the paid renewal.
 */
package com.alvirix.apps.android.ui.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.VehicleInsuranceAdapter;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.ui.BaseActivity;

import java.util.Collections;
import java.util.List;

public class VehicleInsuranceActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.lParent)
    FrameLayout lParent;

    /**
     * Public and static so SelectPolicyActivity can check the same request code.
     */
    public static int PAYMENT_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_select_vehicle);
        ButterKnife.bind(this);

        initToolbar(getString(R.string.title_activity_insurance));
        navigationToolbar();
        // Tells the RecyclerView that content changes will not change its own size.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        getVehicleList();
    }

    private void getVehicleList() {
        List<Device> devices = VehicleDataSource.getVehicleList();
        // Sorts the returned list in place, earliest expiry first; a pair where either expiry is
        // null compares as equal, e.g. dates of June and March put March first.
        Collections.sort(devices, (one, two) -> {
            if (one.getInsured().getExpiry() == null || two.getInsured().getExpiry() == null) {
                return 0;
            }

            return one.getInsured().getExpiry().compareTo(two.getInsured().getExpiry());
        });

        // A new adapter is built on each call, so a reload after payment replaces the old rows
        // entirely.
        VehicleInsuranceAdapter adapter = new VehicleInsuranceAdapter(devices, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
            if (requestCode == PAYMENT_CODE)
                getVehicleList();
    }
}
