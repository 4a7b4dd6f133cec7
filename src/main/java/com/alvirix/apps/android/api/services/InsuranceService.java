/*
 * Retrofit interface for insurance quotations. createQuotation posts a request and gets back a
 * list of quotations. The other three methods address one quotation by its insuranceRenewal path
 * value to read it, patch it with an UpdateRequest, or pay it with a Terms body. All four send the
 * vendor JSON Accept header.
 */
package com.alvirix.apps.android.api.services;

import com.alvirix.apps.android.model.insurance.InsuranceQuotation;
import com.alvirix.apps.android.model.insurance.InsuranceRequest;
import com.alvirix.apps.android.model.insurance.Terms;
import com.alvirix.apps.android.model.insurance.UpdateRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface InsuranceService {
    /**
     * The plans query string travels beside the JSON body, and one call can yield several
     * quotations, hence the List reply.
     */
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    @POST("insurance")
    Call<List<InsuranceQuotation>> createQuotation(@Query("plans") String plans, @Body InsuranceRequest insuranceRequest);

    @GET("insurance/{insuranceRenewal}")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    Call<InsuranceQuotation> getQuotation(@Path("insuranceRenewal") String insuranceRenewal);

    @PATCH("insurance/{insuranceRenewal}")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    Call<InsuranceQuotation> updateQuotation(@Path("insuranceRenewal") String insuranceRenewal, @Body UpdateRequest updateRequest);

    /**
     * pay replies with the InsuranceQuotation itself rather than a separate payment type, so the
     * caller reads the result from the quotation.
     */
    @POST("insurance/{insuranceRenewal}/pay")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    Call<InsuranceQuotation> pay(@Path("insuranceRenewal") String insuranceRenewal, @Body Terms terms);

}
