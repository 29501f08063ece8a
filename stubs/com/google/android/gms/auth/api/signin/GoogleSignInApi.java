// Stand-in for Google sign-in (not served here). The signed-in account lives in the FirebaseAuth
// stand-in, whose signInWithGoogleAccount signs one in; signing out here clears it.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

public class GoogleSignInApi {
    public PendingResult<Status> signOut(GoogleApiClient client) {
        // Also clears FirebaseAuth's user, which Google sign-out does not.
        FirebaseAuth.getInstance().signOut();
        return new PendingResult<>(new Status());
    }
}
