/*
 * Replacement in stubs/ for the Firebase Realtime Database server, which is not served. It keeps
 * one tree of values for the process (maps of children, sorted by key, with strings and other
 * plain values as leaves) and answers on the main thread. Only the members that the app calls.
 */
package com.google.firebase.database;

import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instancia;

    final TreeMap<String, Object> raiz = new TreeMap<>();
    private boolean enUso = false;

    public static synchronized FirebaseDatabase getInstance() {
        if (instancia == null) {
            instancia = new FirebaseDatabase();
        }
        return instancia;
    }

    /** Like the real database, persistence can only be chosen before the first reference. */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        if (enUso) {
            throw new DatabaseException(
                    "Calls to setPersistenceEnabled() must be made before any other usage of FirebaseDatabase instance.");
        }
    }

    public synchronized DatabaseReference getReference(String path) {
        enUso = true;
        return new DatabaseReference(this, DatabaseReference.segmentos(path));
    }
}
