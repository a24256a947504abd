// Part of the stand-in for the maker's payment library: the player's registered X user id,
// {"x_user_id", "x_app_id"}.
package net.talveren.gamelib.payment;

import net.talveren.gamelib.core.JsonResult;

import org.json.JSONObject;

public class Xuid extends JsonResult {

    public Xuid(JSONObject json) {
        super(json);
    }
}
