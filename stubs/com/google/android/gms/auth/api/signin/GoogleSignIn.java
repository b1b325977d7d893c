// Stand-in for the Google Sign-In GoogleSignIn: the account is read from the result Intent's extras.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		return data == null || data.getStringExtra("id") == null ? Tasks.forException(new Exception("Sign-in failed")) : Tasks.forResult(new GoogleSignInAccount(data));
	}
}
