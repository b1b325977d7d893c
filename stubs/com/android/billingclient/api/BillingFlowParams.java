// Stand-in for the Play Billing BillingFlowParams and its ProductDetailsParams.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams {
	List<ProductDetailsParams> products = new ArrayList<>();
	String accountId = "";

	public static Builder newBuilder() { return new Builder(); }

	public static class Builder {
		private final BillingFlowParams p = new BillingFlowParams();
		public Builder setProductDetailsParamsList(List<ProductDetailsParams> products) { p.products = new ArrayList<>(products); return this; }
		public Builder setObfuscatedAccountId(String obfuscatedAccountId) { p.accountId = obfuscatedAccountId; return this; }
		/**
		 * Unlike Play Billing, build does no checks here, so an empty product list raises no
		 * error.
		 */
		public BillingFlowParams build() { return p; }
	}

	public static class ProductDetailsParams {
		ProductDetails details;
		String offerToken;

		public static ProductDetailsParams.Builder newBuilder() { return new ProductDetailsParams.Builder(); }

		public static class Builder {
			private final ProductDetailsParams p = new ProductDetailsParams();
			public Builder setProductDetails(ProductDetails details) { p.details = details; return this; }
			public Builder setOfferToken(String offerToken) { p.offerToken = offerToken; return this; }
			public ProductDetailsParams build() { return p; }
		}
	}
}
