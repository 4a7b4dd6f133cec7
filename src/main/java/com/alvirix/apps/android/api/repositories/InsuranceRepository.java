package com.alvirix.apps.android.api.repositories;

import android.content.Context;

import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.database.dataSource.InsuranceDataSource;
import com.alvirix.apps.android.model.Insurer;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Repository for insurance endpoint
 */
public class InsuranceRepository extends BaseRepository<Insurer> {

    /**
     * List insurers
     *
     * @param context Context
     * @param providedFrom Query value passed to the insurers endpoint
     * @param response RepositoryResponse
     */
    public void getInsurers(Context context, String providedFrom, final RepositoryResponse<ArrayList<Insurer>> response) {

        // providedFrom is used only in the server query. The cached list is not filtered by it.
        Call<ArrayList<Insurer>> call = ApiClient.getInsurerService(context)
                .getInsurers(providedFrom);

        // All stored insurers are shown first, then the server list replaces them on screen.
        this.callManyResponse(InsuranceDataSource.all(), call, response);
    }

    /**
     * Each server insurer is written individually. Merging keeps server data only.
     */
    @Override
    protected void toCache(Insurer data) {
        InsuranceDataSource.create(data);
    }

}
