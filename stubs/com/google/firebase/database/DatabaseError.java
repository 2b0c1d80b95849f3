/*
 * Replacement in stubs/ for the Firebase Realtime Database: the error that a listener's
 * onCancelled receives. The local tree has no access rules, so nothing cancels a read.
 */
package com.google.firebase.database;

public class DatabaseError {
}
