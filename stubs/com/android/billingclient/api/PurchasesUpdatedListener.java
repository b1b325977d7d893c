// Stand-in for the Play Billing PurchasesUpdatedListener.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(e_2 result, List<Purchase> purchases);
}
