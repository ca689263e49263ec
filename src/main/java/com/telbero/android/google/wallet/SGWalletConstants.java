package com.telbero.android.google.wallet;

/**
 * The wallet's request codes, under which the results come back to the activity, and the keys of
 * the result extras.
 */
public interface SGWalletConstants {

    /**
     * The request codes must stay distinct, because the activity tells the wallet results apart by
     * request code.
     */
    int REQUEST_CODE_MASKED_WALLET = 1001;
    int REQUEST_CODE_CHANGE_MASKED_WALLET = 1002;
    int REQUEST_CODE_FULL_WALLET = 1004;

    String EXTRA_MASKED_WALLET = "com.google.android.gms.wallet.EXTRA_MASKED_WALLET";
    String EXTRA_FULL_WALLET = "com.google.android.gms.wallet.EXTRA_FULL_WALLET";
    String EXTRA_ERROR_CODE = "com.google.android.gms.wallet.EXTRA_ERROR_CODE";
}
