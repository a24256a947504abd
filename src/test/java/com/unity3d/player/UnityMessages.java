/*
 * Reads each entry logged under UnityPlayer.TAG as receiver, a dot, method, a space and then the
 * JSON. last scans every entry and keeps the final match, so a callback sent twice yields only its
 * latest payload. count counts all entries, whatever their receiver.
 */
package com.unity3d.player;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/** Reads what UnitySendMessage delivered, from the stand-in's log. */
public final class UnityMessages {

    private UnityMessages() {
    }

    /** The JSON of the last message to receiver.method, or null when none came. */
    public static JSONObject last(String receiver, String method) throws JSONException {
        String prefix = receiver + "." + method + " ";
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) {
                found = item.msg.substring(prefix.length());
            }
        }
        return found == null ? null : new JSONObject(found);
    }

    public static int count() {
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).size();
    }
}
