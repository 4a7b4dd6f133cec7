/*
 * Builds the Retrofit instances the app's service interfaces run on. getRetrofit caches one
 * instance and rebuilds it whenever the base URL stored under app_mode no longer matches. Every
 * request carries a bearer Authorization header read from storage at send time, 60-second read and
 * write timeouts, and body-level logging. useProxy builds a separate, uncached instance for a
 * fixed proxy host. On API 19 both get TLS 1.2 connection specs.
 */
package com.alvirix.apps.android.api;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alvirix.apps.android.api.services.AddressService;
import com.alvirix.apps.android.api.services.InsurerService;
import com.alvirix.apps.android.api.services.ProfileService;
import com.alvirix.apps.android.api.services.SubscriptionService;
import com.alvirix.apps.android.api.services.SummaryService;
import com.alvirix.apps.android.api.services.TravelService;
import com.alvirix.apps.android.api.services.VehicleService;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.utilities.TLS12SocketFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Compared against the stored app_mode on every getRetrofit call.
     */
    private static Retrofit retrofit;
    /**
     * Set only in getRetrofit, so getClient returns null until that has run once.
     */
    private static OkHttpClient client;
    private static String TAG = ApiClient.class.getSimpleName();

    public static Retrofit getRetrofit(Context context) {
        if (retrofit != null) {
            String url = retrofit.baseUrl().toString();
            String appMode = Storage.restoreString(context, "app_mode", null);
            // Exact match against Retrofit's normalized base URL; a stored value written
            // differently triggers a rebuild on every call.
            if (appMode.equals(url)) {
                return retrofit;
            }
        }

        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());

            // The token is read per request, so a newly stored token applies without rebuilding
            // the client.
            requestBuilder.addHeader("Authorization", "Bearer " + Storage.restoreString(context, "user_token", null));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }).readTimeout(60L, TimeUnit.SECONDS)
          .writeTimeout(60L, TimeUnit.SECONDS);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> {
            // Keep the bearer token out of the log
            if (!message.startsWith("Authorization:")) {
                Log.d(TAG, message);
            }
        });
        // BODY level sends request and response lines, headers and bodies through the filter
        // above.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(logging);

        // Built separately from the client handed to Retrofit below, so getClient returns a
        // different instance from the one Retrofit uses.
        client = httpClient.addInterceptor(logging).build();

        // Whatever app_mode holds becomes the base URL, which is how switching mode redirects
        // every service.
        retrofit = new Retrofit.Builder()
                .client(enableTls12OnPreLollipop(httpClient).build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Storage.restoreString(context, "app_mode", null))
                .build();

        return retrofit;
    }

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * Builds a new instance on each call and leaves the cached retrofit and client fields
     * untouched.
     */
    public static Retrofit useProxy(Context context) {
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());

            requestBuilder.addHeader("Authorization", "Bearer " + Storage.restoreString(context, "user_token", null));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }).readTimeout(60L, TimeUnit.SECONDS)
          .writeTimeout(60L, TimeUnit.SECONDS);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> {
            // Keep the bearer token out of the log
            if (!message.startsWith("Authorization:")) {
                Log.d(TAG, message);
            }
        });
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(logging);

        return new Retrofit.Builder()
                .client(enableTls12OnPreLollipop(httpClient).build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://proxy.alvirix.com/")
                .build();
    }

    /**
     * Each getter goes through getRetrofit, so a changed app_mode applies to the next getter call;
     * services created earlier stay bound to the old instance.
     */
    public static ProfileService getProfileService(Context context) {
        return getRetrofit(context).create(ProfileService.class);
    }

    public static InsurerService getInsurerService(Context context) {
        return getRetrofit(context).create(InsurerService.class);
    }

    public static VehicleService getVehicleService(Context context) {
        return getRetrofit(context).create(VehicleService.class);
    }

    public static SummaryService getSummaryService(Context context) {
        return getRetrofit(context).create(SummaryService.class);
    }

    public static TravelService getTravelService(Context context) {
        return getRetrofit(context).create(TravelService.class);
    }

    public static AddressService getAddressService(Context context) {
        return getRetrofit(context).create(AddressService.class);
    }

    public static SubscriptionService getSubscriptionService(Context context) {
        return getRetrofit(context).create(SubscriptionService.class);
    }

    private static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Only an SDK level equal to KITKAT (API 19) matches; every other level gets the builder
        // back unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            try {
                client.sslSocketFactory(new TLS12SocketFactory());

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // Connections try a modern spec limited to TLS 1.2 first, then the compatible TLS
                // spec, then cleartext.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                Log.e("OkHttpClientProvider", "Error while enabling TLS 1.2", exc);
            }
        }

        return client;
    }
}
