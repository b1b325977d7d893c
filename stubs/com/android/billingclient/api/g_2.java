// Stand-in for the Play Billing QueryProductDetailsParams (obfuscated g_2) and its Product.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class g_2 {
	List<b_2> products = new ArrayList<>();

	public static a_2 a() { return new a_2(); }

	public static class a_2 {
		private final g_2 p = new g_2();
		public a_2 b(List<b_2> products) { p.products = new ArrayList<>(products); return this; }
		public g_2 a() { return p; }
	}

	public static class b_2 {
		String productId;
		String productType;

		public static b_2.a_2 a() { return new b_2.a_2(); }

		public static class a_2 {
			private final b_2 p = new b_2();
			public a_2 b(String productId) { p.productId = productId; return this; }
			public a_2 c(String productType) { p.productType = productType; return this; }
			public b_2 a() { return p; }
		}
	}
}
