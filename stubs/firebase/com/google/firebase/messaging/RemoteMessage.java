// Stand-in for Firebase Cloud Messaging's message: the extras of a message intent, where
// "gcm.notification.title" and "gcm.notification.body" carry the notification and the keys
// outside "gcm." and "google." carry the data. A message without them has no notification part.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet())
            if (!key.startsWith("gcm.") && !key.startsWith("google."))
                data.put(key, String.valueOf(extras.get(key)));
        notification = extras.containsKey("gcm.notification.title") || extras.containsKey("gcm.notification.body")
                ? new Notification(extras.getString("gcm.notification.title"), extras.getString("gcm.notification.body"))
                : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
