/*
 * Receives push messages and, when one carries a notification part, hands its title and body to
 * the shared FCMNotificationManager for display.
 */
package com.branerix.android.eam.tablet.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if(remoteMessage.getData().size()>0)
        {
        }
        // A data-only message has no notification part, so there is nothing to show.
        if (remoteMessage.getNotification() == null)
            return;
        String title = remoteMessage.getNotification().getTitle();
        String message = remoteMessage.getNotification().getBody();

        // The service itself serves as the context; title or body can be null when the sender left
        // them out.
        FCMNotificationManager nManager=FCMNotificationManager.getInstance(this);
        nManager.showNotification(title, message);

    }
}
