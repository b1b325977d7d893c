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

	public BillingClient(Context context, PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	// Only a test's own call sets this; nothing else may.
	public static void setPaid(boolean paid) { BillingClient.paid = paid; }

	public void f(g_2 params, o0.g_2 l) {
		List<f_2> list = new ArrayList<>();
		for (g_2.b_2 p : params.products) { list.add(new f_2(p.productId, p.productType)); }
		HANDLER.post(() -> l.a(new e_2(0, ""), list));
	}

	public e_2 d(Activity activity, d_2 params) {
		if (paid) {
			String json = "{\"productId\":" + JSONObject.quote(params.products.get(0).details.productId)
					+ ",\"obfuscatedAccountId\":" + JSONObject.quote(params.accountId)
					+ ",\"purchaseToken\":" + JSONObject.quote(UUID.randomUUID().toString()) + "}";
			List<Purchase> list = Collections.singletonList(new Purchase(json, ""));
			HANDLER.post(() -> listener.onPurchasesUpdated(new e_2(0, ""), list));
		} else {
			HANDLER.post(() -> listener.onPurchasesUpdated(new e_2(1, "User canceled"), null));
		}
		return new e_2(0, "");
	}
}
