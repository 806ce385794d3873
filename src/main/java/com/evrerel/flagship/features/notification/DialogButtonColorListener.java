/*
 * Recolors the negative and neutral buttons of an AlertDialog once it is shown, using the
 * alert_btn_color resource resolved through the fragment's context. Nothing changes while the
 * fragment has no context.
 */
package com.evrerel.flagship.features.notification;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.santarosapressdemocrat.android.prod.R;

/**
 * DialogInterface.OnShowListener for AlertDialog.
 * This listener changes AlertDialog button text color to the one specified in resources as alert_btn_color .
 */
public final class DialogButtonColorListener implements DialogInterface.OnShowListener {

    public final NotificationsFragment fragment;
    public final AlertDialog dialog;

    public DialogButtonColorListener(NotificationsFragment fragment, AlertDialog dialog) {

        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        if(fragment.getContext() != null) {

            // Buttons exist only after the dialog's views are created, so this work belongs in
            // onShow. The positive button keeps its default color.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(fragment.requireContext().getColor(R.color.alert_btn_color));
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(fragment.requireContext().getColor(R.color.alert_btn_color));
        }
    }
}
