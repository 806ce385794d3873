/*
 * Stand-in for the sign-in service, which is not part of this code. Accounts are kept in memory for
 * as long as the process lives; Google and Facebook sign-in are not available. Answers arrive later
 * on the main thread, as a network answer would.
 */
package com.main.paywall.service;

import android.os.Handler;
import android.os.Looper;

import com.main.paywall.login.LoginHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps registered requests in one process-wide map keyed by email, so a duplicate email is
 * refused. Login rejects Google and Facebook providers first, then checks against the stored
 * request's password. Every answer, failures included, is posted to the main thread rather than
 * given during the call.
 */
public final class SignInService {

    public interface Callback {
        void onAnswer(boolean success, String message);
    }

    private static final SignInService INSTANCE = new SignInService();

    private final Map<String, LoginHelper> accounts = new HashMap<>();

    private SignInService() {
    }

    public static SignInService get() {
        return INSTANCE;
    }

    public void login(LoginHelper request, Callback callback) {
        if (request.getProvider() == LoginHelper.Provider.GOOGLE) {
            answer(callback, false, "Google sign-in is not available here");
        } else if (request.getProvider() == LoginHelper.Provider.FB) {
            answer(callback, false, "Facebook sign-in is not available here");
        } else if (!accounts.containsKey(request.getEmail())) {
            answer(callback, false, "No account for " + request.getEmail());
        } else if (!accounts.get(request.getEmail()).getPassword().equals(request.getPassword())) {
            answer(callback, false, "Wrong password");
        } else {
            answer(callback, true, "Logged in as " + request.getEmail());
        }
    }

    public void register(LoginHelper request, Callback callback) {
        if (accounts.containsKey(request.getEmail())) {
            answer(callback, false, "An account already exists for " + request.getEmail());
        } else {
            accounts.put(request.getEmail(), request);
            answer(callback, true, "Account created for " + request.getEmail());
        }
    }

    public void restorePassword(String email, Callback callback) {
        sendLink(email, "A password reset link was sent to ", callback);
    }

    public void resendLink(String email, Callback callback) {
        sendLink(email, "A confirmation link was sent to ", callback);
    }

    private void sendLink(String email, String sent, Callback callback) {
        boolean known = accounts.containsKey(email);
        answer(callback, known, known ? sent + email : "No account for " + email);
    }

    private static void answer(final Callback callback, final boolean success, final String message) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAnswer(success, message));
    }
}
