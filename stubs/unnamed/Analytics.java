/*
 * Stand-in for the push service's topic subscriptions, which are not served: it keeps the topics
 * that this app has subscribed to.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class Analytics {

    private static Analytics instance;

    private final Set<String> topics = new HashSet<>();

    public static synchronized Analytics getInstance() {
        if (instance == null) instance = new Analytics();
        return instance;
    }

    public synchronized void subscribe(String topic) {
        topics.add(topic);
    }

    public synchronized boolean isSubscribed(String topic) {
        return topics.contains(topic);
    }
}
