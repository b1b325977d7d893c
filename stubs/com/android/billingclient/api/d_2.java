// Stand-in for the Play Billing BillingFlowParams (obfuscated d_2) and its ProductDetailsParams.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
	List<b_2> products = new ArrayList<>();
	String accountId = "";

	public static a_2 a() { return new a_2(); }

	public static class a_2 {
		private final d_2 p = new d_2();
		public a_2 c(List<b_2> products) { p.products = new ArrayList<>(products); return this; }
		public a_2 b(String obfuscatedAccountId) { p.accountId = obfuscatedAccountId; return this; }
		public d_2 a() { return p; }
	}

	public static class b_2 {
		f_2 details;
		String offerToken;

		public static b_2.a_2 a() { return new b_2.a_2(); }

		public static class a_2 {
			private final b_2 p = new b_2();
			public a_2 c(f_2 details) { p.details = details; return this; }
			public a_2 b(String offerToken) { p.offerToken = offerToken; return this; }
			public b_2 a() { return p; }
		}
	}
}
