// Stand-in for the Google Mobile Ads RequestConfiguration and its builder.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
	List<String> testDeviceIds = new ArrayList<>();
	String maxAdContentRating = "";

	public Builder e() { return new Builder().e(testDeviceIds).b(maxAdContentRating); }

	public static class Builder {
		private final RequestConfiguration c = new RequestConfiguration();
		public Builder e(List<String> ids) { c.testDeviceIds = new ArrayList<>(ids); return this; }
		public Builder b(String rating) { c.maxAdContentRating = rating; return this; }
		public RequestConfiguration a() { return c; }
	}
}
