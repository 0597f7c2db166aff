/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging, not
 * served by the registries this build reaches). Google's push server is not rebuilt: a subscription is
 * recorded here, where a test or the start can see which topics the app asked for.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    // The topics subscribed to so far
    public Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(topics);
    }
}
