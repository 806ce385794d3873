/*
 * Drives a login form for email and password plus alternative sign-in buttons, and reports to the
 * host activity through the nested Interaction contract. Text changes, focus-driven validation
 * messages and a progress flag each become an Rx stream. combineLatest merges the five latest
 * values into a ViewState, and onViewStateChanged applies it to the login button, to the focused
 * field's error and to the host's progress display. Typing in a field pushes null into that
 * field's validation subject, so its error clears until the next focus change or login click. The
 * host must implement Interaction, and onDetach releases the combined subscription.
 */
package com.main.paywall.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.config.AccountConfig;
import com.google.android.material.textfield.TextInputLayout;
import com.main.paywall.TextFormatter;
import com.main.paywall.login.LoginHelper;
import com.main.paywall.util.Common;
import com.santarosapressdemocrat.android.prod.R;
import com.tgam.IMainApp;
import com.tgam.config.DefaultConfigManager;
import com.tgam.utils.RxBindings;
import com.tgam.utils.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func5;
import rx.functions.FuncN;
import rx.functions.Functions;
import rx.subjects.BehaviorSubject;

public class LoginFragment extends Fragment {

	/**
	 * Host activity, cast at attach time and cleared in onDetach; the click handlers and
	 * validators that call it assume the fragment is still attached.
	 */
	private Interaction interaction;
	/**
	 * Attached context, used in onViewCreated to reach the application's config manager.
	 */
	private Context context;

	private TextInputLayout email;
	private TextInputLayout password;
	private Button loginButton;
	private Button swgLoginButton;
	private Button fbLoginButton;
	private Button auth0LoginButton;
	/**
	 * Seeded with null so combineLatest gets a value at once, and null means no error. Text
	 * changes write null to it, and login clicks write an error message or null.
	 */
	private BehaviorSubject<String> mLoginValidation = BehaviorSubject.create((String) null);
	private BehaviorSubject<String> mPasswordValidation = BehaviorSubject.create((String) null);
	/**
	 * Seeded false. It is true while a login is in flight, which disables the login button through
	 * ViewState.
	 */
	private BehaviorSubject<Boolean> progressChanges = BehaviorSubject.create(false);
	private Subscription subscription = null;

	/**
	 * Builds the three-part forgot-password label: the middle part uses the link colour and the
	 * outer two share the plain style.
	 */
	private CharSequence makePasswordRestoreText() {
		TextFormatter.TextStyle plainStyle = new TextFormatter.TextStyle(0, false,0f);

		return
				new TextFormatter().parts(
						getString(R.string.login_forgot_your_password_part1),
						getString(R.string.login_forgot_your_password_part2),
						getString(R.string.login_forgot_your_password_part3)).format(
						plainStyle,
						new TextFormatter.TextStyle(getActivity().getColor(R.color.link), false, 0f, true),
						plainStyle);
	}

	/**
	 * Builds the two-part sign-up label, with only the second part in the link colour.
	 */
	private CharSequence makeSignUpText() {

		return
				new TextFormatter().parts(
						getString(R.string.login_create_account_part1),
						getString(R.string.login_create_account_part2)).format(
						new TextFormatter.TextStyle(0, false,0f),
						new TextFormatter.TextStyle(getActivity().getColor(R.color.link), false, 0f, true));
	}

	/**
	 * Applies one combined state. Errors are updated only on the field that has focus. Clearing
	 * the error with an empty string and turning error mode off first resets the layout, so a null
	 * message leaves no error shown.
	 */
	private void onViewStateChanged(ViewState viewState) {

		loginButton.setEnabled(viewState.isLoginButtonEnabled());

		if(email.hasFocus()) {
			email.setHintAnimationEnabled(false);
			email.setError("");
			email.setErrorEnabled(false);
			email.setError(viewState.loginValidationMessage);
		}

		if(password.hasFocus()) {
			password.setHintAnimationEnabled(false);
			password.setError("");
			password.setErrorEnabled(false);
			password.setError(viewState.passwordValidationMessage);
		}

		interaction.showProgress(viewState.showProgress);
	}

