/*
 * Turns login outcomes into JSON strings and delivers them to one Unity object through
 * UnitySendMessage. There the method name ("LoginSuccess" or "LoginFailed") chooses the handler.
 * An account becomes platform, user_id and access_token keys, and an error becomes code and
 * message keys.
 */
package net.talveren.gamelib.socialkit.unity;

import com.unity3d.player.UnityPlayer;

import net.talveren.gamelib.socialkit.SocialUserAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class delivers message between Android and Unity.
 *
 */
class UnityMessage {

    /**
     * Name of the scene object that receives every message; it must match the object's name in
     * Unity exactly.
     */
    private static final String UNITY_RECEIVER = "GameLibSocialKitReceiver";

    // ReMap for unity
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";

    public static String serializeUserAccount(SocialUserAccount userAccount) {
        JSONObject jsonDesc = new JSONObject();
        try {
            jsonDesc.put(KEY_PLATFORM, userAccount.getPlatform());
            jsonDesc.put(KEY_USER_ID, userAccount.getUserID());
            // With org.json, putting a null value removes the key, so a null token leaves
            // access_token out of the string.
            jsonDesc.put(KEY_ACCESS_TOKEN, userAccount.getAccessToken());
        } catch (JSONException e) {
        }

        // If a put throws, the keys added so far are kept and the string is still returned.
        return jsonDesc.toString();
    }

    public static String serializeError(int statusCode, String message) {
        JSONObject jsonDesc = new JSONObject();
        try {
            // For example, serializeError(401, "denied") returns {"code":401,"message":"denied"}.
            jsonDesc.put(KEY_CODE, statusCode);
            jsonDesc.put(KEY_MESSAGE, message);
        } catch (JSONException e) {
        }

        return jsonDesc.toString();
    }

    public static void send(String method, String message) {
        // UnitySendMessage carries a single string, which is why results are sent as JSON text.
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER, method, message);
    }

}
