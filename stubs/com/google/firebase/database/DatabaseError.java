// Stand-in for com.google.firebase.database.DatabaseError of the Firebase Realtime Database (not
// served by any registry). The in-memory database never fails, so nothing creates one; it is only
// the parameter type of onCancelled.
package com.google.firebase.database;

/**
 * A failed read.
 */
public class DatabaseError
{
}
