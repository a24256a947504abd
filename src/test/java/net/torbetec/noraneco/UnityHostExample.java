/*
 * Calls UnityPluginPayment in the order Unity's scripts would, with initializePayment first and
 * authorize second, and then prints every message that UnitySendMessage logged. It asserts
 * nothing, so it passes whatever the answers are.
 */
package net.torbetec.noraneco;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import net.talveren.gamelib.ggllibraryunity.UnityPluginPayment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game: Robolectric launches NoranecoActivity, then this plays Unity's part with a
 * few of the calls that its scripts make, and prints what UnitySendMessage delivers. Not a test:
 * run it with -Dtest=UnityHostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void play() {
        NoranecoActivity game = Robolectric.buildActivity(NoranecoActivity.class).setup().get();
        System.out.println("Started " + UnityPlayer.currentActivity.getLocalClassName());

        UnityPluginPayment payment = UnityPluginPayment.instance();
        payment.initializePayment(game, "noraneco", "app-secret", new HashMap<String, String>());
        payment.authorize("onAuthorized");
        System.out.println("uuid " + payment.getUuid() + ", signature of \"hello\" " + payment.sign("hello"));
        payment.registerAge(false, "1990-02-22");
        payment.verifyAge();
        payment.requestMigrationCode(0);
        payment.queryCountry();
        payment.queryBalance(-1);
        payment.queryOrder("{\"product_id\":\"not-in-the-catalogue\"}");

        // getLogsForTag returns the UnitySendMessage lines in the order they were logged, each in
        // the form object.method message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("Unity received " + item.msg);
        }
    }
}
