// Part of the stand-in for the maker's payment library: the uuid that a verified account
// belongs to, {"uuid"}.
package net.talveren.gamelib.payment.migration;

import net.talveren.gamelib.core.JsonResult;

import org.json.JSONObject;

public class MigrationVerifyResult extends JsonResult {

    public MigrationVerifyResult(JSONObject json) {
        super(json);
    }
}
