/*
 * Holds product details parsed from a JSON string and keeps the raw JSON for toString. The
 * constructor throws JSONException when the string is not a JSON object.
 */
package jp.co.ralterel.sp.nimo;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {

    String sku;

    String json;

    String productId;

    String type;

    String price;

    String title;

    String description;

    public SkuDetails(String itemType, String jsonSkuDetails)throws JSONException {
        sku = itemType;
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        // optString is used, so an absent field is stored as an empty string rather than null.
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + json;
    }
}
