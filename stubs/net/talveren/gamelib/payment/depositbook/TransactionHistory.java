// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// the credits, newest first, {"entry": {"history": [{"purchase_id", "product_id", "amount", "date"}]}}.
package net.talveren.gamelib.payment.depositbook;

import net.talveren.gamelib.core.JsonResult;

import org.json.JSONObject;

public class TransactionHistory extends JsonResult {

    TransactionHistory(JSONObject json) {
        super(json);
    }
}
