package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth (not served): the result of a sign-in. The app only waits for it,
 * so it carries nothing; the signed-in user is FirebaseAuth.getCurrentUser().
 */
public interface AuthResult {
}
