/*
 * Checks that DialogButtonColorListener, set as an AlertDialog's show listener, changes the
 * negative and neutral button text to alert_btn_color only when its fragment is attached to an
 * activity. The positive button always keeps its theme colour, and so do all buttons when the
 * fragment was never added.
 */
package com.evrerel.flagship.features.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.santarosapressdemocrat.android.prod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogButtonColorListenerTest {

    /**
     * The listener is set before show() so it runs for this showing. Idling the main looper
     * delivers the show callback before the caller reads the button colours.
     */
    private static AlertDialog show(Context context, NotificationsFragment fragment) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage("m").setPositiveButton("Yes", null)
                .setNegativeButton("No", null).setNeutralButton("Later", null).create();
        dialog.setOnShowListener(new DialogButtonColorListener(fragment, dialog));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void recoloursNegativeAndNeutralButtonsOnlyWhileAttached() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        FragmentActivity activity = controller.get();
        // The theme is set before setup so the views and dialogs built later in the test use the
        // AppCompat theme.
        activity.setTheme(R.style.Theme_AppCompat);
        controller.setup();
        NotificationsFragment fragment = new NotificationsFragment();
        // commitNow attaches the fragment at once, so it has a context by the time the listener
        // runs.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "notifications").commitNow();
        // Expected colour, read from the same resource the listener applies.
        int color = activity.getColor(R.color.alert_btn_color);

        AlertDialog dialog = show(activity, fragment);
        assertEquals(color, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getCurrentTextColor());
        assertEquals(color, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getCurrentTextColor());
        // The positive button is never recoloured.
        assertNotEquals(color, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());

        // A detached fragment has no context: the buttons keep their theme colour.
        AlertDialog detached = show(activity, new NotificationsFragment());
        assertNotEquals(color, detached.getButton(AlertDialog.BUTTON_NEGATIVE).getCurrentTextColor());
        assertNotEquals(color, detached.getButton(AlertDialog.BUTTON_NEUTRAL).getCurrentTextColor());
    }
}
