/*
 * Stand-in for a message of the push service, which is not served: read from the extras of the
 * intent that delivers it to FirebaseMessagingService. "body" is the notification's text (no
 * notification without it), "sentTime" the time it was sent and the bundle "data" its data.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class PushMessage {

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final Notification notification;
    private final long sentTime;
    private final Map<String, String> data = new HashMap<>();

    public PushMessage(Bundle extras) {
        notification = extras.containsKey("body") ? new Notification(extras.getString("body")) : null;
        sentTime = extras.getLong("sentTime");
        Bundle bundle = extras.getBundle("data");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                data.put(key, bundle.getString(key));
            }
        }
    }

    public Notification getNotification() {
        return notification;
    }

    public long getSentTime() {
        return sentTime;
    }

    public Map<String, String> getData() {
        return data;
    }
}
