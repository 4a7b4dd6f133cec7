/*
 * Retrofit calls for subscriptions. They list them or read one by numeric id, notify for a set of
 * devices, and upgrade or pay. Payment can target one subscription by path id or several at once
 * in a form body. None of them declares fixed headers.
 */
package com.alvirix.apps.android.api.services;

import com.alvirix.apps.android.model.Pay;
import com.alvirix.apps.android.model.subscription.Subscription;
import com.alvirix.apps.android.model.subscription.bill.BaseTransaction;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SubscriptionService {

    @GET("subscriptions")
    Call<ArrayList<Subscription>> getSubscriptionList();

    @GET("subscriptions/{subscription}")
    Call<Subscription> getSubscription(@Path("subscription") int subscriptionId);

    /**
     * Retrofit repeats device[] once per list entry, so two ids send device[]=a&device[]=b. The
     * reply is kept as a raw ResponseBody.
     */
    @FormUrlEncoded
    @POST("subscriptions/notify")
    Call<ResponseBody> notify(@Field("device[]") List<String> deviceId);

    @POST("subscriptions/{subscription}/upgrade")
    Call<Pay> upgradeSubscription(@Path("subscription") int subscriptionId, @Query("plan_id") int planId);

    @POST("subscriptions/{subscription}/pay")
    Call<Pay> paySubscription(@Path("subscription") int subscriptionId);

    /**
     * Overload of paySubscription with a different path and a form body, where subscription[]
     * repeats per id and period is a single field.
     */
    @FormUrlEncoded
    @POST("subscriptions/pay")
    Call<BaseTransaction> paySubscription(@Field("subscription[]") List<String> subscriptionId,
                                          @Field("period") String period);
}
