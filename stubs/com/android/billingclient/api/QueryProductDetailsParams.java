// Stand-in for the Play Billing QueryProductDetailsParams and its Product.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams {
	List<Product> products = new ArrayList<>();

	public static Builder newBuilder() { return new Builder(); }

	public static class Builder {
		private final QueryProductDetailsParams p = new QueryProductDetailsParams();
		public Builder setProductList(List<Product> products) { p.products = new ArrayList<>(products); return this; }
		/**
		 * No checks here; Play Billing's build throws on an empty list or mixed product types.
		 */
		public QueryProductDetailsParams build() { return p; }
	}

	public static class Product {
		String productId;
		String productType;

		public static Product.Builder newBuilder() { return new Product.Builder(); }

		public static class Builder {
			private final Product p = new Product();
			public Builder setProductId(String productId) { p.productId = productId; return this; }
			public Builder setProductType(String productType) { p.productType = productType; return this; }
			public Product build() { return p; }
		}
	}
}
