// Part of the stand-in for the maker's payment library: a verified migration code and the uuid
// it moves the player to, {"uuid", "migration_code"}.
package net.talveren.gamelib.payment.migration;

import net.talveren.gamelib.core.JsonResult;

import org.json.JSONException;
import org.json.JSONObject;

public class MigrationCodeVerifyResult extends JsonResult {

    public MigrationCodeVerifyResult(String json) throws JSONException {
        super(new JSONObject(json));
        getUuid();
        getMigrationCode();
    }

    public String getUuid() throws JSONException {
        return mJson.getString("uuid");
    }

    public String getMigrationCode() throws JSONException {
        return mJson.getString("migration_code");
    }
}
