/*
 * Hosts the Unity player and forwards every activity result to the payment bridge after Unity's
 * own handling, whatever its request code, so the bridge also receives results of screens it did
 * not start.
 */
package net.torbetec.noraneco;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import net.talveren.gamelib.ggllibraryunity.UnityPluginPayment;

/**
 * The game's Unity activity. Activity results (the store's purchase screen answers here) are
 * handed to the payment bridge.
 */
public class NoranecoActivity extends UnityPlayerActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UnityPluginPayment.instance().handleActivityResult(requestCode, resultCode, data);
    }
}
