// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// an answer that the library hands over as JSON text.
package net.talveren.gamelib.core;

import org.json.JSONObject;

public class JsonResult {

    protected final JSONObject mJson;

    public JsonResult(JSONObject json) {
        mJson = json;
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
