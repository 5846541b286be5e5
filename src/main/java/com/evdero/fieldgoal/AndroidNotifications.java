/*
 * Schedules local notifications with the alarm service and posts them when the alarm's broadcast
 * comes back to this same receiver. While an alarm is pending, its id is a key in a private
 * preferences file. cancelAllLocalNotifications reads those keys to rebuild and cancel each alarm,
 * and onReceive removes the key when the alarm fires. The id is both the PendingIntent request
 * code and the notification id, so scheduling an id again replaces the earlier alarm and
 * notification.
 */
package com.evdero.fieldgoal;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class AndroidNotifications extends BroadcastReceiver {
    /**
     * FLAG_UPDATE_CURRENT lets a rescheduled id carry its new title and text extras; recent
     * Android versions also require a mutability flag such as FLAG_IMMUTABLE.
     */
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    // The ids scheduled and not yet shown.
    private static SharedPreferences scheduled(Context context) {
        return context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
    }

    private static PendingIntent alarm(Context context, String id, Intent intent) {
        // The id string must parse as an int. Extras are ignored when PendingIntents are matched,
        // so cancel can rebuild the same one from an empty Intent and the id.
        return PendingIntent.getBroadcast(context, Integer.parseInt(id), intent.setClass(context, AndroidNotifications.class), FLAGS);
    }

    public static void scheduleLocalNotification(JSCall call, MainActivity act) {
        // Notification channels exist only from API 26; creating the "local" channel again on each
        // call does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            act.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("local", act.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // getInt truncates, so 5.7 becomes 5 and a missing id becomes 0; it is stored as a string
        // because preferences keys and the id extra are strings.
        String id = String.valueOf(call.getInt("id", 0));
        Intent intent = new Intent().putExtra("id", id).putExtra("title", call.getString("title", "")).putExtra("text", call.getString("text", ""));
        // delay is in seconds, and fractions survive because the multiply comes before the cast:
        // 1.5 gives now plus 1500 ms, and 60 gives now plus 60000 ms.
        long at = System.currentTimeMillis() + (long) (call.getDouble("delay", 0) * 1000);
        ((AlarmManager) act.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at, alarm(act, id, intent));
        // Written after the alarm is set; cancelAll depends on this key to find the alarm again.
        scheduled(act).edit().putBoolean(id, true).apply();
    }

    public static void cancelAllLocalNotifications(JSCall call, MainActivity act) {
        for (String id : scheduled(act).getAll().keySet()) {
            ((AlarmManager) act.getSystemService(Context.ALARM_SERVICE)).cancel(alarm(act, id, new Intent()));
        }
        scheduled(act).edit().clear().apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("id");
        // The pending mark is dropped before posting, so a later cancelAll skips alarms that have
        // already fired.
        scheduled(context).edit().remove(id).apply();
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, "local") : new Notification.Builder(context);
        // Tapping the notification opens MainActivity, and auto-cancel then dismisses the
        // notification.
        builder.setSmallIcon(R.drawable.notification_icon).setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("text"))
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), FLAGS)).setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(Integer.parseInt(id), builder.build());
    }
}
