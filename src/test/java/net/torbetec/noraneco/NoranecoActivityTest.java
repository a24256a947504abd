/*
 * Checks that LocalNotificationReceiver posts a notification only while the app is not in front,
 * and that a purchase's activity result reaches the shop. broadcastWhile reports the given
 * importance for the app's process through the ActivityManager shadow. It then sends the receiver
 * id 7 and a message, and idles the main looper so onReceive runs. The background test reads the
 * posted notification, its channel and the intent that a tap would send.
 */
package net.torbetec.noraneco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;

import net.talveren.gamelib.ggllibraryunity.GameHost;
import net.talveren.gamelib.payment.shop.Product;
import net.talveren.gamelib.payment.shop.Shop;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NoranecoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcastWhile(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        process.importance = importance;
        // setProcesses replaces the list that getRunningAppProcesses returns, so this one process,
        // named after the package, is the only one reported.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        app.sendBroadcast(new Intent(app, LocalNotificationReceiver.class)
                .putExtra("notification_id", 7).putExtra("message", "Your cats are hungry"));
        // Robolectric delivers the broadcast through the main looper, so onReceive has not run
        // until this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastInTheBackgroundPostsANotificationThatOpensTheGame() {
        ActivityController<NoranecoActivity> game = Robolectric.buildActivity(NoranecoActivity.class).setup();
        // Pause and stop take the activity out of the foreground, to match the cached importance
        // reported below.
        game.pause().stop();
        broadcastWhile(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertNotNull(notification);
        // getNotificationChannel finds the channel by id, so the channel must have been created
        // before the notification was posted.
        assertEquals("Notifications", manager.getNotificationChannel("channel_notify").getName());
        assertEquals("Noraneco", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your cats are hungry", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(notification.getSmallIcon() != null);

        // getSavedIntent unwraps the PendingIntent to the Intent it was built from.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NoranecoActivity.class.getName(), tap.getComponent().getClassName());
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings a running game activity forward instead of
        // starting another one.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void broadcastInTheForegroundPostsNothing() {
        Robolectric.buildActivity(NoranecoActivity.class).setup();
        broadcastWhile(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification of any id was posted.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void activityResultReachesTheShop() throws Exception {
        GameHost game = new GameHost();
        game.initializeAndAuthorize();
        // Adds a product with id fish, priced 120, so that the purchase below names a product in
        // the catalogue.
        Shop.getInstance().addProduct(new Product(new JSONObject().put("product_id", "fish").put("price", 120)));

        // The store's screen is left without paying; its result reaches the shop through the activity.
        JSONObject purchase = game.purchase("fish", false);
        assertFalse(purchase.getBoolean("success"));
        assertEquals(2001, purchase.getInt("error_code"));
    }
}
