/*
 * Sets up one game per test by clearing the bridge singleton through reflection, launching the
 * game activity under Robolectric and then taking the bridge. Tests drive the bridge directly and
 * read its answers back by callback name. purchase chains the store flow: order, submit, the
 * screen that submit starts, and that screen's result, which the activity hands to the bridge.
 */
package net.talveren.gamelib.ggllibraryunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityMessages;

import java.lang.reflect.Field;
import java.util.HashMap;

import net.talveren.gamelib.payment.shop.Shop;
import net.torbetec.noraneco.NoranecoActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Plays Unity's part in the payment tests: the game's activity and the bridge's receiver. */
public final class GameHost {

    /**
     * Must equal the receiver that UnityMessageSender sends to, or every lookup returns null.
     */
    public static final String RECEIVER = "GameLibPaymentReceiver";

    public final NoranecoActivity activity;
    public final UnityPluginPayment bridge;

    /** Launches the game with a new bridge; the bridge is a static singleton that outlives a test. */
    public GameHost() throws Exception {
        // The field is cleared before the activity launches, so the bridge taken afterwards is not
        // one an earlier test initialized.
        Field instance = UnityPluginPayment.class.getDeclaredField("sUnityPluginPayment");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(NoranecoActivity.class).setup().get();
        bridge = UnityPluginPayment.instance();
    }

    public void initializeAndAuthorize() {
        bridge.initializePayment(activity, "noraneco", "app-secret", new HashMap<String, String>());
        bridge.authorize("onAuthorized");
    }

    /** What Unity last received under the callback name, or null. */
    public static JSONObject sent(String callback) throws Exception {
        return UnityMessages.last(RECEIVER, callback);
    }

    public static JSONObject data(String callback) throws Exception {
        JSONObject message = sent(callback);
        // If nothing came under the name, message is null and this throws; a failure raises an
        // AssertionError instead of returning data.
        if (!message.getBoolean("success")) {
            throw new AssertionError(callback + " failed: " + message);
        }
        return message.optJSONObject("data");
    }

    /** Unity last received a failure with this code under the callback name. */
    public static void assertFailure(String callback, int code) throws Exception {
        JSONObject message = sent(callback);
        if (message.getBoolean("success") || message.getInt("error_code") != code) {
            throw new AssertionError(callback + ": expected error " + code + " but got " + message);
        }
    }

    /** Orders the product and submits the order; the store's screen then answers paid or not. */
    public JSONObject purchase(String productId, boolean paid) throws Exception {
        bridge.queryOrder(new JSONObject().put("product_id", productId).toString());
        JSONObject order = data("queryForOrder");
        bridge.submit(order.toString());
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // A paid answer is RESULT_OK with the order's purchase_id under Shop.EXTRA_PURCHASE_ID; an
        // unpaid one is RESULT_CANCELED with no Intent.
        Intent result = paid ? new Intent().putExtra(Shop.EXTRA_PURCHASE_ID, order.getString("purchase_id")) : null;
        // receiveResult calls the activity's onActivityResult, so the answer reaches the bridge
        // along the same path as in the game.
        shadowOf(activity).receiveResult(screen.intent, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        return sent("purchase");
    }
}
