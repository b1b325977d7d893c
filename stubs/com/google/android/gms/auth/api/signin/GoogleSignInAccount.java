// Stand-in for the Google Sign-In GoogleSignInAccount, read from the sign-in result Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
	private final Intent data;

	private GoogleSignInAccount(Intent data) { this.data = data; }

	public static GoogleSignInAccount a(Intent data) {
		return data == null || data.getStringExtra("id") == null ? null : new GoogleSignInAccount(data);
	}

	public String l() { return data.getStringExtra("displayName"); }
	public String q() { return data.getStringExtra("givenName"); }
	public String p() { return data.getStringExtra("familyName"); }
	public String o() { return data.getStringExtra("email"); }
	public String r() { return data.getStringExtra("id"); }
	public String s() { return data.getStringExtra("idToken"); }

	public Uri t() {
		String url = data.getStringExtra("photoUrl");
		return url == null ? null : Uri.parse(url);
	}
}
