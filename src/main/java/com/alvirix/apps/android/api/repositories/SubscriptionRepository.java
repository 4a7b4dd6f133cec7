/*
 * Loads subscriptions: first the stored copy, then the server's, with each item the server returns
 * written through SubscriptionDataSource.create.
 */
package com.alvirix.apps.android.api.repositories;

import android.content.Context;

import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.database.dataSource.SubscriptionDataSource;
import com.alvirix.apps.android.model.subscription.Subscription;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Repository for subscription endpoint
 */
public class SubscriptionRepository extends BaseRepository<Subscription> {

    public void getSubscriptionList(final Context context,
                                    final RepositoryResponse<ArrayList<Subscription>> response) {

        Call<ArrayList<Subscription>> call = ApiClient.getSubscriptionService(context)
                .getSubscriptionList();

        // The list path obeys useSync. With stopOnCache, a non-empty stored list skips the
        // network.
        this.callManyResponse(SubscriptionDataSource.all(), call, response);
    }

    public void getSubscription(final Context context, int id, String type,
                                final RepositoryResponse<Subscription> response) {

        // The server is asked by id alone, while the cache lookup below also uses the type.
        Call<Subscription> call = ApiClient.getSubscriptionService(context).getSubscription(id);
        // This overload always queues the request. The server result is cached in a background
        // task before onServerData fires.
        this.callOneResponse(SubscriptionDataSource.get(id, type), call, response);
    }

    @Override
    protected void toCache(Subscription data) {
        SubscriptionDataSource.create(data);
    }

}
