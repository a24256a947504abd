// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// the catalogue, {"entry": {"products": [...]}}.
package net.talveren.gamelib.payment.shop;

import net.talveren.gamelib.core.JsonResult;

import org.json.JSONObject;

public class ProductList extends JsonResult {

    ProductList(JSONObject json) {
        super(json);
    }
}
