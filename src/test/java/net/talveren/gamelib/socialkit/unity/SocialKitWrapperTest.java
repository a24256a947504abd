/*
 * Runs each social login end to end. SocialKitWrapper.login starts LoginActivity from the game,
 * LoginActivity starts the platform's sign-in screen, and the test answers that screen with a
 * result Intent shaped the way the platform SDK reads it. The outcome reaches Unity as
 * LoginSuccess with platform, user_id and access_token, or as LoginFailed with code 1100 and a
 * message. Platforms are numbered 1 Facebook, 2 Twitter, 3 Google and 4 LINE; a platform whose
 * config key is missing stays unregistered.
 */
package net.talveren.gamelib.socialkit.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.FacebookLoginResults;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.unity3d.player.UnityMessages;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.talveren.gamelib.socialkit.SocialKit;
import net.torbetec.noraneco.NoranecoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SocialKitWrapperTest {

    private static final String RECEIVER = "GameLibSocialKitReceiver";

    private NoranecoActivity game;
    private LoginActivity login;

    @Before
    public void launchGame() throws Exception {
        // SocialKit's providers and config are static and would outlive a test.
        Field providers = SocialKit.class.getDeclaredField("mProviders");
        providers.setAccessible(true);
        providers.set(null, new SparseArray<>());
        Field config = Class.forName("net.talveren.gamelib.socialkit.provider.SocialProvider").getDeclaredField("mConfig");
        config.setAccessible(true);
        ((Map<?, ?>) config.get(null)).clear();
        // The executor gets a job runner that does nothing, so the Facebook SDK's background work
        // never runs in a test.
        FacebookSdk.setExecutor(job -> { });
        game = Robolectric.buildActivity(NoranecoActivity.class).setup().get();
    }

    private static HashMap<String, String> config() {
        HashMap<String, String> config = new HashMap<>();
        config.put("facebook_app_id", "4711");
        config.put("google_client_id", "noraneco.apps.example");
        config.put("line_channel_id", "1650001");
        return config;
    }

    /** Unity's login call: answers the sign-in screen that LoginActivity started, or null. */
    private ShadowActivity.IntentForResult login(int platform) {
        SocialKitWrapper.login(platform);
        // The wrapper starts LoginActivity for a result from the game. Robolectric does not launch
        // started activities itself, so the test builds LoginActivity by hand from that Intent.
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        // Null when LoginActivity started no screen, as for an unregistered platform.
        return shadowOf(login).getNextStartedActivityForResult();
    }

    private void answer(ShadowActivity.IntentForResult screen, int resultCode, Intent data) {
        // Results go to LoginActivity, which started the sign-in screen, not to the game.
        shadowOf(login).receiveResult(screen.intent, resultCode, data);
    }

    private static JSONObject sent(String method) throws Exception {
        return UnityMessages.last(RECEIVER, method);
    }

    private static void assertSuccess(int platform, String userId, String accessToken) throws Exception {
        JSONObject success = sent("LoginSuccess");
        assertEquals(platform, success.getInt("platform"));
        assertEquals(userId, success.getString("user_id"));
        assertEquals(accessToken, success.getString("access_token"));
    }

    private static void assertFailed(String message) throws Exception {
        JSONObject failed = sent("LoginFailed");
        // Every platform's failure carries 1100, so only the message tells them apart.
        assertEquals(1100, failed.getInt("code"));
        assertEquals(message, failed.getString("message"));
    }

    @Test
    public void facebookLogsInFailsAndLogsOut() throws Exception {
        SocialKitWrapper.init(config(), new int[] {1});
        ShadowActivity.IntentForResult screen = login(1);
        // The answer reaches FacebookProvider's callback manager through LoginActivity; the
        // token's app id is the 4711 set in config.
        answer(screen, Activity.RESULT_OK, FacebookLoginResults.token(screen.intent, "10001", "EAAtoken"));
        assertSuccess(1, "10001", "EAAtoken");
        assertEquals("4711", AccessToken.getCurrentAccessToken().getApplicationId());

        screen = login(1);
        // An SDK error keeps the provider's format: "Login Failed", a colon, then the SDK's
        // message, here "error: denied"; a cancel puts a space before Cancelled.
        answer(screen, Activity.RESULT_OK, FacebookLoginResults.error(screen.intent, "denied"));
        assertFailed("Login Failed:error: denied");
        screen = login(1);
        answer(screen, Activity.RESULT_CANCELED, null);
        assertFailed("Login Failed: Cancelled");

        SocialKitWrapper.logout(1);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void twitterLogsInFailsAndLogsOut() throws Exception {
        SocialKitWrapper.init(config(), new int[] {2});
        ShadowActivity.IntentForResult screen = login(2);
        // The test expects Twitter's screen under request code 140, answered with user id, token
        // and secret as extras.
        assertEquals(140, screen.requestCode);
        answer(screen, Activity.RESULT_OK, new Intent().putExtra(TwitterAuthClient.EXTRA_USER_ID, 12345L)
                .putExtra(TwitterAuthClient.EXTRA_TOKEN, "t1").putExtra(TwitterAuthClient.EXTRA_SECRET, "s1"));
        // The access token sent to Unity is the token and the secret joined by a comma.
        assertSuccess(2, "12345", "t1,s1");
        assertNotNull(TwitterCore.getInstance().getSessionManager().getActiveSession());

        screen = login(2);
        // A cancel with an error extra fails with that text right after the colon.
        answer(screen, Activity.RESULT_CANCELED, new Intent().putExtra(TwitterAuthClient.EXTRA_ERROR, "rate limited"));
        assertFailed("Login Failed:rate limited");

        SocialKitWrapper.logout(2);
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
    }

    @Test
    public void googleLogsInFailsAndLogsOut() throws Exception {
        SocialKitWrapper.init(config(), new int[] {3});
        ShadowActivity.IntentForResult screen = login(3);
        assertEquals(9001, screen.requestCode);
        // The account is made from JSON whose id and tokenId reach Unity as user_id and
        // access_token; its expirationTime lies an hour ahead.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-77").put("tokenId", "id-token-77")
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "g-77").put("grantedScopes", new org.json.JSONArray().put("openid")).toString());
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertSuccess(3, "g-77", "id-token-77");

        screen = login(3);
        // A cancelled sign-in carries a Status, and the failure message is that Status's text
        // after the colon.
        answer(screen, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertFailed("Login Failed:Status{statusCode=unknown status code: 12501, resolution=null}");

        SocialKitWrapper.logout(3);
    }

    @Test
    public void lineLogsInIsCancelledFailsAndLogsOut() throws Exception {
        SocialKitWrapper.init(config(), new int[] {4});
        ShadowActivity.IntentForResult screen = login(4);
        assertEquals(8001, screen.requestCode);
        // The answer carries channel id, user id and access token as extras, the channel id equal
        // to line_channel_id in config.
        answer(screen, Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_CHANNEL_ID, "1650001")
                .putExtra(LineLoginApi.EXTRA_USER_ID, "U4f00").putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token"));
        assertSuccess(4, "U4f00", "line-token");

        screen = login(4);
        // A cancel gives the same message as Facebook's cancel, while an OK result with an error
        // extra fails with that text.
        answer(screen, Activity.RESULT_CANCELED, null);
        assertFailed("Login Failed: Cancelled");
        screen = login(4);
        answer(screen, Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_ERROR, "server error"));
        assertFailed("Login Failed:server error");

        // The logout runs in an AsyncTask, here on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SocialKitWrapper.logout(4);
        // Once logged out, endSession for the configured channel reports false.
        assertFalse(LineLoginApi.endSession("1650001"));
    }

    @Test
    public void platformWithoutItsConfigStaysUnregistered() throws Exception {
        HashMap<String, String> config = config();
        // Without google_client_id, Google's login starts no screen and sends no LoginFailed,
        // while Twitter, listed after it, still registers.
        config.remove("google_client_id");
        SocialKitWrapper.init(config, new int[] {3, 2});

        assertNull(login(3));
        assertNull(sent("LoginFailed"));
        assertEquals(140, login(2).requestCode);
    }
}
