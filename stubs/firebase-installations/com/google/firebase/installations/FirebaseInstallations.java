package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

/**
 * Stand-in for Firebase Installations (served, but it registers with Google's servers): deleting
 * the installation drops the registration token that the messaging stand-in keeps on the device.
 */
public class FirebaseInstallations {

    public static FirebaseInstallations getInstance() {
        return new FirebaseInstallations();
    }

    public Task<Void> delete() {
        FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.firebase.messaging", android.content.Context.MODE_PRIVATE)
                .edit().remove("token").apply();
        return Tasks.forResult(null);
    }
}
