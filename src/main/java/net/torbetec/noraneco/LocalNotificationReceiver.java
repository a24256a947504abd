/*
 * Shows a local notification when a broadcast arrives while the app is not in the foreground;
 * otherwise the broadcast is dropped. The title is the app label, and the text and id come from
 * the "message" and "notification_id" extras. The icon is the drawable pw_notification, and a tap
 * brings NoranecoActivity forward. On Android 8.0 and later it first registers a high-importance
 * vibrating channel, "channel_notify", named by the string resource notify_channel_name.
 */
package net.torbetec.noraneco;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;

public class LocalNotificationReceiver extends BroadcastReceiver {

    /**
     * Named after NoranecoActivity, so log lines from here carry that activity's tag; only
     * logProcessInfo logs.
     */
    private static final String TAG = NoranecoActivity.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!isAppRunningInForeground(context)) {

            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            // Kept if the package lookup fails: icon 0 and an empty title.
            int icon = 0;
            String appName = "";
            try {
                ai = pm.getApplicationInfo(context.getPackageName(), 0);
                // getIdentifier returns 0 when no drawable of that name exists.
                icon = context.getResources().getIdentifier("pw_notification", "drawable", context.getPackageName());
                appName = pm.getApplicationLabel(ai).toString();
            } catch (PackageManager.NameNotFoundException e) {
            }

            // A later broadcast with the same id replaces the shown notification. Broadcasts
            // without the extra all get 0 and so share one slot.
            int id = intent.getIntExtra("notification_id", 0);
            String message = intent.getStringExtra("message");

            Intent notifyIntent = new Intent(context, NoranecoActivity.class);
            // Brings an existing NoranecoActivity to the front instead of stacking a new one.
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
            // PendingIntent, updated each time.
            PendingIntent pi = PendingIntent.getActivity(
                    context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder;
            // APIレベル26（Android8.0）以上は通知チャンネルを登録する
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 通知チャンネルを新規生成
                NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int notifyID = context.getResources().getIdentifier("notify_channel_name", "string", context.getPackageName());
                String channelName = context.getResources().getString(notifyID);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("channel_notify", channelName, importance);
                mChannel.enableVibration(true);
                // Calling this on every broadcast is allowed: for an existing id the system keeps
                // the user's settings and at most updates the name.
                mManager.createNotificationChannel(mChannel);
                builder = new NotificationCompat.Builder(context, "channel_notify");
            } else
                builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(appName);
            builder.setContentText(message);
            builder.setSmallIcon(icon);
            builder.setTicker(message);
            builder.setAutoCancel(true);
            // Defaults and priority set sound, vibration and urgency below 8.0; from 8.0 on, the
            // channel's importance does.
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setContentIntent(pi);
            builder.setPriority(Notification.PRIORITY_HIGH);

            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = builder.build();
            // Posted under the extra's id, so the same id replaces rather than adds.
            manager.notify(id, notification);
        }
    }

    /**
     * True only if a process named exactly like the package (case ignored) has
     * IMPORTANCE_FOREGROUND. Background, visible-only or differently named processes of the app
     * count as not running.
     */
    public boolean isAppRunningInForeground (Context mContext) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : appProcesses) {
            if (runningAppProcess.processName.equalsIgnoreCase(mContext.getPackageName())) {
                if (runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Writes one process's name, importance and importance reason code as a single error-level
     * entry, ended by a dashed line.
     */
    private void logProcessInfo(ActivityManager.RunningAppProcessInfo pi) {
        StringBuilder tmp = new StringBuilder();
        tmp.append("processName : ").append(pi.processName).append("\n");
        tmp.append("importance : ").append(pi.importance).append("\n");
        tmp.append("reason : ").append(pi.importanceReasonCode).append("\n");
        tmp.append("------\n");
        Log.e(TAG, tmp.toString());
    }

}
