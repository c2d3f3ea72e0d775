/*
 * Passes incoming Firebase messages that carry a notification part to native code as remote
 * notifications.
 */
package com.telrobex.app;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telrobex.JniApp;

public class TacoFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages have no notification part, so they are logged and dropped.
        if( remoteMessage.getNotification() == null ) {
            JniApp.log("EPNS: TacoFirebaseMessagingService onMessageReceived - MSG WAS NULL");
            return;
        }

        String category = "";
        // The category comes from the data payload and stays empty when it is absent.
        if( remoteMessage.getData() != null && remoteMessage.getData().get("category") != null )
            category = remoteMessage.getData().get("category");

        // Always reported as received while active, with id 0 and false for local.
        JniApp.log("EPNS: firebase message received [" + remoteMessage.getNotification().getTitle() + "-" + category + "]" + remoteMessage.getNotification().getBody() );
        // we can always notify the game while the app is open
        JniApp.onNotificationRecvdWhileActive(0, category, remoteMessage.getNotification().getTitle(),
                            remoteMessage.getNotification().getBody(),false);
    }
}
