/*
 * Holds one line item as strings, either given directly or read from a JSON object.
 */
package com.telbero.android.google.wallet;

import com.telbero.android.lib.ui.HtmlPatterns;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * One line item corresponds to one entry
 * in the incoming json.
 */
public class SGLineItem implements HtmlPatterns {

    /**
     * Prices and quantity stay as text, the form the Wallet LineItem builder in SGWalletUtil
     * takes.
     */
    private String description;
    private String unitPrice;
    private String quantity;
    private String totalPrice;
    private String role;

    /**
     * The parameter order puts totalPrice before quantity, unlike the field order.
     */
    public SGLineItem(String description, String unitPrice, String totalPrice,
                      String quantity, String role) {
        this.description = description;
        this.unitPrice = unitPrice;
        this.totalPrice = totalPrice;
        this.quantity = quantity;
        this.role = role;
    }

    public SGLineItem(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    /**
     * role, description and totalPrice are required: if one is missing, a JSONException is thrown,
     * the fields read before it are kept and the rest stay null, so without description only role
     * is set. unitPrice and quantity are optional and become null when absent. getString turns
     * numbers into text, so 9.5 becomes "9.5".
     */
    private void parseJson(JSONObject jsonObject) {
        String description, quantity, totalPrice, unitPrice, role;

        unitPrice = description = totalPrice = quantity = role = null;

        try {
            role = jsonObject.getString("role");
            description = jsonObject.getString("description");
            totalPrice = jsonObject.getString("totalPrice");
            unitPrice = jsonObject.has("unitPrice") ? jsonObject.getString("unitPrice") : null;
            quantity = jsonObject.has("quantity") ? jsonObject.getString("quantity") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.description = description;
        this.unitPrice = unitPrice;
        this.totalPrice = totalPrice;
        this.quantity = quantity;
        this.role = role;
    }

    public String getDescription() {
        return description;
    }

    public String getItemQuantity() {
        return quantity;
    }

    public String getItemRole() {
        return role;
    }

    public String getItemTotalPrice() {
        return totalPrice;
    }

    public String getItemUnitPrice() {
        return unitPrice;
    }

    @Override
    public String toString() {
        // Labels description as itemName and unitPrice as itemPrice.
        return "itemName : " + description + " itemPrice : " + unitPrice +
                " total price : " + totalPrice +
                " quantity : " + quantity + " role : " + role;
    }
}
