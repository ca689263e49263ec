package com.telbero.android.lib.controller.listener;

import com.google.android.gms.wallet.Address;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Commands the native app sends to the backend: the app start, location and its service status,
 * and the wallet's results; and the buffering of commands.
 */
public interface NativeCommandListener {

	void sendAppStart(String appVersion);
	void postLocationServiceStatus(boolean enabled);
	void postGoogleWalletUpdate(String email, Address shippingAddress, Address billingAddress, String[] paymentDescriptions, String googleTransactionId);
	void postGoogleWalletFullWalletResponse(String pan, String cvn, int expirationMonth, int expirationYear);
	void setBuffering(boolean buffering);
	void postLocation(boolean hasLocation, double longitude, double latitude, float accuracy);
	void setActivity(SGActivityAbstract activity);

}
