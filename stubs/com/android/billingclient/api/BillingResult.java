// Stand-in for the Play Billing BillingResult.
package com.android.billingclient.api;

public class BillingResult {
	final int code;
	final String message;

	public BillingResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getResponseCode() { return code; }
}
