/*
 * Plain stand-in in stubs/ for Firebase phone verification. It makes a six-digit code for the
 * number and, in place of the SMS, writes it to the log (tag PhoneAuthProvider); then it calls
 * onCodeSent on the main thread. As with an SMS that the device does not read by itself, the code
 * has to be typed in.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider instancia = new PhoneAuthProvider();

    private final SecureRandom azar = new SecureRandom();
    /** Verification id to {number, code}. */
    private final Map<String, String[]> verificaciones = new HashMap<>();

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static PhoneAuthProvider getInstance() {
        return instancia;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final String id = UUID.randomUUID().toString();
        final String codigo = String.format(Locale.US, "%06d", azar.nextInt(1000000));
        synchronized (verificaciones) {
            verificaciones.put(id, new String[]{phoneNumber, codigo});
        }
        Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": " + codigo);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(id, new ForceResendingToken());
            }
        });
    }

    /** The number whose code the credential carries, or null for an unknown id or a wrong code. */
    String numeroVerificado(PhoneAuthCredential credential) {
        synchronized (verificaciones) {
            String[] v = verificaciones.get(credential.verificationId);
            return v != null && v[1].equals(credential.smsCode) ? v[0] : null;
        }
    }
}