	/**
	 * A null field counts as empty. With suppressEmptyError, empty text is valid. Otherwise empty
	 * text must match the pattern. A null pattern accepts any text.
	 */
	private boolean validateField(EditText field, @Nullable Pattern pattern, boolean suppressEmptyError) {
		CharSequence target = field == null ? "" : field.getText();
		boolean empty = TextUtils.isEmpty(target);
		if (suppressEmptyError && empty) return true;
		// Example: with suppressEmptyError false, empty text and a null pattern still return true.
		return pattern == null || pattern.matcher(target).matches();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement Interaction; the Context
		// overload below does the same.
		interaction = (Interaction)activity;
		context = activity;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		interaction = (Interaction)context;
		this.context = context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		((IMainApp)getActivity().getApplication()).getPaywallComponent().getLoginConfig();

		return inflater.inflate(R.layout.fragment_login, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Nulling the host and unsubscribing stops later state emissions from reaching a detached
		// fragment.
		interaction = null;
		if(subscription != null) {
			subscription.unsubscribe();
			subscription = null;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		email = view.findViewById(R.id.email_input_layout);
		password = view.findViewById(R.id.pass_input_layout);
		TextView forgotPassword = view.findViewById(R.id.action_forgot_password);
		TextView signUp = view.findViewById(R.id.action_sign_up);
		loginButton = view.findViewById(R.id.action_login);
		swgLoginButton = view.findViewById(R.id.action_swg);
		fbLoginButton = view.findViewById(R.id.action_fb);

		ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) signUp.getLayoutParams();

		// Each keystroke resets the email error to null, so an error that was shown disappears as
		// soon as the user edits the field.
		Observable<CharSequence> emailChanges =
				RxBindings.textChanges(email.getEditText())
						.doOnNext(new Action1<CharSequence>() {
							@Override
							public void call(CharSequence charSequence) {
								mLoginValidation.onNext(null);
							}
						});

		Observable<CharSequence> passwordChanges =
				RxBindings.textChanges(password.getEditText())
						.doOnNext(new Action1<CharSequence>() {
							@Override
							public void call(CharSequence charSequence) {
								mPasswordValidation.onNext(null);
							}
						});

		// Makes the first focus gain silent: until the field has been left once, gaining focus
		// yields null. Any other event sets the flag and validates. For example, leaving the field
		// empty gives the blank message, and leaving text the pattern rejects gives the
		// invalid-address message.
		final AtomicBoolean emailHasBeenFocused = new AtomicBoolean(false);
		Observable<String> emailValidations = RxBindings.focusChanges(email.getEditText())
				.map(new Func1<Boolean, String>() {
					@Override
					public String call(Boolean hasFocus) {
						if (hasFocus && !emailHasBeenFocused.get()) return null;
						emailHasBeenFocused.set(true);
						// The blank check uses trimmed text, so "   " counts as blank, but the
						// pattern check below sees the untrimmed text.
						String target = email.getEditText().getText().toString().trim();
						if(TextUtils.isEmpty(target)) return getString(R.string.login_field_cannot_be_blank);
						if (!validateField(email.getEditText(), Common.emailPattern, true))
							return getString(R.string.invalid_email_address);
						return null;
					}
				}).mergeWith(mLoginValidation);

		// Same first-focus rule as the email field, but using the host's password pattern; a null
		// pattern accepts any non-blank text.
		final AtomicBoolean pwHasBeenFocused = new AtomicBoolean(false);
		Observable<String> passwordValidations = RxBindings.focusChanges(password.getEditText())
				.map(new Func1<Boolean, String>() {
					@Override
					public String call(Boolean hasFocus) {
						if (hasFocus && !pwHasBeenFocused.get()) return null;
						pwHasBeenFocused.set(true);
						String target = password.getEditText().getText().toString().trim();
						if(TextUtils.isEmpty(target)) return getString(R.string.login_field_cannot_be_blank);
						if ((!validateField(password.getEditText(), interaction.getPasswordPatternFromClient(), true))) {
							return getString(R.string.invalid_password);
						}
						return null;
					}
				}).mergeWith(mPasswordValidation);

		// Parameter order matches the order of sources below; changing one without the other hands
		// the wrong values to each field.
		Func5<CharSequence, CharSequence, String, String, Boolean, ViewState> stateBuilder =
				new Func5<CharSequence, CharSequence, String, String, Boolean, ViewState>() {
					@Override
					public ViewState call(CharSequence loginText, CharSequence passwordText, String loginValidationMessage,
										  String passwordValidationMessage, Boolean showProgress) {
						ViewState viewState = new ViewState();

						viewState.loginText = loginText;
						viewState.passwordText = passwordText;
						viewState.loginValidationMessage = loginValidationMessage;
						viewState.passwordValidationMessage = passwordValidationMessage;
						viewState.showProgress = showProgress;

						return viewState;
					}
				};

		List<Observable<?>> sources = Arrays.asList(emailChanges, passwordChanges, emailValidations, passwordValidations, progressChanges);
		FuncN<ViewState> combiner = Functions.fromFunc(stateBuilder);
		// Emits only after all five sources have each emitted once; the subjects supply their
		// seeds immediately.
		Observable<ViewState> viewStates = Observable.combineLatest(sources, combiner);

		// Kept so onDetach can release it; a recreated view releases the previous one first.
		if(subscription != null) {
			subscription.unsubscribe();
		}
		subscription = viewStates.subscribe(new Action1<ViewState>() {
			@Override
			public void call(ViewState viewState) {
				LoginFragment.this.onViewStateChanged(viewState);
			}
		});

		forgotPassword.setText(makePasswordRestoreText());
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				interaction.gotoRestorePassword();
			}
		});

		signUp.setText(makeSignUpText());
		signUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast after gotoSignUp requires the host to be a LoginActivity and throws
				// otherwise.
				interaction.gotoSignUp();
				((LoginActivity)getActivity()).toggleLoginRegisterState(LoginActivity.STATE_REGISTER);
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the focus path, empty text is not exempt and must match the pattern. Both
				// messages are pushed before the combined check, so both fields get current
				// results.
				boolean emailValid = validateField(email.getEditText(), Common.emailPattern, false);
				mLoginValidation.onNext(!emailValid ? getString(R.string.invalid_email_address) : null);

				boolean passwordValid = validateField(password.getEditText(), interaction.getPasswordPatternFromClient(), false);
				mPasswordValidation.onNext(!passwordValid ? getString(R.string.invalid_password) : null);

				if(emailValid && passwordValid) {
					((IMainApp)getActivity().getApplication()).getPaywallComponent().getLoginConfig();
					Utils.hideKeyboard(getActivity());
					// Setting progress disables the login button until updateUI clears it.
					progressChanges.onNext(true);
					// The raw, untrimmed field text is passed on.
					interaction.connectForLogin(new LoginHelper(email.getEditText().getText().toString(),
							password.getEditText().getText().toString()));
				}
			}
		});

		DefaultConfigManager defaultConfigManager = ((IMainApp)context.getApplicationContext()).getConfigManager();
		com.config.AppConfig appConfig2 = (com.config.AppConfig) defaultConfigManager.getAppConfig();
		AccountConfig accountConfig = appConfig2.getAccountConfig();
		// A missing account config hides the Google sign-in button, just as a disabled flag does.
		boolean swgEnabled = accountConfig != null && accountConfig.isSwgLoginEnabled();

		if(swgEnabled) {
			swgLoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					progressChanges.onNext(true);
					interaction.connectForLogin(new LoginHelper(LoginHelper.Provider.GOOGLE));
				}
			});
		}
		else swgLoginButton.setVisibility(View.GONE);

		// The FB button is wired with no config check.
		fbLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressChanges.onNext(true);
				interaction.connectForLogin(new LoginHelper(LoginHelper.Provider.FB));
			}
		});
	}

	/**
	 * The host calls this when a login attempt ends or changes. An empty or null message keeps the
	 * current button label.
	 */
	public void updateUI(boolean showProgress, String message) {
		progressChanges.onNext(showProgress);
		if (!TextUtils.isEmpty(message)) {
			loginButton.setText(message);
		}
	}


	/**
	 * A snapshot of the five combined inputs, rebuilt on every emission.
	 */
	public static class ViewState {
		CharSequence loginText;
		CharSequence passwordText;
		String loginValidationMessage;
		String passwordValidationMessage;
		boolean showProgress;

		/**
		 * Example: both fields filled, no messages and no progress give true. Any validation
		 * message, or progress set to true, gives false.
		 */
		public boolean isLoginButtonEnabled() {
			return !TextUtils.isEmpty(loginText) && !TextUtils.isEmpty(passwordText) &&
					loginValidationMessage == null && passwordValidationMessage == null &&
					!showProgress;
		}
	}

	/**
	 * The contract the host activity must implement; both onAttach overloads cast the host to it.
	 */
	public interface Interaction {
		void gotoSignUp();
		void gotoRestorePassword();
		Pattern getPasswordPatternFromClient();
		void showProgress(boolean show);
		void connectForLogin(LoginHelper loginHelper);
	}
}
