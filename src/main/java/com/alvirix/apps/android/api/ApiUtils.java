/*
 * Helpers for certificate checks and address lookup. The trust manager and the hostname verifier
 * each pass their decision to the platform defaults, so they accept and reject what those do.
 * apiAddress tries the Nominatim cache, then a Nominatim request, then AndroidGeocoder. It caches
 * only Nominatim answers longer than 10 characters.
 */
package com.alvirix.apps.android.api;

import android.content.Context;

import com.alvirix.apps.android.utilities.address.AndroidGeocoder;
import com.alvirix.apps.android.utilities.address.Nominatim;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ApiUtils {
    /**
     * Both checks fetch the platform default on every call and let its CertificateException reach
     * the caller when a chain fails; no accepted issuers are listed.
     */
    public static TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return new java.security.cert.X509Certificate[] {};
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager().checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager().checkServerTrusted(chain, authType);
        }
    } };

    // Platform trust manager used to validate certificate chains
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        // A null KeyStore makes the factory load the system's default trust store. The first
        // X509TrustManager found is used, and a lookup failure surfaces as a CertificateException.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    public static void apiAddress(ApiCallback.AddressCallback addressCallback, Double latitude, Double longitude, Context context) {
        Nominatim nominatim = new Nominatim();
        String cache = nominatim.getCache(latitude, longitude, context);
        // A cache hit is reported at once with no request.
        if (cache != null) {
            addressCallback.onSuccess(cache);
        } else {
            nominatim.get((address) -> {
                if (address != null && address.length() > 10) {
                    addressCallback.onSuccess(address);
                    Nominatim cacheStore = new Nominatim();
                    cacheStore.storeCache(latitude, longitude, address, context);
                } else {
                    // Null or short answers go to AndroidGeocoder, which is given the original
                    // callback and reports to it directly.
                    AndroidGeocoder geocoder = new AndroidGeocoder();
                    geocoder.get(addressCallback, latitude, longitude, context);
                }
            }, latitude, longitude, context);
        }
    }

    public static class RelaxedHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Gives the same verdict as HttpsURLConnection's default verifier for every host.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
