// Stand-in for the Play Billing ProductDetailsResponseListener (obfuscated o0.g_2).
package o0;

import java.util.List;

public interface g_2 {
	void a(com.android.billingclient.api.e_2 result, List<com.android.billingclient.api.f_2> list);
}
