/*
 * Each paywall fragment calls the Interaction methods, which swap fragments, read password
 * patterns from the Application's PaywallComponent, or send a request to SignInService. An answer
 * is handed back only to the fragment still in the container, found by its type, so a reply for a
 * screen the user has left is dropped. The exceptions are login success, which finishes the
 * activity, and failures shown as toasts. registeredEmail ties a registration to a later resend
 * and survives recreation through the saved state.
 */
package com.main.paywall.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.main.paywall.LoginConfig;
import com.main.paywall.login.LoginHelper;
import com.main.paywall.service.SignInService;
import com.santarosapressdemocrat.android.prod.R;
import com.tgam.IMainApp;

import java.util.regex.Pattern;

/**
 * Hosts the paywall screens: login, sign-up, password restore and email confirmation. Requests go
 * to the sign-in service; its answers go back to the screen shown. A successful login ends the
 * activity with RESULT_OK.
 */
public class LoginActivity extends Activity implements LoginFragment.Interaction,
        EmailRegistrationFragment.Interaction, PasswordRestoreFragment.Interaction, EmailConfirmFragment.Interaction {

    /**
     * Any value other than STATE_REGISTER passed to toggleLoginRegisterState shows the login
     * title.
     */
    public static final int STATE_LOGIN = 0;
    public static final int STATE_REGISTER = 1;

    private View progress;
    /** The email of the last registration, for resending its confirmation link. */
    private String registeredEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        progress = findViewById(R.id.progress);
        // Only a fresh start adds the login screen. After recreation the fragment manager restores
        // the shown fragment itself, and adding a login screen again would replace it.
        if (savedInstanceState == null) {
            gotoLogin();
        } else {
            registeredEmail = savedInstanceState.getString("registeredEmail");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("registeredEmail", registeredEmail);
    }

    /**
     * Shows the login (0) or the registration (1) title.
     */
    public void toggleLoginRegisterState(int state) {
        setTitle(getString(state == STATE_REGISTER ? R.string.login_title_register : R.string.login_title_login));
    }

    /** Swaps the screen, then runs {@code then}, after the old screen's teardown. */
    private void show(Fragment fragment, Runnable then) {
        // runOnCommit runs once the transaction is applied, so the title or progress change
        // follows the new fragment being in place.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).runOnCommit(then).commit();
    }

    private Fragment current() {
        // The answer callbacks use this to check which screen is showing when a reply arrives,
        // since the user may have moved on.
        return getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private LoginConfig loginConfig() {
        // Works only while the Application implements IMainApp, as MainApp does.
        return ((IMainApp) getApplication()).getPaywallComponent().getLoginConfig();
    }

    @Override
    public void gotoLogin() {
        show(new LoginFragment(), () -> toggleLoginRegisterState(STATE_LOGIN));
    }

    @Override
    public void cancelRegistration() {
        gotoLogin();
    }

    @Override
    public void gotoSignUp() {
        show(new EmailRegistrationFragment(), () -> toggleLoginRegisterState(STATE_REGISTER));
    }

    @Override
    public void gotoRestorePassword() {
        show(new PasswordRestoreFragment(), () -> setTitle(getString(R.string.login_title_restore)));
    }

    /**
     * Required with a String parameter by one of the Interaction interfaces, since Activity itself
     * declares setTitle with CharSequence. It only forwards the title.
     */
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public Pattern getPasswordPatternFromClient() {
        return loginConfig().getPasswordPattern();
    }

    @Override
    public Pattern getRegistrationPasswordPatternFromClient() {
        return loginConfig().getRegistrationPasswordPattern();
    }

    @Override
    public void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void connectForLogin(LoginHelper loginHelper) {
        // A failure reaches the login screen only if that screen is still showing; otherwise the
        // message is dropped.
        SignInService.get().login(loginHelper, (success, message) -> {
            if (success) {
                setResult(RESULT_OK);
                finish();
            } else if (current() instanceof LoginFragment) {
                ((LoginFragment) current()).updateUI(false, message);
            }
        });
    }

    @Override
    public void connectForRegistration(LoginHelper loginHelper) {
        SignInService.get().register(loginHelper, (success, message) -> {
            if (success) {
                // Stored before the screen changes, so a later resendLink knows the address;
                // onSaveInstanceState carries it across recreation.
                registeredEmail = loginHelper.getEmail();
                // Progress is turned off only after the confirmation screen is in place.
                show(new EmailConfirmFragment(), () -> showProgress(false));
            } else if (current() instanceof EmailRegistrationFragment) {
                ((EmailRegistrationFragment) current()).updateUI(false, message);
            }
        });
    }

    @Override
    public void submitEmailForPasswordRestore(String emailAddress) {
        // This request turns progress on here and off in its callback, whatever the outcome.
        showProgress(true);
        SignInService.get().restorePassword(emailAddress, (success, message) -> {
            showProgress(false);
            // A success while another screen is showing does nothing, while a failure is toasted
            // whichever screen is showing.
            if (success && current() instanceof PasswordRestoreFragment) {
                ((PasswordRestoreFragment) current()).submittedEmailForPasswordRestore();
            } else if (!success) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void resendLink() {
        // The service's message is toasted whether or not the resend succeeded.
        SignInService.get().resendLink(registeredEmail, (success, message) ->
                Toast.makeText(this, message, Toast.LENGTH_LONG).show());
    }
}
