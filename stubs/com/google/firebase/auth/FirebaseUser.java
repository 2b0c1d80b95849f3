/* Plain stand-in in stubs/ for Firebase Authentication: a signed-in account. */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid, email, phoneNumber;

    FirebaseUser(String uid, String email, String phoneNumber) {
        this.uid = uid;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    /** No account here sets a display name. */
    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
