// Stand-in for Twitter Kit (no registry serves it): holds the session manager.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore sInstance;

    private final SessionManager<TwitterSession> mSessionManager = new SessionManager<>();

    static synchronized void initialize() {
        if (sInstance == null) {
            sInstance = new TwitterCore();
        }
    }

    public static TwitterCore getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Twitter.initialize must be called first");
        }
        return sInstance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return mSessionManager;
    }
}
