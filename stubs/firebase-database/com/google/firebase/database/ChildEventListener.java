package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database (not served): receives the children of a location or
 * query one by one, each existing child as added on attaching, then the changes of every write.
 * The second argument is the key of the child before it in the query's order (null for the first).
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
