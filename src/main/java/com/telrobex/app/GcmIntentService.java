package com.telrobex.app;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telrobex.JniApp;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.NoSubscriberEvent;

/**
 * Handles one push intent at a time on a worker thread; subclasses supply the notification icon,
 * color and tap action.
 */
public abstract class GcmIntentService extends IntentService
{
    public GcmIntentService() {
        // This string names the worker thread.
        super("GcmIntentService");
    	JniApp.log("GCM Intent: GcmIntentService ctor");
    }

    /**
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	JniApp.log("EPNS: GCM Intent: onHandleIntent");
    	        
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Only messages with extras are dispatched; empty ones still release the wake lock below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            	JniApp.log("EPNS: GCM Intent: onHandleIntent MESSAGE_TYPE_SEND_ERROR");                        
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            	JniApp.log("EPNS: GCM Intent: onHandleIntent MESSAGE_TYPE_DELETED");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	JniApp.log("EPNS: GCM Intent: Received: " + extras.toString());

                // "none" here is only for the log line.
                String id = extras.getString("id", "none");
            	JniApp.log("EPNS: MESSAGE ID: " + id);

                // Post notification of received message.
                EventBus.getDefault().register(this);
                EventBus.getDefault().post(extras);
                // post returns after onEvent, so the service leaves the bus whoever took the message.
                EventBus.getDefault().unregister(this);
            } else {
            	JniApp.log("EPNS: intent service unable to handle intent");
            }
        }
        
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    /**
     * Reached when no subscriber took a posted event. A Bundle, the only event this service posts,
     * becomes a system notification; other posters' events are left alone.
     */
    public void onEvent(NoSubscriberEvent event) {
    	if (!(event.originalEvent instanceof Bundle))
    		return;
    	JniApp.log("EPNS: Application is running in the background. Issue a notification."); 

    	Bundle extras = (Bundle) event.originalEvent;
        // Default "1" keeps Integer.parseInt below from failing on a missing id.
        String id = extras.getString("id", "1");
        String title = extras.getString("title", "");
        String message = extras.getString("alert", "");

    	sendNotification(id, title, message);	
    }
    
    private void sendNotification(String notificationId, String title, String message)
    {
    	JniApp.log("EPNS: GCM Intent: sendNotification - [" + notificationId + "] " + title + ": " + message);
    	
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = getIntent();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
        .setSmallIcon(getIconId())
        .setColor(getColor())
        .setContentTitle(title)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
        .setContentText(message);

        mBuilder.setContentIntent(contentIntent);
               
        Notification notification = mBuilder.build();
        // Added after build(), so sound and vibration defaults are merged into whatever flags the
        // builder already set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        
        // The id must be a decimal int, or parseInt throws NumberFormatException. A repeated id
        // replaces the earlier notification.
        mNotificationManager.notify(Integer.parseInt(notificationId), notification);
        
        JniApp.log("EPNS: sendNotification - DONE");
    }
    
    public abstract int getIconId();
    
    public abstract int getColor();
    
    public abstract PendingIntent getIntent();
}
