// Stand-in for com.google.firebase.database.ValueEventListener of the Firebase Realtime Database
// (not served by any registry).
package com.google.firebase.database;

/**
 * Hears the whole value of a node.
 */
public interface ValueEventListener
{
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
