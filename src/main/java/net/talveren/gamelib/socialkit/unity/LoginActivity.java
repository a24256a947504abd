/*
 * Runs one social login for the Unity game. It reads the platform number from the launching intent
 * and calls SocialKit.login with itself as the host activity. The result goes back to Unity as a
 * LoginSuccess or LoginFailed message carrying a JSON string. The activity closes only when the
 * platform is 0 or once onActivityResult has passed a result on to SocialKit.
 */
package net.talveren.gamelib.socialkit.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.talveren.gamelib.socialkit.SocialKit;
import net.talveren.gamelib.socialkit.SocialListener;
import net.talveren.gamelib.socialkit.SocialUserAccount;

public class LoginActivity extends Activity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private static final boolean LOG_ENABLE = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a first creation, so an activity rebuilt from saved state does not
        // start a second login.
        if (savedInstanceState == null) {
            final int platform = getIntent().getIntExtra("platform", 0);
            // 0 is also what getIntExtra returns when the extra is missing. Such an intent closes
            // the activity without sending Unity any message.
            if (platform == 0) {
                finish();
            } else {
                SocialKit.login(this, platform, new SocialListener<SocialUserAccount>() {

                    @Override
                    public void onSuccess(SocialUserAccount result) {
                        String userAccountDesc = UnityMessage.serializeUserAccount(result);
                        UnityMessage.send("LoginSuccess", userAccountDesc);
                    }

                    @Override
                    public void onError(int statusCode, String message) {
                        String errorDesc = UnityMessage.serializeError(statusCode, message);
                        UnityMessage.send("LoginFailed", errorDesc);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to SocialKit whatever its request code, and the activity closes after
        // any result.
        SocialKit.onActivityResult(requestCode, resultCode, data);
        finish();
    }

}
