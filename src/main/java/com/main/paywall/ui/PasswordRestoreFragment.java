/*
 * Drives a password-restore form: one email field, a submit button, and links to cancel, log in or
 * sign up, each routed to the host through Interaction. Text changes clear the validation subject
 * and leaving the field re-validates it. combineLatest of these two streams enables submit only
 * for non-empty text with no message. A valid submit hands the address to the host, which later
 * calls submittedEmailForPasswordRestore to swap the submit container for the success container.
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.main.paywall.TextFormatter;
import com.main.paywall.util.Common;
import com.santarosapressdemocrat.android.prod.R;
import com.tgam.IMainApp;
import com.tgam.design.widget.AutoResetTextInputLayout;
import com.tgam.utils.RxBindings;
import com.tgam.utils.Utils;

import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.FuncN;
import rx.functions.Functions;
import rx.subjects.BehaviorSubject;

public class PasswordRestoreFragment extends Fragment {
	private Interaction interaction;
	private AutoResetTextInputLayout emailView;
	private View submitView;
	private View submitContainer;
	private View successContainer;
	/**
	 * Seeded with null so combineLatest can emit at once, and null means no error. Text changes
	 * and submit clicks write to it.
	 */
	private BehaviorSubject<String> mEmailValidations = BehaviorSubject.create((String) null);
	private Subscription subscription;

	public interface Interaction {
		void setTitle(String title);
		void cancelRegistration();
		void gotoLogin();
		void gotoSignUp();
		void submitEmailForPasswordRestore(String emailAddress);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both onAttach overloads run this check before the cast.
		Utils.ensureImplements(context, Interaction.class);
		interaction = (Interaction)context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		((IMainApp)getActivity().getApplication()).getPaywallComponent().getLoginConfig();

		return inflater.inflate(R.layout.fragment_password_restore, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// This must run before interaction is nulled; it asks the host to clear the title as the
		// fragment leaves.
		interaction.setTitle(null);
		interaction = null;

		if(subscription != null) {
			subscription.unsubscribe();
		}
		subscription = null;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		emailView = view.findViewById(R.id.email_input_layout);
		submitContainer = view.findViewById(R.id.submit_container);
		successContainer = view.findViewById(R.id.success_container);
		submitView = view.findViewById(R.id.action_submit);

		// Each new view starts in the submit state, even if an earlier view had reached success.
		submitContainer.setVisibility(View.VISIBLE);
		successContainer.setVisibility(View.GONE);

		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isEmailValid sets the layout error itself when it fails. The subject push in
				// either branch also drives the submit button through ViewState.
				if(isEmailValid()) {
					mEmailValidations.onNext(null);
					Utils.hideKeyboard(getActivity());
					interaction.submitEmailForPasswordRestore(emailView.getEditText().getText().toString());
				} else {
					mEmailValidations.onNext(getString(R.string.invalid_email_address));
				}
			}
		});

		View cancel = view.findViewById(R.id.action_cancel);

		cancel.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("ConstantConditions")
			@Override
			public void onClick(View v) {
				interaction.cancelRegistration();
			}
		});

		// The click listener works for any view type, but the underlined label is applied only
		// when the view is a TextView.
		if(cancel instanceof TextView) {
			TextView cancelForm = (TextView) cancel;

			cancelForm.setText(
					new TextFormatter().parts(
							getString(R.string.login_restore_cancel)).format(
							new TextFormatter.TextStyle(getActivity().getColor(R.color.underline), false, 0f, true)));
		}

		View login = view.findViewById(R.id.action_login);

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				interaction.gotoLogin();
			}
		});

		TextView signUp = view.findViewById(R.id.action_sign_up);
		signUp.setText(makeSignUpText());
		signUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				interaction.gotoSignUp();
			}
		});

		Observable<CharSequence> emailChanges =
				RxBindings.textChanges(emailView.getEditText())
						.doOnNext(new Action1<CharSequence>() {
							@Override
							public void call(CharSequence charSequence) {
								mEmailValidations.onNext(null);
							}
						});

		// Only focus losses pass this filter, so entering the field never validates it.
		Observable<String> emailValidations = RxBindings.focusChanges(emailView.getEditText())
				.filter(new Func1<Boolean, Boolean>() {
					@Override
					public Boolean call(final Boolean hasFocus) {
						return !hasFocus;
					}
				})
				.map(new Func1<Boolean, String>() {
					@Override
					public String call(Boolean hasFocus) {
						// As on submit, a failure here also sets the layout error through
						// isEmailValid.
						if (isEmailValid())
							return null;
						return getString(R.string.invalid_email_address);
					}
				}).mergeWith(mEmailValidations);

		List<Observable<?>> sources = Arrays.asList(emailChanges, emailValidations);

		Func2<CharSequence, String, ViewState> stateBuilder = new Func2<CharSequence, String, ViewState>() {
			@Override
			public ViewState call(CharSequence emailText, String emailValidationMessage) {
				ViewState viewState = new ViewState();

				viewState.emailText = emailText;
				viewState.emailValidationMessage = emailValidationMessage;
				return viewState;
			}
		};

		FuncN<ViewState> combiner = Functions.fromFunc(stateBuilder);
		// Emits once both sources have produced a value, then again on every later change to
		// either one.
		Observable<ViewState> viewStates = Observable.combineLatest(sources, combiner);

		// A recreated view releases the previous view's subscription first.
		if(subscription != null) {
			subscription.unsubscribe();
		}
		subscription = viewStates.subscribe(new Action1<ViewState>() {
			@Override
			public void call(ViewState viewState) {
				submitView.setEnabled(viewState.isSubmitEnabled());
			}
		});
	}

	/**
	 * Must be called after onViewCreated, because the containers are null before it.
	 */
	public void submittedEmailForPasswordRestore() {
		submitContainer.setVisibility(View.GONE);
		successContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * A missing EditText counts as empty and fails. Example: "" fails without reaching the
	 * pattern, while non-empty text is matched against Common.emailPattern. Any failure sets the
	 * layout error as a side effect.
	 */
	private boolean isEmailValid() {
		CharSequence target = emailView.getEditText() == null ? "" : emailView.getEditText().getText();
		boolean valid = !TextUtils.isEmpty(target) && Common.emailPattern.matcher(target).matches();
		if (!valid) emailView.setError(getString(R.string.invalid_email_address));
		return valid;
	}

	private CharSequence makeSignUpText() {

		return
				new TextFormatter().parts(getString(R.string.login_create_account_part1),
						getString(R.string.login_create_account_part2)).format(
						new TextFormatter.TextStyle(0, false, 0f),
						new TextFormatter.TextStyle(getActivity().getColor(R.color.link), false, 0f, true));
	}

	public class ViewState {
		CharSequence emailText;
		String emailValidationMessage;

		/**
		 * Example: non-empty text with a null message gives true; any message, or empty text,
		 * disables submit.
		 */
		public boolean isSubmitEnabled() {
			return !TextUtils.isEmpty(emailText) && emailValidationMessage == null;
		}
	}

	/**
	 * Same check and cast as the Context overload, for attachment through the Activity callback.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Utils.ensureImplements(activity, Interaction.class);
		interaction = (Interaction)activity;
	}
}
