/*
 * Holds the two compiled password patterns, one for the login screen and one for registration.
 * PaywallComponent builds it once, and LoginActivity reads it through the getters.
 */
package com.main.paywall;

import java.util.regex.Pattern;

/**
 * The password rules of the login and sign-up screens.
 */
public class LoginConfig {

    private final Pattern passwordPattern;
    private final Pattern registrationPasswordPattern;

    public LoginConfig(Pattern passwordPattern, Pattern registrationPasswordPattern) {
        this.passwordPattern = passwordPattern;
        this.registrationPasswordPattern = registrationPasswordPattern;
    }

    public Pattern getPasswordPattern() {
        return passwordPattern;
    }

    public Pattern getRegistrationPasswordPattern() {
        return registrationPasswordPattern;
    }
}
