/*
 * Schedules, cancels and delivers local notifications through AlarmManager broadcasts.
 * scheduleLocalNotification builds a broadcast PendingIntent carrying category, text, title, id
 * and repeat type, then sets a one-shot or repeating alarm; cancelLocalNotification rebuilds an
 * equal PendingIntent from the id alone to cancel it. When an alarm fires, onReceive reads the
 * extras and an "active" flag in shared preferences: if active, native is told directly; if not,
 * native gets a background callback and a system notification is posted on a channel named by the
 * category. Subclasses supply the icon and the activity that a tap opens.
 */
package com.telrobex.app;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.telrobex.JniApp;

public abstract class PushNotificationReceiver extends BroadcastReceiver {
    public static PendingIntent createLocalNotificationIntent(
            Context context, Class<?> activityClass, String categoryId, String bodyText,
            String title, int notificationId, int repeatType )
    {
        // The action is the package name plus "." and the id, e.g. ending ".7" for id 7; intent
        // matching compares action and component but not extras, so each id gets its own
        // PendingIntent although the request code stays 0.
        String key = context.getPackageName() + "." + notificationId;
        JniApp.log("createLocalNotificationIntent: " + key);

        Intent notificationIntent = new Intent(context, activityClass);
        notificationIntent.setAction(key);

        notificationIntent.putExtra("category", categoryId);
        notificationIntent.putExtra("bodyText", bodyText);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("id", notificationId);
        notificationIntent.putExtra("repeat", repeatType);

        // FLAG_UPDATE_CURRENT makes rescheduling an id replace the extras of its existing
        // PendingIntent instead of making a second one.
        return PendingIntent.getBroadcast(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public abstract Class<?> getActivityClass();

    /* subclass should implement getIconId
    * this is because it is in the *.R class of the android package
    */
    public abstract int getIconId();

    /**
     * onReceive reads the same name as a literal rather than calling this method, so an override
     * does not change where "active" is read.
     */
    public String getSharedPrefsStr(){
        return "tacoPushSharedPrefs";
    }

    public static void cancelAllLocalNotifications( Context context )
    {
        NotificationManager mgr = (NotificationManager) context.getSystemService(
        		Context.NOTIFICATION_SERVICE);
        // Removes notifications already shown; alarms that are still pending are not cancelled
        // here.
        mgr.cancelAll();
    }
    public static void cancelLocalNotification( Context context, Class<?> activityClass,
                                                int notificationId ){
        JniApp.log("EPNS: java cancelLocalNotification: " + notificationId);
        // Extras take no part in matching, so blank values still find the alarm scheduled for this
        // id and class.
        PendingIntent broadcast = createLocalNotificationIntent(context, activityClass, "", "", "", notificationId, 0);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mgr.cancel(broadcast);
    }

    public static void scheduleLocalNotification(Context context, Class<?> activityClass, int seconds,
                                                 String categoryId, String bodyText, String title,
                                                 int notificationId, int repeatType) {
        int nRepeatSeconds = 0;
        PendingIntent broadcast = createLocalNotificationIntent(
                context, activityClass, categoryId, bodyText, title, notificationId, repeatType);

        // Repeat type 1 is daily, 2 weekly and 3 every 30 days; any other value leaves 0 and gives
        // a one-shot alarm.
        switch( repeatType )
        {
            case 1:
                nRepeatSeconds = 24*60*60; // 24 hours
                break;
            case 2:
                nRepeatSeconds = 7*24*60*60; // 7 days
                break;
            case 3:
                nRepeatSeconds = 30*24*60*60; // 30 days
                break;
        }

        // The 1000L forces long math, e.g. 3600 s adds 3,600,000 ms; elapsed realtime counts from
        // boot including deep sleep, and the WAKEUP type wakes the device.
        long triggerTime = SystemClock.elapsedRealtime() + (seconds * 1000L);
        AlarmManager alrMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if( nRepeatSeconds > 0 ){
            JniApp.log("Queueing repeating alarm notification: " + triggerTime);
            // 30 days is 2,592,000 s, or 2,592,000,000 ms, above the int maximum, so the interval
            // must be multiplied as a long.
            alrMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, nRepeatSeconds*1000L,
                    broadcast);
        } else {
            JniApp.log("Queueing one shot alarm notification: " + triggerTime);
            alrMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, broadcast);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If this is a local notification
        String category, bodyText, title;
        int notificationId;
        try {
            // retrieve the values we saved when we created the intent
            Bundle bundle = intent.getExtras();
            category  = bundle.getString("category");
            bodyText = bundle.getString("bodyText");
            title = bundle.getString("title");
            // A missing id reads as 0.
            notificationId = bundle.getInt("id");
        } catch( Exception e ) {
            JniApp.warn("Exception in PushNotificationReceiver: " + e );
            return;
        }

        // if the game is running in the background post an
        // android notification to the notification center
        SharedPreferences settings =
                context.getSharedPreferences("tacoPushSharedPrefs", Context.MODE_PRIVATE);
        boolean active = false;
        // Without the key the app counts as inactive and the notification is posted.
        if (settings.contains("active")) {
            active = settings.getBoolean("active", false);
        }

        if (active) {
            JniApp.log("EPNS: local notification while app is active: " +
                       "[" + title + "-" + category + "-" + notificationId + "]" + bodyText );
            JniApp.onNotificationRecvdWhileActive(notificationId, category, title, bodyText, true);
        } else {
            JniApp.log("EPNS: local notification while app is in the background: " + bodyText );

            // Native is told before the system notification is built, even while in the
            // background.
            JniApp.onNotificationRecvdInBackground(notificationId, category, title, bodyText, true);

            // The category string is also the channel ID, so it must match the channel created
            // below.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, category)
                    .setSmallIcon(getIconId())
                    .setContentTitle(title)
                    .setContentText(bodyText)
                    .setTicker(bodyText)
                    .setDefaults(NotificationCompat.DEFAULT_ALL) // Use default alert lights, sounds, vibration, etc
                    .setAutoCancel(true);

            // A tap opens the subclass's activity with a plain intent; the notification's extras
            // are not passed on.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, getActivityClass()), 0);

            mBuilder.setContentIntent(contentIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // From Android O a notification on a channel that does not exist is not shown, so
                // the channel is created each time; creating an existing ID again does not
                // duplicate it.
                NotificationChannel channel = new NotificationChannel(category, title, importance);
                try {
                    mNotificationManager.createNotificationChannel(channel);
                }
                catch (Exception e) {
                    JniApp.log("EPNS: java exception creating notification channel: ");
                    JniApp.log("EPNS: " + e.toString());
                    e.printStackTrace();
                }
            }

            // the id allows you to update the notification later on.
            mNotificationManager.notify(notificationId, mBuilder.build());
        }
    }
}
