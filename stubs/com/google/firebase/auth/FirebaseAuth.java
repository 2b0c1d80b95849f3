/*
 * Plain stand-in in stubs/ for Firebase Authentication, a sign-in service that is not served. It
 * keeps the accounts of this process in memory: e-mail accounts with their passwords, and phone
 * accounts signed in with the code that PhoneAuthProvider made. Only the members that the app calls.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instancia;

    private final Map<String, FirebaseUser> usuarios = new HashMap<>();
    private final Map<String, String> claves = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser actual;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instancia == null) {
            instancia = new FirebaseAuth();
        }
        return instancia;
    }

    public FirebaseUser getCurrentUser() {
        return actual;
    }

    public void signOut() {
        cambiar(null);
    }

    /** The listener hears the current state now (on the main thread) and at each change. */
    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String cuenta = "correo:" + email;
        if (usuarios.containsKey(cuenta)) {
            return Tasks.forException(new FirebaseException("The email address is already in use by another account."));
        }
        usuarios.put(cuenta, new FirebaseUser(UUID.randomUUID().toString(), email, null));
        claves.put(cuenta, password);
        return Tasks.forResult(new AuthResult());
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String cuenta = "correo:" + email;
        if (!usuarios.containsKey(cuenta) || !claves.get(cuenta).equals(password)) {
            return Tasks.forException(new FirebaseException("The email or the password is invalid."));
        }
        cambiar(usuarios.get(cuenta));
        return Tasks.forResult(new AuthResult());
    }

    /** Signs in the phone number that the credential's verification was made for. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String numero = PhoneAuthProvider.getInstance().numeroVerificado(credential);
        if (numero == null) {
            return Tasks.forException(new FirebaseException("The sms verification code is invalid."));
        }
        String cuenta = "telefono:" + numero;
        if (!usuarios.containsKey(cuenta)) {
            usuarios.put(cuenta, new FirebaseUser(UUID.randomUUID().toString(), null, numero));
        }
        cambiar(usuarios.get(cuenta));
        return Tasks.forResult(new AuthResult());
    }

    private void cambiar(FirebaseUser user) {
        actual = user;
        for (AuthStateListener l : new ArrayList<>(listeners)) {
            l.onAuthStateChanged(this);
        }
    }
}
