// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// the credits, {"entry": {"balances": [{"purchase_id", "amount", "expire_date"}], "total_count"}}.
package net.talveren.gamelib.payment.depositbook;

import net.talveren.gamelib.core.JsonResult;

import org.json.JSONObject;

public class BalanceList extends JsonResult {

    BalanceList(JSONObject json) {
        super(json);
    }
}
