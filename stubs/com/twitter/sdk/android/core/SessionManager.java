// Stand-in for Twitter Kit (no registry serves it): the signed-in session, kept in memory.
package com.twitter.sdk.android.core;

/**
 * Keeps no sessions by user id, which Twitter Kit's SessionManager also holds.
 */
public class SessionManager<T> {

    private T mActiveSession;

    public synchronized T getActiveSession() {
        return mActiveSession;
    }

    public synchronized void setActiveSession(T session) {
        mActiveSession = session;
    }

    public synchronized void clearActiveSession() {
        mActiveSession = null;
    }
}
