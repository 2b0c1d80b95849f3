/*
 * Replacement in stubs/ for the Firebase Storage server, which is not served. It keeps the stored
 * bytes as files under one local folder (firebase-storage in the temporary directory), with file
 * Uris as download addresses. Only the members that the app calls.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instancia;

    private final File carpeta = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static synchronized FirebaseStorage getInstance() {
        if (instancia == null) {
            instancia = new FirebaseStorage();
        }
        return instancia;
    }

    public StorageReference getReference() {
        return new StorageReference(carpeta);
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }
}
