// Stand-in for Firebase Authentication (not served here). No sign-in screen is rebuilt:
// signInWithGoogleAccount signs a Google account in, as Google sign-in and Firebase would.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Not in Firebase, which signs in asynchronously through signInWithCredential.
     */
    public synchronized void signInWithGoogleAccount(String displayName, String email, Uri photoUrl) {
        currentUser = new FirebaseUser(displayName, email, photoUrl);
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
