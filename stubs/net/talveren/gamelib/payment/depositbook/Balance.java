// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// the balance, {"entry": {"balance"}}.
package net.talveren.gamelib.payment.depositbook;

import net.talveren.gamelib.core.JsonResult;

import org.json.JSONObject;

public class Balance extends JsonResult {

    Balance(JSONObject json) {
        super(json);
    }
}
