// Stand-in for the Unity engine's player activity (not rebuilt here): it makes itself
// UnityPlayer.currentActivity when created, as Unity's own does, and renders nothing.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    /**
     * Overrides only onCreate, whereas Unity's activity also passes pause, resume and input on to
     * its player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
