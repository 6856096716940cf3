/*
 * Delivers Firebase messaging intents straight to FCMMessagingService through Robolectric and
 * inspects the notifications that get posted. A message carrying a title and body becomes its own
 * notification on a channel that exists, so two messages give two notifications. A data-only
 * message posts nothing.
 */
package com.branerix.android.eam.tablet.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCMMessagingServiceTest {

    private static void deliver(String title, String body) {
        // These extras are where the Firebase messaging library reads a notification message's
        // title and body.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", title)
                .putExtra("gcm.notification.body", body);
        // Creates the service with the intent and runs one start command, with flags 0 and start
        // id 1.
        Robolectric.buildService(FCMMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void eachPushMessageBecomesItsOwnNotification() {
        deliver("Pump P-101 alarm", "Pressure above limit");
        deliver("Work order 1042 assigned", "Replace the seal");

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Two notifications mean the second message did not replace the first one.
        assertEquals(2, posted.size());
        String[][] expected = {{"Pump P-101 alarm", "Pressure above limit"}, {"Work order 1042 assigned", "Replace the seal"}};
        for (String[] message : expected) {
            // Each notification is found by its title, since the test does not rely on posting
            // order.
            Notification shown = posted.stream()
                    .filter(n -> message[0].equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
            assertEquals(message[1], shown.extras.getString(Notification.EXTRA_TEXT));
            // The notification's channel must have been registered with the manager.
            assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        }
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        // The intent carries only a data key and no notification extras.
        Robolectric.buildService(FCMMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("workorder", "1042")).create().startCommand(0, 1);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
