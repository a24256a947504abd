/*
 * Wraps every payment answer for Unity in one JSON envelope and hands it to UnitySendMessage. The
 * callback name becomes the method called on the fixed receiver object. Success and failure differ
 * only in the boolean under the success key, so a reader must check that key before reading data
 * or the error pair.
 */
package net.talveren.gamelib.ggllibraryunity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers the payment bridge's answers to Unity. The message is JSON:
 * {"success": true, "data": {...}} or {"success": false, "error_code": 1, "error_message": "x"}.
 */
class UnityMessageSender {

    /**
     * UnitySendMessage addresses a GameObject by this name. The scene's receiver object must carry
     * exactly this name.
     */
    private static final String UNITY_RECEIVER = "GameLibPaymentReceiver";

    private static final String KEY_SUCCESS = "success";
    private static final String KEY_DATA = "data";
    private static final String KEY_ERROR_CODE = "error_code";
    private static final String KEY_ERROR_MESSAGE = "error_message";

    /** A null data leaves the "data" key out. */
    public static void sendSuccessMessage(String callbackName, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_SUCCESS, true);
            json.put(KEY_DATA, data);
        } catch (JSONException e) {
        }

        // UnitySendMessage takes the receiver object, the method name and one string argument, so
        // the envelope always travels as serialized JSON text.
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER, callbackName, json.toString());
    }

    public static void sendFailureMessage(String callbackName, int errorCode, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_SUCCESS, false);
            json.put(KEY_ERROR_CODE, errorCode);
            // In org.json, putting a null value removes the key, so a null message leaves
            // error_message out.
            json.put(KEY_ERROR_MESSAGE, message);
        } catch (JSONException e) {
        }

        UnityPlayer.UnitySendMessage(UNITY_RECEIVER, callbackName, json.toString());
    }
}
