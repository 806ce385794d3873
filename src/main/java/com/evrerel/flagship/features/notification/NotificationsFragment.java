package com.evrerel.flagship.features.notification;

import androidx.fragment.app.Fragment;

/**
 * The notification settings screen's fragment; its dialogs recolour their buttons with DialogButtonColorListener.
 */
public class NotificationsFragment extends Fragment {
}
