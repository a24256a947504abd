/*
 * Twitter login provider. The constructor initializes the Twitter SDK and creates an auth client.
 * login runs authorization with a callback that turns the session into a SocialUserAccount or
 * reports the exception message. The callback fires only after SocialKit.onActivityResult passes
 * the matching result on to the auth client. logout clears the SDK's active session.
 */
package net.talveren.gamelib.socialkit.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import net.talveren.gamelib.socialkit.SocialListener;
import net.talveren.gamelib.socialkit.SocialUserAccount;

public class TwitterProvider extends SocialProvider {
    private static final String TAG = TwitterProvider.class.getSimpleName();

    private TwitterAuthClient mTwitterAuthClient;

    public TwitterProvider(Context context)
	{
        // The SDK is initialized before the auth client is built, which relies on that setup.
        Twitter.initialize(context);
        mTwitterAuthClient = new TwitterAuthClient();
    }

	@Override
	public void login(Activity activity, SocialListener<SocialUserAccount> listener)
	{
        // Unlike the other providers, each login keeps its own listener.
        mTwitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult)
			{
                TwitterSession twitterSession = twitterSessionResult.data;
				// The numeric user id becomes its decimal string, for example 12345 becomes
				// "12345".
				String userId = Long.toString(twitterSession.getUserId());
                TwitterAuthToken auth = twitterSession.getAuthToken();
				// Token and secret are joined by a comma, for example "abc" and "xyz" become
				// "abc,xyz", so a receiver splits at the comma to recover both.
				String accessToken = auth.token + "," + auth.secret;
				SocialUserAccount userAccount = new SocialUserAccount(SOCIAL_PLATFORM_TWITTER, userId, accessToken);
                if (listener != null) listener.onSuccess( userAccount );
            }

            @Override
            public void failure(TwitterException e)
			{
				if (listener != null) listener.onError(ERROR_CODE_LOGIN_FAILED, ERROR_MESSAGE_LOGIN_FAILED + ":" + e.getMessage());
            }
        });
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // request code used by the Twitter auth client
        if (requestCode == 140) {
            // Passing the result on lets the auth client finish and call success or failure in the
            // callback given to authorize.
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

	@Override
    public void logout()
	{
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }
}
