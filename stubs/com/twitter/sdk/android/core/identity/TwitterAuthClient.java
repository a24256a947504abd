// Stand-in for Twitter Kit (no registry serves it). authorize starts the sign-in screen for
// result; the screen answers with the extras below. RESULT_OK with a user id, token and secret
// opens the session, anything else fails with the screen's error.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public static final int REQUEST_CODE = 140;
    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.core.identity.AUTHORIZE";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";
    public static final String EXTRA_ERROR = "error";

    private Callback<TwitterSession> mCallback;

    public TwitterAuthClient() {
        TwitterCore.getInstance();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        mCallback = callback;
        // Twitter Kit opens the Twitter app or a web sign-in here. This starts whichever activity
        // in the app's own package answers the action.
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE).setPackage(activity.getPackageName()), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = mCallback;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        mCallback = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_USER_ID)
                && data.getStringExtra(EXTRA_TOKEN) != null && data.getStringExtra(EXTRA_SECRET) != null) {
            TwitterSession session = new TwitterSession(data.getLongExtra(EXTRA_USER_ID, 0),
                    new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_SECRET)));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else if (data != null && data.getStringExtra(EXTRA_ERROR) != null) {
            callback.failure(new TwitterException(data.getStringExtra(EXTRA_ERROR)));
        } else {
            callback.failure(new TwitterException("Authorization was cancelled."));
        }
    }
}
