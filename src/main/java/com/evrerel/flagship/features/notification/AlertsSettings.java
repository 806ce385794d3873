/*
 * Groups push alert types. AlertTopicInfo pairs an immutable topic with the reader's subscribed
 * flag, and the alerts manager emits lists of it.
 */
package com.evrerel.flagship.features.notification;

import com.evrerel.flagship.content.notifications.SubscriptionTopicModel;

/**
 * Push alert settings.
 */
public class AlertsSettings {

    /**
     * A push alert topic and whether the reader is subscribed to it.
     */
    public static class AlertTopicInfo {

        public final SubscriptionTopicModel topic;
        public final boolean subscribed;

        public AlertTopicInfo(SubscriptionTopicModel topic, boolean subscribed) {
            this.topic = topic;
            this.subscribed = subscribed;
        }
    }
}
