package com.google.firebase.iid;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Stand-in for Firebase Instance ID (served, but it fetches its token through Google Play
 * services): the token is the messaging stand-in's, made on the device.
 */
public class FirebaseInstanceId {

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public String getToken() {
        return FirebaseMessaging.getInstance().getToken().getResult();
    }
}
