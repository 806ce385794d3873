/*
 * Immutable pair of a topic's display name and its key. The key is used both for subscribing and
 * as the stored preference name, and AlertsTopicsOnSubscribe copies and rebuilds these objects
 * when it matches the config against stored choices.
 */
package com.evrerel.flagship.content.notifications;

/**
 * A push alert topic: the name shown to the reader and the key it is subscribed under.
 */
public class SubscriptionTopicModel {

    private final String displayName;
    private final String topicKey;

    public SubscriptionTopicModel(String displayName, String topicKey) {
        this.displayName = displayName;
        this.topicKey = topicKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTopicKey() {
        return topicKey;
    }
}
