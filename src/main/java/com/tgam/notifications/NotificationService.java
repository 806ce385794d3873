/*
 * A process-wide singleton, created on the first getInstance call, that reads the default push
 * topic keys from an array resource.
 */
package com.tgam.notifications;

import android.content.Context;

import com.santarosapressdemocrat.android.prod.R;

import java.util.Arrays;
import java.util.List;

/**
 * The app's push notification service: knows the topics the app subscribes to by default.
 */
public class NotificationService {

    private static NotificationService instance;

    private final Context context;

    private NotificationService(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot create two instances; the context passed on later calls
     * is ignored.
     */
    public static synchronized NotificationService getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationService(context);
        }
        return instance;
    }

    /**
     * The topic keys from the notification_auto_subscribe_topics resource.
     */
    public List<String> getAutoSubscribeTopics() {
        // The resource is read again on each call. Arrays.asList gives a fixed-size list, so add
        // and remove throw UnsupportedOperationException.
        return Arrays.asList(context.getResources().getStringArray(R.array.notification_auto_subscribe_topics));
    }
}
