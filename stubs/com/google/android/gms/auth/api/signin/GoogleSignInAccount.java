// Stand-in for the Google Sign-In GoogleSignInAccount, read from the sign-in result Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
	private final Intent data;

	GoogleSignInAccount(Intent data) { this.data = data; }

	public String getDisplayName() { return data.getStringExtra("displayName"); }
	public String getGivenName() { return data.getStringExtra("givenName"); }
	public String getFamilyName() { return data.getStringExtra("familyName"); }
	public String getEmail() { return data.getStringExtra("email"); }
	public String getId() { return data.getStringExtra("id"); }
	public String getIdToken() { return data.getStringExtra("idToken"); }

	public Uri getPhotoUrl() {
		String url = data.getStringExtra("photoUrl");
		return url == null ? null : Uri.parse(url);
	}
}
