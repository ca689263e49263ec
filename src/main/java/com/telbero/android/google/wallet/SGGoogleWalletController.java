/*
 * Drives a Google Wallet checkout through one shared instance that callers obtain with
 * getInstance, which records the activity. makeMaskedWalletRequest loads a masked wallet, and
 * sendGoogleWalletUpdateRequestToServer forwards a MaskedWallet's details to the server.
 * makeFullWalletRequestToGoogle loads the full wallet, and sendFullWalletResponseToServer posts
 * its card data; both posts go through the registry's request controller.
 * notifyGoogleOnTransaction reports the outcome to Google, while errors and cancellations go to
 * the web views as a googleWalletError event. All Google calls share one GoogleApiClient, built on
 * first use with the activity recorded at that time.
 */
package com.telbero.android.google.wallet;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.NotifyTransactionStatusRequest;
import com.google.android.gms.wallet.Wallet;
import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.controller.listener.NativeCommandListener;
import com.telbero.android.lib.model.Route;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Helper class to handle all communications with google wallet.
 * The class handles the following operations.
 *
 * 1) Instantiate Google api client. This is necessary to effect any communication with Google.
 * 2) Make a MaskedWalletRequest to google.
 * 3) Make a FullWalletRequest to google.
 * 4) Return results to server.
 *
 */
public class SGGoogleWalletController implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SGWalletConstants, HtmlPatterns{

    protected String TAG = getClass().getSimpleName();
    private MaskedWalletRequest mMaskedWalletRequest;
    protected GoogleApiClient mGoogleApiClient;
    private static SGGoogleWalletController sSgGoogleWalletController;

    /**
     * Overwritten by every getInstance call. It is handed to the request controller before each
     * server post, but it serves as the GoogleApiClient context only when the client is first
     * built.
     */
    private static SGActivityAbstract sLastActivity;
    /**
     * Set by makeFullWalletRequestToGoogle to the id of the latest full wallet request.
     */
    String mGoogleTransactionId;

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private SGGoogleWalletController() {

    }

