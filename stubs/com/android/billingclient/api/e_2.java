// Stand-in for the Play Billing BillingResult (obfuscated e_2).
package com.android.billingclient.api;

public class e_2 {
	final int code;
	final String message;

	public e_2(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int b() { return code; }
}
