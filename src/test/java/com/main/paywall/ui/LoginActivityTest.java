/*
 * Drives LoginActivity through its screens by typing into fields and clicking views, idling the
 * main looper after each action because service results and fragment changes arrive as posted
 * work. Accounts are first created through SignInService.get().register, so later logins and
 * password resets succeed. The tests check when buttons are enabled, error texts, the title for
 * each screen, the activity result after a login, the confirm screen surviving recreation, and
 * that fields of a discarded screen view no longer affect the current screen.
 */
package com.main.paywall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.main.paywall.login.LoginHelper;
import com.main.paywall.service.SignInService;
import com.santarosapressdemocrat.android.prod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void start() {
        // setup runs the activity up to resumed. Idling lets the first screen finish its posted
        // work before a test starts.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private String title() {
        CharSequence title = activity.getActionBar().getTitle();
        return title == null ? null : title.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void type(int layoutId, String text) {
        // The field gets focus before its text changes. Moving focus between fields is what brings
        // up the password errors in later tests.
        TextView field = ((TextInputLayout) view(layoutId)).getEditText();
        field.requestFocus();
        field.setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static void register(String email, String password) {
        // Registers with a callback that does nothing, then idles so the account exists before the
        // UI uses it.
        SignInService.get().register(new LoginHelper(email, password), (success, message) -> { });
        idle();
    }

    private CharSequence error(int layoutId) {
        return ((TextInputLayout) view(layoutId)).getError();
    }

    @Test
    public void logsInWithRegisteredAccount() {
        register("reader@example.com", "secret1");
        type(R.id.email_input_layout, "reader@example.com");
        type(R.id.pass_input_layout, "secret1");
        // Clicked without idling, so the progress view can be seen mid-request. After idling, the
        // activity finishes with RESULT_OK.
        view(R.id.action_login).performClick();
        assertEquals(View.VISIBLE, view(R.id.progress).getVisibility());
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void googleShownByConfigAndFacebookAnswered() {
        assertEquals(View.VISIBLE, view(R.id.action_swg).getVisibility());
        click(R.id.action_fb);
        // The Facebook click leaves its answer as the login button's text, and the progress view
        // is hidden again afterwards.
        assertEquals("Facebook sign-in is not available here", ((Button) view(R.id.action_login)).getText().toString());
        assertEquals(View.GONE, view(R.id.progress).getVisibility());
        click(R.id.action_swg);
        assertEquals("Google sign-in is not available here", ((Button) view(R.id.action_login)).getText().toString());
        // Neither social button finishes the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signsUpThenConfirmsAndResends() {
        click(R.id.action_sign_up);
        assertEquals("Create account", title());
        type(R.id.email_input_layout, "new@example.com");
        type(R.id.zip_code_input_layout, "95401");
        type(R.id.pass_input_layout, "secret123");
        type(R.id.re_enter_pass_input_layout, "secret123");
        // Sign-up becomes enabled only once the email, zip code and both matching passwords are
        // filled in.
        assertTrue(view(R.id.action_signup).isEnabled());
        click(R.id.action_signup);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof EmailConfirmFragment);
        assertEquals(View.GONE, view(R.id.progress).getVisibility());
        // The confirm screen must survive recreation and still know the email, which the resend
        // toast shows.
        activity = controller.recreate().get();
        click(R.id.action_resend_link);
        assertEquals("A confirmation link was sent to new@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleBarNamesEachScreenAfterLeavingRestoreEachWay() {
        assertEquals("Log in", title());
        // Each exit from the reset screen is paired with the title expected after it. Login and
        // cancel both return to "Log in", and sign up leads to "Create account".
        int[] ways = {R.id.action_login, R.id.action_cancel, R.id.action_sign_up};
        String[] titles = {"Log in", "Log in", "Create account"};
        for (int i = 0; i < ways.length; i++) {
            click(R.id.action_forgot_password);
            assertEquals("Reset password", title());
            click(ways[i]);
            assertEquals(titles[i], title());
        }
    }

    @Test
    public void restoresPasswordAndShowsSuccess() {
        register("forgot@example.com", "secret1");
        click(R.id.action_forgot_password);
        type(R.id.email_input_layout, "forgot@example.com");
        click(R.id.action_submit);
        // After a successful reset, the success view replaces the submit view.
        assertEquals(View.VISIBLE, view(R.id.success_container).getVisibility());
        assertEquals(View.GONE, view(R.id.submit_container).getVisibility());
    }

    @Test
    public void loginButtonEnabledOnlyWithBothFieldsValidAndNoProgress() {
        View login = view(R.id.action_login);
        assertFalse(login.isEnabled());
        type(R.id.email_input_layout, "reader@example.com");
        assertFalse(login.isEnabled());
        type(R.id.pass_input_layout, "abc");
        // A short password still enables login while its field has focus.
        assertTrue(login.isEnabled());
        type(R.id.email_input_layout, "reader@example.com");
        // Retyping the email moves focus away from the password, which then shows the
        // invalid-password error and disables login.
        assertEquals("Please enter a valid password", error(R.id.pass_input_layout).toString());
        assertFalse(login.isEnabled());
        type(R.id.pass_input_layout, "secret1");
        assertTrue(login.isEnabled());
        view(R.id.action_fb).performClick();
        // A social sign-in in progress disables login, and idling until it answers enables it
        // again.
        assertFalse(login.isEnabled());
        idle();
        assertTrue(login.isEnabled());
    }

    @Test
    public void invalidEmailOnClickIsShownAndNotSent() {
        type(R.id.pass_input_layout, "secret1");
        type(R.id.email_input_layout, "not-an-email");
        // The button is enabled even with a bad email; the email check runs only on click, where
        // it shows the error, disables the button and starts no progress.
        assertTrue(view(R.id.action_login).isEnabled());
        click(R.id.action_login);
        assertEquals("Please enter a valid email address", error(R.id.email_input_layout).toString());
        assertFalse(view(R.id.action_login).isEnabled());
        assertEquals(View.GONE, view(R.id.progress).getVisibility());
    }

    @Test
    public void passwordMismatchOnSignUp() {
        click(R.id.action_sign_up);
        type(R.id.pass_input_layout, "secret123");
        view(R.id.re_enter_pass_input_layout).requestFocus();
        // Focusing the empty re-enter field shows no mismatch error yet.
        assertNull(error(R.id.re_enter_pass_input_layout));
        type(R.id.re_enter_pass_input_layout, "secret124");
        type(R.id.email_input_layout, "new2@example.com");
        type(R.id.zip_code_input_layout, "95401");
        view(R.id.re_enter_pass_input_layout).requestFocus();
        // Moving focus back to the re-enter field after a different password shows the mismatch
        // error.
        assertEquals("Passwords do not match", error(R.id.re_enter_pass_input_layout).toString());
        assertFalse(view(R.id.action_signup).isEnabled());
        type(R.id.pass_input_layout, "secret124");
        // Changing the first password clears the re-entered one.
        assertEquals("", ((TextInputLayout) view(R.id.re_enter_pass_input_layout)).getEditText().getText().toString());
    }

    @Test
    public void typingClearsRestoreError() {
        click(R.id.action_forgot_password);
        type(R.id.email_input_layout, "bad");
        click(R.id.action_submit);
        assertEquals("Please enter a valid email address", error(R.id.email_input_layout).toString());
        assertFalse(view(R.id.action_submit).isEnabled());
        type(R.id.email_input_layout, "bad@example.com");
        // Typing into the field clears the error left by submit and enables submit again.
        assertNull(error(R.id.email_input_layout));
        assertTrue(view(R.id.action_submit).isEnabled());
    }

    @Test
    public void recreatedScreenViewDropsTheOldViewsUpdates() {
        int[] fields = {R.id.email_input_layout, R.id.pass_input_layout, R.id.zip_code_input_layout, R.id.re_enter_pass_input_layout};
        String[] values = {"reader@example.com", "secret123", "95401", "secret123"};
        int[] buttons = {R.id.action_login, R.id.action_signup};
        FragmentManager fm = activity.getFragmentManager();
        for (int button : buttons) {
            if (button == R.id.action_signup) activity.gotoSignUp();
            idle();
            TextView[] old = new TextView[fields.length];
            for (int i = 0; i < fields.length; i++) {
                // The login screen has no zip or re-enter field, so their slots stay null and are
                // skipped later.
                if (view(fields[i]) != null) old[i] = ((TextInputLayout) view(fields[i])).getEditText();
            }
            Fragment screen = fm.findFragmentById(R.id.fragment_container);
            // Detaching and attaching the fragment rebuilds its view, so the saved EditTexts now
            // belong to a discarded view.
            fm.beginTransaction().detach(screen).commitNow();
            fm.beginTransaction().attach(screen).commitNow();
            for (int i = 0; i < fields.length; i++) {
                if (old[i] != null) old[i].setText(values[i]);
            }
            // Valid text typed into the discarded fields must not enable the current screen's
            // button.
            assertFalse(view(button).isEnabled());
        }
    }
}
