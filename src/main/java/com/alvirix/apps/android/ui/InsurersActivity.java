/*
 * Lists insurers in a RecyclerView: onCreate binds the views, sets up the toolbar with a back
 * arrow and a linear layout manager, then asks InsuranceRepository for the list. Cached and server
 * results each replace the adapter, so the server result shown last takes the place of any cached
 * list. A failed request is reported in a snackbar on the lParent layout and logged under TAG.
 */
package com.alvirix.apps.android.ui;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.InsurerAdapter;
import com.alvirix.apps.android.api.repositories.InsuranceRepository;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.model.Error;
import com.alvirix.apps.android.model.Insurer;
import com.alvirix.apps.android.utilities.logger.Logger;

import java.util.ArrayList;

public class InsurersActivity extends BaseActivity {

    private static final String TAG = InsurersActivity.class.getSimpleName();

    /**
     * Both fields are filled by ButterKnife.bind in onCreate, so they are null before that call.
     */
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.lParent)
    LinearLayout lParent;

    /**
     * Replaced on each data callback rather than updated in place.
     */
    private InsurerAdapter insurerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurers);

        ButterKnife.bind(this);
        initToolbar(getString(R.string.title_activity_insurer));
        navigationToolbar();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The layout manager must be set before the repository responds, because the callbacks
        // only attach adapters.
        getInsurerList();
    }

    private void getInsurerList() {
        // The string argument is passed to the repository as given; results arrive through the
        // three callbacks below.
        new InsuranceRepository().getInsurers(this, "my", new RepositoryResponse<ArrayList<Insurer>>() {
            @Override
            public void onCacheData(ArrayList<Insurer> response) {
                // Cached data is shown right away so the list is not empty while the server
                // request is still pending.
                insurerAdapter = new InsurerAdapter(response, InsurersActivity.this);
                recyclerView.setAdapter(insurerAdapter);
            }

            @Override
            public void onServerData(ArrayList<Insurer> response) {
                insurerAdapter = new InsurerAdapter(response, InsurersActivity.this);
                recyclerView.setAdapter(insurerAdapter);
                insurerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Error error) {
                // lParent is the root layout, so the snackbar appears over the whole screen
                // content.
                showSnackbar(lParent, error.getMessage());
                Logger.e(TAG, "Failed to fetch insurer list: " + error.getMessageForLog());
            }
        });
    }
}
