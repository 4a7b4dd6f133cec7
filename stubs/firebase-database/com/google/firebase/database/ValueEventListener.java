package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database (not served): receives the whole value at a location
 * or query, once on attaching and again after every write that changes it.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