    /**
     * Dispatches error event to the app.
     *
     * @param occurence Where did this error happen (example, maskedWallet or fullWallet request)
     * @param error     The error itself.
     */
    private void dispatchGoogleWalletEvent(String occurence, String error) {

        // The payload is a one-element array holding an object with error, occurence and an empty
        // errorDescription. When error is null, JSONObject.put removes the key, so the object then
        // has no error entry.
        JSONObject json = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            json.put("error", error);
            json.put("occurence", occurence);
            json.put("errorDescription", "");
            jArray.put(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //create a event route
        Route route = new Route("googleWalletError", jArray);
        //send back result on route
        ControllerRegistry.getWebViewEventRegistry().dispatchEvent(route);

    }

    /**
     * Singleton class instantiation.
     *
     * @param sgActivityAbstract The activity used for later requests.
     * @return The shared controller instance.
     */
    public static synchronized SGGoogleWalletController getInstance(SGActivityAbstract sgActivityAbstract) {
        // The activity is recorded before the null check, so repeat calls also replace it.
        sLastActivity = sgActivityAbstract;
        if (sSgGoogleWalletController == null) {
            sSgGoogleWalletController = new SGGoogleWalletController();
        }
        return sSgGoogleWalletController;
    }

    /**
     * Requests a change of the masked wallet.
     *
     * @param googleTransactionId The Google transaction id of the masked wallet.
     */
    public void changeMaskedWallet(String googleTransactionId) {

        Log.i(TAG, "ChangeMaskedWallet with transactionId " + googleTransactionId);
        setUpApiClient();
        // The activity result for this change carries REQUEST_CODE_CHANGE_MASKED_WALLET.
        Wallet.Payments.changeMaskedWallet(mGoogleApiClient, googleTransactionId, "", REQUEST_CODE_CHANGE_MASKED_WALLET);
    }

    /**
     * Maps a Wallet error code to the error name the web views receive, for example 404 to
     * GoogleWalletErrorInvalidParameters and 413 to GoogleWalletErrorUnknown. A code with no case,
     * such as 400, leaves errorString null, which is still logged and dispatched.
     */
    public void checkErrorCode(String occurence, int errorCode) {
        String errorString = null;

        switch (errorCode) {
            case 411:
                errorString = "GoogleWalletErrorAuthenticationFailure";
                break;
            case 409:
                errorString = "GoogleWalletErrorBuyerAccountError";
                break;
            case 404:
                errorString = "GoogleWalletErrorInvalidParameters";
                break;
            case 410:
                errorString = "GoogleWalletErrorInvalidTransaction";
                break;
            case 405:
                errorString = "GoogleWalletErrorMerchantAccountError";
                break;
            case 402:
                errorString = "GoogleWalletErrorServiceUnavailable";
                break;
            case 406:
                errorString = "GoogleWalletErrorSpendingLimitExceeded";
                break;
            case 413:
                errorString = "GoogleWalletErrorUnknown";
                break;
            case 412:
                errorString = "GoogleWalletErrorUnsupportedAPIVersion";
                break;
            default:
            {
                errorString = null;
            }
        }

        Log.e(TAG, "Google Wallet error " + errorCode + ": " + errorString);
        dispatchGoogleWalletEvent(occurence, errorString);
    }

    /**
     * The client is set up and the transaction id stored before the request is built. SGWalletUtil
     * turns each SGLineItem into a Wallet LineItem according to its role, and the result is loaded
     * with REQUEST_CODE_FULL_WALLET.
     */
    public void makeFullWalletRequestToGoogle(List<SGLineItem> itemList, String googleTransactionId,
                                              String totalPrice, String currencyCode) {

        setUpApiClient();
        this.mGoogleTransactionId = googleTransactionId;
        FullWalletRequest fullWalletRequest = SGWalletUtil.createFullWalletRequest(itemList,
                googleTransactionId, totalPrice, currencyCode);
        Wallet.Payments.loadFullWallet(mGoogleApiClient, fullWalletRequest, REQUEST_CODE_FULL_WALLET);
    }

    public void makeMaskedWalletRequest(String totalPrice, String currencyCode, String merchantName) {

        // The client is built lazily on the first request, using sLastActivity as its context.
        setUpApiClient();
        Log.i(TAG, "TotalPrice : " + totalPrice + " currencyCode : " + currencyCode);
        mMaskedWalletRequest = SGWalletUtil.createMaskedWalletRequest(totalPrice, currencyCode, merchantName);
        Wallet.Payments.loadMaskedWallet(mGoogleApiClient, mMaskedWalletRequest, REQUEST_CODE_MASKED_WALLET);
    }

    /**
     * Sends the status 1 (success) for a successful transaction, else 6 (the error "other").
     */
    public void notifyGoogleOnTransaction(boolean success, String googleTransactionId) {
        // Building the request needs no client, so it can come before setUpApiClient.
        NotifyTransactionStatusRequest request = SGWalletUtil.createNotifyTransactionStatusRequest(googleTransactionId,
                success ? 1 : 6);
        setUpApiClient();
        Wallet.Payments.notifyTransactionStatus(mGoogleApiClient, request);
    }

    /**
     * The connection callbacks only log and change no state, so a failed or suspended connection
     * leaves mGoogleApiClient set and reaches neither the web views nor the caller.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.e(TAG, "Connected google api client");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(TAG, "Connection failed");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e(TAG, "Connection failed");
    }

    /**
     * Passes the proxy card's number, CVN, expiry month and expiry year after giving the request
     * controller sLastActivity. ControllerRegistry must already be initialized, or
     * getRequestController returns null.
     */
    public void sendFullWalletResponseToServer(FullWallet fullWallet) {

        Log.i(TAG, "GoogleWalletController.. Sending fullWalletResponse to server.");
        // The registry's request controller is used through the NativeCommandListener interface.
        final NativeCommandListener appController = ControllerRegistry.getRequestController();
        appController.setActivity(sLastActivity);
        appController.postGoogleWalletFullWalletResponse(fullWallet.getProxyCard().getPan(), fullWallet.getProxyCard().getCvn(),
                fullWallet.getProxyCard().getExpirationMonth(), fullWallet.getProxyCard().getExpirationYear());

    }

    /**
     * A cancellation is reported as an error event with the fixed name
     * GoogleWalletErrorBuyerCancelled.
     */
    public void sendGoogleWalletCancel(String occurence) {
        Log.w(TAG, "GoogleWallet cancelled.");
        dispatchGoogleWalletEvent(occurence, "GoogleWalletErrorBuyerCancelled");
    }

    /**
     * Forwards the masked wallet's email, shipping and billing addresses, payment descriptions and
     * Google transaction id, after pointing the request controller at sLastActivity.
     */
    public void sendGoogleWalletUpdateRequestToServer(MaskedWallet maskedWallet) {
        Log.i(TAG, "GoogleWalletController.. Making googleWalletUpdate to server...");
        final NativeCommandListener appController = ControllerRegistry.getRequestController();
        appController.setActivity(sLastActivity);
        appController.postGoogleWalletUpdate(maskedWallet.getEmail(), maskedWallet.getShippingAddress(),
                maskedWallet.getBillingAddress(), maskedWallet.getPaymentDescriptions(),
                maskedWallet.getGoogleTransactionId());
    }


    /**
     * Builds and connects the client only while mGoogleApiClient is null; later calls reuse it, so
     * it keeps the context of the activity recorded at first use even after getInstance records
     * another one. connect() starts the connection and returns without waiting for it.
     */
    public void setUpApiClient() {

        if (mGoogleApiClient == null) {

            Log.e(TAG, "google api is null");
            mGoogleApiClient = new GoogleApiClient.Builder(sLastActivity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Wallet.API, new Wallet.WalletOptions.Builder().setEnvironment(1)
                            .setTheme(1).build()).build();
            mGoogleApiClient.connect();
        }
    }


}
