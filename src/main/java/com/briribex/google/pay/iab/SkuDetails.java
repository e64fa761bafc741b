/*
 * Parses one product-details JSON string into its product id, type, price, title and description,
 * and keeps the raw JSON for toString and the caller-given item type.
 */
package com.briribex.google.pay.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String productId;
    String type;
    String price;
    String title;
    String description;
    String originalJson;
    String itemType;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        originalJson = jsonSkuDetails;
        // Malformed JSON makes the constructor throw JSONException; optString turns a missing key
        // into an empty string rather than null.
        JSONObject o = new JSONObject(originalJson);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() { return productId; }
    public String getType() { return type; }
    public String getPrice() { return price; }
    public String getTitle() { return title; }
    @Override
    public String toString() { return "SkuDetails:" + originalJson; }
}
