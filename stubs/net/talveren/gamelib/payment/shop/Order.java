// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// an order, {"purchase_id", "product_id", "price"}.
package net.talveren.gamelib.payment.shop;

import net.talveren.gamelib.core.JsonResult;

import org.json.JSONException;
import org.json.JSONObject;

public class Order extends JsonResult {

    public Order(String json) throws JSONException {
        super(new JSONObject(json));
        mJson.getString("purchase_id");
        mJson.getString("product_id");
    }

    public String getPurchaseId() {
        return mJson.optString("purchase_id");
    }

    String getProductId() {
        return mJson.optString("product_id");
    }

    double getPrice() {
        return mJson.optDouble("price", 0);
    }
}
