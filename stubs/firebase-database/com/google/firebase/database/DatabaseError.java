package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database (not served): the error handed to onCancelled. The
 * in-memory tree has no permissions or connection to lose, so the stand-in never raises one.
 */
public class DatabaseError {

    private DatabaseError() {
    }
}
