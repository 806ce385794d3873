/*
 * Carries the input of one sign-in or registration request to the sign-in service. A login carries
 * an email and password, a registration adds first name, last name and zip code, and a provider
 * sign-in carries only a Provider. Every public constructor goes through the private one, so the
 * fields a request does not use stay null.
 */
package com.main.paywall.login;

/**
 * One sign-in or registration request: an email account, or a provider's.
 */
public class LoginHelper {

    public enum Provider { GOOGLE, FB }

    private final String email;
    private final String password;
    private final String firstName;
    private final String lastName;
    private final String zipCode;
    private final Provider provider;

    public LoginHelper(String email, String password) {
        this(email, password, null, null, null, null);
    }

    public LoginHelper(String email, String password, String firstName, String lastName, String zipCode) {
        this(email, password, firstName, lastName, zipCode, null);
    }

    /**
     * A provider request leaves email and password null, so getEmail and getPassword return null
     * for it.
     */
    public LoginHelper(Provider provider) {
        this(null, null, null, null, null, provider);
    }

    private LoginHelper(String email, String password, String firstName, String lastName, String zipCode,
                        Provider provider) {
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.zipCode = zipCode;
        this.provider = provider;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    /** Null for an email account. */
    public Provider getProvider() {
        return provider;
    }
}
