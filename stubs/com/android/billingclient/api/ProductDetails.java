// Stand-in for the Play Billing ProductDetails.
package com.android.billingclient.api;

public class ProductDetails {
	final String productId;
	final String productType;

	public ProductDetails(String productId, String productType) {
		this.productId = productId;
		this.productType = productType;
	}
}
