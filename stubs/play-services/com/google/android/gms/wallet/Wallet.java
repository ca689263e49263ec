package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stands in for Google Play services' Wallet, a payment service, reached through Wallet.API and
 * Wallet.Payments. Like the real service, a request is answered later, on
 * the main thread, in the onActivityResult of the activity the client was built with, under the
 * request's code. The stand-in answers unpaid, as a user who cancels (RESULT_CANCELED), unless a
 * test has called deliverNext or failNext: then the next request gets that answer. Each request is
 * logged under the tag "Wallet" with what it asks for, as the service shows it to the user.
 */
public final class Wallet {

    public static final String EXTRA_MASKED_WALLET = "com.google.android.gms.wallet.EXTRA_MASKED_WALLET";
    public static final String EXTRA_FULL_WALLET = "com.google.android.gms.wallet.EXTRA_FULL_WALLET";
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.wallet.EXTRA_ERROR_CODE";

    /**
     * The result code of a request that failed with an error code.
     */
    public static final int RESULT_ERROR = 1;

    public static final Api<WalletOptions> API = new Api<>();

    public static final Payments Payments = new Payments();

    private static int nextResultCode = Activity.RESULT_CANCELED;
    private static Intent nextData;

    private Wallet() {
    }

    /**
     * Test hook: the next request is answered RESULT_OK with this masked wallet.
     */
    public static synchronized void deliverNext(MaskedWallet maskedWallet) {
        nextResultCode = Activity.RESULT_OK;
        nextData = new Intent().putExtra(EXTRA_MASKED_WALLET, maskedWallet);
    }

    /**
     * Test hook: the next request is answered RESULT_OK with this full wallet.
     */
    public static synchronized void deliverNext(FullWallet fullWallet) {
        nextResultCode = Activity.RESULT_OK;
        nextData = new Intent().putExtra(EXTRA_FULL_WALLET, fullWallet);
    }

    /**
     * Test hook: the next request fails with this error code.
     */
    public static synchronized void failNext(int errorCode) {
        nextResultCode = RESULT_ERROR;
        nextData = new Intent().putExtra(EXTRA_ERROR_CODE, errorCode);
    }

    static void answer(GoogleApiClient client, final int requestCode) {
        final int resultCode;
        final Intent data;
        // The staged answer is taken and reset under one lock, so each deliverNext or failNext
        // call serves exactly one request. Every later request gets RESULT_CANCELED with null
        // data.
        synchronized (Wallet.class) {
            resultCode = nextResultCode;
            data = nextData;
            nextResultCode = Activity.RESULT_CANCELED;
            nextData = null;
        }
        final Activity activity = (Activity) client.getContext();
        // The answer is always posted to the main looper, even from the main thread, so
        // onActivityResult never runs inside the load call itself.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(activity, requestCode, resultCode, data);
            }
        });
    }

    /**
     * Calls the activity's onActivityResult, as the system does when the service's screen closes.
     */
    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class WalletOptions implements Api.ApiOptions.HasOptions {

        final int environment;
        final int theme;

        private WalletOptions(int environment, int theme) {
            this.environment = environment;
            this.theme = theme;
        }

        public static final class Builder {

            private int environment;
            private int theme;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public Builder setTheme(int theme) {
                this.theme = theme;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment, theme);
            }
        }
    }

    public static final class Payments {

        private Payments() {
        }

        public void loadMaskedWallet(GoogleApiClient client, MaskedWalletRequest request, int requestCode) {
            Log.i("Wallet", "masked wallet for " + request.merchantName + ": " + request.estimatedTotalPrice + " "
                    + request.currencyCode);
            answer(client, requestCode);
        }

        public void changeMaskedWallet(GoogleApiClient client, String googleTransactionId, String merchantTransactionId,
                                       int requestCode) {
            Log.i("Wallet", "change of masked wallet " + googleTransactionId);
            answer(client, requestCode);
        }

        public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
            StringBuilder items = new StringBuilder();
            for (LineItem item : request.cart.lineItems) {
                items.append(" [").append(item.description).append(' ').append(item.quantity).append(" x ")
                        .append(item.unitPrice).append(" = ").append(item.totalPrice).append(" role ").append(item.role).append(']');
            }
            Log.i("Wallet", "full wallet for " + request.googleTransactionId + ": " + request.cart.totalPrice + " "
                    + request.cart.currencyCode + items);
            answer(client, requestCode);
        }

        /**
         * The service takes note of the outcome; nothing comes back.
         */
        public void notifyTransactionStatus(GoogleApiClient client, NotifyTransactionStatusRequest request) {
            Log.i("Wallet", "transaction " + request.googleTransactionId + " status " + request.status);
        }
    }
}
