package com.telbero.android.google.wallet;

import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.NotifyTransactionStatusRequest;
import com.telbero.android.lib.ui.HtmlPatterns;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Builds the maskedWalletRequest, fullWalletRequest and notify requests.
 * The tax, shipping and regular items are added here.
 */
public class SGWalletUtil implements SGWalletConstants, HtmlPatterns{
    /**
     * Holds a BigDecimal of 1.
     */
    private static final BigDecimal MICROS = new BigDecimal(1.0);

    private SGWalletUtil() {
    }

    /**
     * Helper function to build the line items for FullWalletRequest.
     * Items with the role "regular", "shipping" or "tax" are converted;
     * any other role adds a null entry.
     *
     * @param itemList The list of lineItems parsed from the server obtained json.
     * @return List<LineItem>. The list of lineItems.
     */
    private static List<LineItem> buildLineItems(List<SGLineItem> itemList) {
        List<LineItem> result = new ArrayList<>();
        int listSize = itemList.size();

        for (int counter = 0; counter < listSize; counter++) {
            SGLineItem item = itemList.get(counter);
            final String ROLE = item.getItemRole();
            LineItem mLineItem = null;
            // Add the special case for shipping and taxes
            if (ROLE.equals("regular")) {
                mLineItem = LineItem.newBuilder()
                        .setDescription(item.getDescription())
                        .setQuantity(item.getItemQuantity())
                        .setUnitPrice(item.getItemUnitPrice())
                        .setTotalPrice(item.getItemTotalPrice())
                        .build();
            } else if (ROLE.equals("shipping")) {
                // Shipping and tax lines carry only a description and a total, with no quantity or
                // unit price.
                mLineItem = LineItem.newBuilder()
                        .setDescription(item.getDescription())
                        .setRole(2)
                        .setTotalPrice(item.getItemTotalPrice())
                        .build();

            } else if (ROLE.equals("tax")) {
                mLineItem = LineItem.newBuilder()
                        .setDescription(item.getDescription())
                        .setRole(1)
                        .setTotalPrice(item.getItemTotalPrice())
                        .build();
            }
            // Added even when it is still null, so an unknown role leaves a null entry at that
            // position.
            result.add(mLineItem);
        }

        return result;
    }

    /**
     * Creates the full wallet request for the given items.
     *
     * @param itemList      The list of lineItems parsed from the server obtained json.
     * @param googleTransId The transactionId to be passed to Google.
     * @param price         TotalPrice of all the items.
     * @param currencyCode  The currency of the cart.
     * @return FullWalletRequest to be forwarded to google.
     */
    public static FullWalletRequest createFullWalletRequest(List<SGLineItem> itemList,
                                                            String googleTransId,
                                                            String price,
                                                            String currencyCode) {

        List<LineItem> lineItemList = buildLineItems(itemList);
        // The cart total is passed through unchanged and is not checked against the sum of the
        // line items.
        Cart cart = Cart.newBuilder().setCurrencyCode(currencyCode)
                .setTotalPrice(price)
                .setLineItems(lineItemList)
                .build();
        return FullWalletRequest.newBuilder()
                .setGoogleTransactionId(googleTransId)
                .setCart(cart)
                .build();
    }

    /**
     * Function to create a maskedWalletRequest.
     *
     * @param totalPrice       Total price of all the items summed up.
     * @param currencyCode     The currency.
     * @param merchantName     The merchant's name.
     * @return MaskedWalletRequest Returns maskedWalletRequest with relevant parameters set.
     */
    public static MaskedWalletRequest createMaskedWalletRequest(String totalPrice,
                                                                String currencyCode,
                                                                String merchantName) {
        return MaskedWalletRequest.newBuilder()
                .setMerchantName(merchantName)
                .setCurrencyCode(currencyCode)
                .setShippingAddressRequired(true)
                .setEstimatedTotalPrice(totalPrice)
                .build();
    }

    public static NotifyTransactionStatusRequest createNotifyTransactionStatusRequest
            (String googleTransId, int status) {
        // The status value is passed through unchanged, with no check on its range.
        return NotifyTransactionStatusRequest.newBuilder()
                .setGoogleTransactionId(googleTransId)
                .setStatus(status)
                .build();
    }

    /**
     * Helper function to parse received line items json.
     *
     * @param json A JSON array of line items.
     * @return A list of parsed line items.
     */
    public static List<SGLineItem> getItemList(String json) {

        // A null, empty or whitespace-only string yields an empty list rather than an exception.
        List<SGLineItem> itemList = new ArrayList<>();
        if (json == null || json.trim().length() <= 0)
            return itemList;

        try {
            //convert String to JSONArray instance
            JSONArray mArray = new JSONArray(json);

            // Parse through the json. Each entry is a item.
            for (int entryCounter = 0, size = mArray.length(); entryCounter < size; entryCounter++) {
                //convert to JSONObject for easy access of properties
                JSONObject lineItem = mArray.getJSONObject(entryCounter);
                SGLineItem mLineItem = new SGLineItem(lineItem);
                itemList.add(mLineItem);
            }
        } catch (JSONException e) {
            // On malformed JSON, the items parsed before the failure are still returned, so the
            // list may be partial.
            e.printStackTrace();
        }
        return itemList;
    }
}
