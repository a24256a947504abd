// Stand-in for Twitter Kit (no registry serves it): a successful call's data.
package com.twitter.sdk.android.core;

public class Result<T> {

    /**
     * Twitter Kit's Result also holds the HTTP response; this one holds only the data.
     */
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
