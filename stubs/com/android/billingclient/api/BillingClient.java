// Stand-in for the Play Billing BillingClient: echoes product queries; purchases cancel unless a test marks them paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import org.json.JSONObject;

public class BillingClient {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	static boolean paid;
	private final PurchasesUpdatedListener listener;

	/**
	 * The library's BillingClient is abstract and made through newBuilder, while this stub has a
	 * public constructor and ignores the context.
	 */
	public BillingClient(Context context, PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	// Only a test's own call sets this; nothing else may.
	public static void setPaid(boolean paid) { BillingClient.paid = paid; }

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
		List<ProductDetails> list = new ArrayList<>();
		for (QueryProductDetailsParams.Product p : params.products) { list.add(new ProductDetails(p.productId, p.productType)); }
		HANDLER.post(() -> l.onProductDetailsResponse(new BillingResult(0, ""), list));
	}

	/**
	 * Shows no purchase screen and posts the result to the main looper.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (paid) {
			String json = "{\"productId\":" + JSONObject.quote(params.products.get(0).details.productId)
					+ ",\"obfuscatedAccountId\":" + JSONObject.quote(params.accountId)
					+ ",\"purchaseToken\":" + JSONObject.quote(UUID.randomUUID().toString()) + "}";
			List<Purchase> list = Collections.singletonList(new Purchase(json, ""));
			HANDLER.post(() -> listener.onPurchasesUpdated(new BillingResult(0, ""), list));
		} else {
			HANDLER.post(() -> listener.onPurchasesUpdated(new BillingResult(1, "User canceled"), null));
		}
		return new BillingResult(0, "");
	}
}
