// Stand-in for Twitter Kit (no registry serves it): a signed-in user.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final long mUserId;
    private final TwitterAuthToken mAuthToken;

    /**
     * Keeps no user name, unlike Twitter Kit's session.
     */
    public TwitterSession(long userId, TwitterAuthToken authToken) {
        mUserId = userId;
        mAuthToken = authToken;
    }

    public long getUserId() {
        return mUserId;
    }

    public TwitterAuthToken getAuthToken() {
        return mAuthToken;
    }
}
