// Stand-in for Twitter Kit (no registry serves it): the kit's start.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    public static void initialize(Context context) {
        // Ignores the context, which Twitter Kit uses to read the app's keys.
        TwitterCore.initialize();
    }
}
