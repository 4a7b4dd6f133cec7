package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth (not served): the signed-in user, known by the uid that the custom
 * token named.
 */
public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
