// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// what a refund would pay back, {"entry": {"refund_balance"}}.
package net.talveren.gamelib.payment.depositbook;

import net.talveren.gamelib.core.JsonResult;

import org.json.JSONObject;

public class RefundBalance extends JsonResult {

    RefundBalance(JSONObject json) {
        super(json);
    }
}
