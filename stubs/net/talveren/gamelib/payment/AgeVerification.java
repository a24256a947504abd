// Part of the stand-in for the maker's payment library: the player's registered age,
// {"entry": {"is_minor", "birthday"}}.
package net.talveren.gamelib.payment;

import net.talveren.gamelib.core.JsonResult;

import org.json.JSONObject;

public class AgeVerification extends JsonResult {

    public AgeVerification(JSONObject json) {
        super(json);
    }
}
