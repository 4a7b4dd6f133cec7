package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Realtime Database (not served): one in-memory tree for the running
 * application (ActivityThread.currentApplication, in the framework jar), kept for as long as it
 * lives; a new application (a new process, or a new Robolectric test) starts with an empty tree
 * and no listeners. A node is a String, Boolean, Long, Double or a sorted Map of child keys to
 * nodes; a write replaces the maps along its path with new ones, so a value handed out earlier
 * never changes. The listeners attached through Query are kept here and told of every write.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Application application;
    Object root;
    final List<Query.Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || instance.application != current) {
            instance = new FirebaseDatabase();
            instance.application = current;
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }
}
