// Stand-in for the Google Mobile Ads RequestConfiguration and its builder.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
	List<String> testDeviceIds = new ArrayList<>();
	String maxAdContentRating = "";

	public Builder toBuilder() { return new Builder().setTestDeviceIds(testDeviceIds).setMaxAdContentRating(maxAdContentRating); }

	public static class Builder {
		private final RequestConfiguration c = new RequestConfiguration();
		public Builder setTestDeviceIds(List<String> ids) { c.testDeviceIds = new ArrayList<>(ids); return this; }
		public Builder setMaxAdContentRating(String rating) { c.maxAdContentRating = rating; return this; }
		public RequestConfiguration build() { return c; }
	}
}
