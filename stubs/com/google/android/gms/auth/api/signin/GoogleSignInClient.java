// Stand-in for the Google Sign-In GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GoogleSignInClient {
	public GoogleSignInClient(Context context) {}

	public Intent getSignInIntent() { return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"); }

	/**
	 * Only logs; the real one returns a Task.
	 */
	public void signOut() { Log.i("GoogleSignIn", "signOut"); }
}
