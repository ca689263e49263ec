package com.telbero.android.lib.controller.listener;

import com.google.android.gms.wallet.Address;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Commands the web layer sends to the native app, such as navigation, loading state, messages and
 * wallet checkout.
 */
public interface NativeCommandListener {

	void onNavigate(String url);
	void setLoading(boolean loading);
	void requestWalletCheckout(String cartId, Address billingAddress, Address shippingAddress, String[] allowedCountries, String totalPrice);
	void showMessage(String message, String duration, int delay, int messageType);
	void setRefreshing(boolean refreshing);
	void updateLocation(boolean enable, double latitude, double longtitude, float radius);
	void setActivity(SGActivityAbstract activity);

}
