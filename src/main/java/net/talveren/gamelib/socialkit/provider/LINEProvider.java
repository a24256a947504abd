/*
 * LINE login provider. The channel id is read once and used both to build the API client, which
 * handles logout, and to build the login intent. login saves the listener and starts the LINE
 * login activity. onActivityResult turns the returned result into success, cancel or error
 * callbacks on that listener.
 */
package net.talveren.gamelib.socialkit.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import net.talveren.gamelib.socialkit.SocialListener;
import net.talveren.gamelib.socialkit.SocialUserAccount;

public class LINEProvider extends SocialProvider {
    private static final String TAG = LINEProvider.class.getSimpleName();
	private static final String LINE_CHANNEL_ID_KEY = "line_channel_id";
	private static final int REQUEST_CODE = 8001;

    private String mChannelId;
    private LineApiClient mLineApiClient;
    /**
     * Replaced on every login, so only the latest caller hears the outcome.
     */
    private SocialListener<SocialUserAccount> mLoginListener = null;

    public LINEProvider(Context context)
	{
        mChannelId   = getConfig(context, LINE_CHANNEL_ID_KEY);
		LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(context, mChannelId);
        mLineApiClient = apiClientBuilder.build();
    }

	@Override
    public void login(Activity activity, SocialListener<SocialUserAccount> listener)
	{
        mLoginListener = listener;

        // The application context is passed to build the intent, but the activity itself starts
        // it, so the result returns to that activity under REQUEST_CODE.
        Intent loginIntent = LineLoginApi.getLoginIntent(activity.getApplicationContext(), mChannelId);
        activity.startActivityForResult(loginIntent, REQUEST_CODE);
    }

	@Override
    public void logout()
	{
        // The logout call runs in doInBackground, off the calling thread. Its response is returned
        // but never read, so this method reports neither success nor failure.
        new AsyncTask<Void, Void, LineApiResponse<?>>() {
			@Override
			protected LineApiResponse<?> doInBackground(Void... params)
			{
				return mLineApiClient.logout();
			}
		}.execute();
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        if (requestCode == REQUEST_CODE) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

            // Three outcomes are handled: SUCCESS builds an account, CANCEL reports a fixed
            // message, and every other code reports the result's error data.
            switch(result.getResponseCode()) {
                case SUCCESS: {
					String accountId = result.getLineProfile().getUserId();
					// The credential holds a token object, and its inner getAccessToken yields the
					// string stored in the account.
					String accessToken = result.getLineCredential().getAccessToken().getAccessToken();
                    SocialUserAccount userAccount = new SocialUserAccount(SOCIAL_PLATFORM_LINE, accountId, accessToken);
					if (mLoginListener != null) {
                        mLoginListener.onSuccess(userAccount);
                    }
                    break;
                }

                case CANCEL: {
					if (mLoginListener != null) {
                        mLoginListener.onError(ERROR_CODE_LOGIN_FAILED, ERROR_MESSAGE_LOGIN_FAILED + ": Cancelled");
                    }
                    break;
                }

                default:
					if (mLoginListener != null) {
                        // Error codes other than CANCEL append the error data's text after the
                        // colon.
                        mLoginListener.onError(ERROR_CODE_LOGIN_FAILED, ERROR_MESSAGE_LOGIN_FAILED + ":" + result.getErrorData().toString());
                    }
                    break;
            }
        }
    }
}
