// Stand-in for com.google.firebase.database.ChildEventListener of the Firebase Realtime Database
// (not served by any registry).
package com.google.firebase.database;

/**
 * Hears the children of a node being added, changed, removed or moved.
 */
public interface ChildEventListener
{
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
