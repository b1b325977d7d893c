// Stand-in for the Play Billing ProductDetails (obfuscated f_2).
package com.android.billingclient.api;

public class f_2 {
	final String productId;
	final String productType;

	public f_2(String productId, String productType) {
		this.productId = productId;
		this.productType = productType;
	}
}
