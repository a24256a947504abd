/*
 * Signs a player in with Facebook and turns the SDK's answer into a SocialUserAccount or an error
 * for SocialKit. The constructor sets the app id from the provider config before initializing the
 * SDK. It then registers one callback that lasts as long as the provider. login only stores the
 * listener and opens the SDK's login screen. The answer comes later, when the hosting activity
 * passes its result to onActivityResult; without that forwarding no listener is ever called.
 */
package net.talveren.gamelib.socialkit.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

import net.talveren.gamelib.socialkit.SocialListener;
import net.talveren.gamelib.socialkit.SocialUserAccount;

public class FacebookProvider extends SocialProvider {
    private static final String TAG = FacebookProvider.class.getSimpleName();
	private static final String APP_ID_KEY = "facebook_app_id";

    private CallbackManager mCallbackManager;
    /**
     * Null until the first login; while it is null, every outcome of the shared callback is
     * dropped.
     */
    private SocialListener<SocialUserAccount> mLoginListener = null;

    public FacebookProvider(Context context)
	{
        // The SDK is initialized with the configured app id before its login manager is used.
        FacebookSdk.setApplicationId(getConfig(context, APP_ID_KEY));
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult)
			{
                AccessToken token = loginResult.getAccessToken();
                // The account carries the platform constant, the token's user id and the raw token
                // string.
                SocialUserAccount userAccount = new SocialUserAccount(SOCIAL_PLATFORM_FACEBOOK, token.getUserId(), token.getToken());
                if (mLoginListener != null) {
                    mLoginListener.onSuccess(userAccount);
                }
            }

            @Override
            public void onCancel()
			{
                if (mLoginListener != null) {
                    // Cancel and error share one code and differ only in their message suffix: a
                    // space before Cancelled, but none before the SDK's message.
                    mLoginListener.onError(ERROR_CODE_LOGIN_FAILED, ERROR_MESSAGE_LOGIN_FAILED + ": Cancelled");
                }
            }

            @Override
            public void onError(FacebookException e)
			{
                if (mLoginListener != null) {
                    mLoginListener.onError(ERROR_CODE_LOGIN_FAILED, ERROR_MESSAGE_LOGIN_FAILED + ":" + e.getMessage());
                }
            }
        });
    }

	@Override
    public void login(Activity activity, SocialListener<SocialUserAccount> listener)
	{
        // Only the latest listener is kept, as with Google and LINE.
        mLoginListener = listener;
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

	@Override
    public void logout()
	{
        LoginManager.getInstance().logOut();
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // The callback manager keeps only the Facebook login's own request code.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
