// Stand-in for the Unity engine's UnityPlayer (not rebuilt here): only the members this project
// calls. UnitySendMessage logs what Unity's scripts would receive, under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "Unity";

    /** The game's activity; set by UnityPlayerActivity when it is created. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + " " + message);
    }
}
