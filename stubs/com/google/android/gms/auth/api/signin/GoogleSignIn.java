// Stand-in for Play services' GoogleSignIn: the signed-in account read from the sign-in result intent.
// No sign-in service here: the activity answering GoogleSignInClient.getSignInIntent() (action
// com.google.android.gms.auth.GOOGLE_SIGN_IN) returns the account in its result intent's extras "id" and
// "email"; a non-zero int extra "status" is a failure with that status code, and no result intent
// (cancelled) is status 12501.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return Tasks.forException(new ApiException(12501));
        int status = data.getIntExtra("status", 0);
        if (status != 0) return Tasks.forException(new ApiException(status));
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email")));
    }
}
