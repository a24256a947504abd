/*
 * Static entry points for Unity scripts. init hands Unity's current activity to SocialKit, copies
 * each config pair into SocialKit and registers each platform number. login opens LoginActivity
 * with the platform as an extra, and logout passes the platform straight to SocialKit.
 */
package net.talveren.gamelib.socialkit.unity;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import net.talveren.gamelib.socialkit.SocialKit;

public class SocialKitWrapper {
    private static final String TAG = SocialKitWrapper.class.getSimpleName();
    private static final boolean LOG_ENABLE = false;

    public static void init(HashMap<String, String> config, int[] platforms) {
        Activity activity = UnityPlayer.currentActivity;
        SocialKit.initialize(activity);

        for (Map.Entry<String, String> kv : config.entrySet()) {
            SocialKit.setConfig(kv.getKey(), kv.getValue());
        }

        // An empty array registers no platform.
        for (int i = 0; i < platforms.length; i++) {
            SocialKit.addPlatform(platforms[i]);
        }
    }


    public static void login(int platform) {
        // Login runs in a dedicated activity so that it receives onActivityResult.
        Activity activity = UnityPlayer.currentActivity;

        Intent intent = new Intent(activity, LoginActivity.class);
        // The key must match the one LoginActivity reads. A platform of 0 makes that activity
        // close without logging in.
        intent.putExtra("platform", platform);
        activity.startActivity(intent);
    }

    public static void logout(int platform) {
        SocialKit.logout(platform);
    }

}
