/* Replacement in stubs/ for the Firebase Realtime Database: hears the value at a path. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
