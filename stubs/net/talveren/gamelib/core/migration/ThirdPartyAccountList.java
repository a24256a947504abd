// Part of the stand-in for the maker's payment library: the third-party accounts linked to the
// player, {"accounts": [{"platform_type", "account_id"}]}.
package net.talveren.gamelib.core.migration;

import net.talveren.gamelib.core.JsonResult;

import org.json.JSONObject;

public class ThirdPartyAccountList extends JsonResult {

    public ThirdPartyAccountList(JSONObject json) {
        super(json);
    }
}
