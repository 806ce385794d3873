/*
 * Compiles the login and registration password patterns from string resources once, when the
 * Application creates it, and hands them out as one LoginConfig. An invalid pattern resource makes
 * Pattern.compile throw PatternSyntaxException during construction.
 */
package com.main.paywall;

import android.content.Context;

import com.santarosapressdemocrat.android.prod.R;

import java.util.regex.Pattern;

/**
 * The paywall's settings, made once by the Application.
 */
public class PaywallComponent {

    private final LoginConfig loginConfig;

    public PaywallComponent(Context context) {
        loginConfig = new LoginConfig(Pattern.compile(context.getString(R.string.password_pattern)),
                Pattern.compile(context.getString(R.string.registration_password_pattern)));
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }
}
