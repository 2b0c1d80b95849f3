/* Replacement in stubs/ for the Firebase Realtime Database: the error that it throws. */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
