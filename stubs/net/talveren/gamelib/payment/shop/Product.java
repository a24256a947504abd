// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// a product of the catalogue, {"product_id", "price"[, "valid_days", "amenity_label"]}; a
// product with valid days is a ticket.
package net.talveren.gamelib.payment.shop;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {

    private final JSONObject mJson;
    private final String mId;

    public Product(JSONObject json) throws JSONException {
        mJson = json;
        mId = json.getString("product_id");
    }

    public String getId() {
        return mId;
    }

    JSONObject getJson() {
        return mJson;
    }

    double getPrice() {
        return mJson.optDouble("price", 0);
    }
}
