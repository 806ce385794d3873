/*
 * Shows a sign-up form for email, zip code, password and re-entered password, checks each field as
 * focus moves between them, and passes the entered values to the hosting activity for
 * registration. Each field's text changes and focus changes become Rx streams. Focus changes yield
 * an error message or null, and text changes clear that field's message through a BehaviorSubject.
 * All nine streams are combined into a ViewState, which enables the register button, shows the
 * focused field's error and switches the host's progress indicator. The host must implement
 * Interaction, and onDetach releases the subscription that onViewCreated creates.
 */
package com.main.paywall.ui

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout
import com.main.paywall.TextFormatter
import com.main.paywall.login.LoginHelper
import com.main.paywall.util.Common
import com.santarosapressdemocrat.android.prod.R
import com.tgam.utils.Intents
import com.tgam.utils.RxBindings
import com.tgam.utils.Utils

import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.functions.Func1
import rx.functions.Func9
import rx.functions.Functions
import rx.subjects.BehaviorSubject

/**
 * The Fragment is the platform android.app.Fragment, so the host activity is reached through
 * `activity` and the attach callbacks.
 */
class EmailRegistrationFragment : Fragment() {

    private lateinit var firstName: TextInputLayout
    private lateinit var lastName: TextInputLayout
    private lateinit  var email: TextInputLayout
    private lateinit  var zipCode: TextInputLayout
    private lateinit  var password: TextInputLayout
    private lateinit  var reEnterPassword: TextInputLayout

    private lateinit var createAccountDesc: TextView
    private lateinit  var registerButton: Button

    /**
     * Each subject's starting null makes its merged validation stream emit once on subscription,
     * so combineLatest does not wait for a focus change. Later a text change pushes null to clear
     * the message, and a register click pushes the result of its own check.
     */
    private val mEmailValidation = BehaviorSubject.create<String?>(null as String?)
    private  val mZipCodeValidation = BehaviorSubject.create<String?>(null as String?)
    private val mPasswordValidation = BehaviorSubject.create<String?>(null as String?)
    private  val mReEnterPasswordValidation = BehaviorSubject.create<String?>(null as String?)
    /**
     * Starts false. A register click sets it to true, and updateUI sets it after that.
     */
    private  val progressChanges = BehaviorSubject.create(false)

    /**
     * Holds the combineLatest subscription across view recreation, so that the next onViewCreated
     * or onDetach can release it.
     */
    private var subscription: Subscription? = null
    private  var interaction: Interaction? = null

    /**
     * A snapshot of one combineLatest emission. The first and last name fields have no counterpart
     * here and never affect the button.
     */
    class ViewState {
        var firstNameText: CharSequence? = null
        var lastNameText: CharSequence? = null
        var loginText: CharSequence? = null
        var passwordText: CharSequence? = null
        var zipCodeText: CharSequence? = null
        var reEnterPasswordText: CharSequence? = null
        var loginValidationMessage: String? = null
        var zipCodeValidationMessage: String? = null
        var passwordValidationMessage: String? = null
        var reEnterPasswordValidationMessage: String? = null
        var showProgress: Boolean = false

        fun isLoginButtonEnabled(activity: Context?, isZipRequired: Boolean): Boolean {
            if(isZipRequired){
                return (!TextUtils.isEmpty(loginText)
                        && !TextUtils.isEmpty(zipCodeText)
                        && !TextUtils.isEmpty(passwordText)
                        && !TextUtils.isEmpty(reEnterPasswordText)
                        && passwordText?.toString() == reEnterPasswordText?.toString()
                        && loginValidationMessage == null
                        && zipCodeValidationMessage == null
                        && passwordValidationMessage == null
                        && reEnterPasswordValidationMessage == null  && !showProgress)
            }else{
                // Without the zip requirement only email and password are checked, so the
                // re-entered password is ignored.
                return (!TextUtils.isEmpty(loginText)
                        && !TextUtils.isEmpty(passwordText)
                        && loginValidationMessage == null
                        && passwordValidationMessage == null  && !showProgress)
            }

        }


    }

    private fun onViewStateChanged(state: ViewState) {
        // The literal true means the zip and re-entered password rules always apply to the button.
        registerButton.isEnabled = state.isLoginButtonEnabled(activity, true)


        // Only the field that holds focus when a state arrives has its error rewritten, and every
        // other field keeps whatever it showed before. The field's error is first set to "" and
        // then disabled, which removes the old message before the new one is set. A null message
        // leaves the error hidden.
        if (this.email.hasFocus()) {
            email.isHintAnimationEnabled = false
            email.error = ""
            email.isErrorEnabled = false
            email.error = state.loginValidationMessage
        }

        if (this.zipCode.hasFocus()) {
            zipCode.isHintAnimationEnabled = false
            zipCode.error = ""
            zipCode.isErrorEnabled = false
            zipCode.error = state.zipCodeValidationMessage
        }

        if (this.password.hasFocus()) {
            password.isHintAnimationEnabled = false
            password.error = ""
            password.isErrorEnabled = false
            password.error = state.passwordValidationMessage
        }

        if (this.reEnterPassword.hasFocus()) {
            reEnterPassword.isHintAnimationEnabled = false
            reEnterPassword.error = ""
            reEnterPassword.isErrorEnabled = false
            reEnterPassword.error = state.reEnterPasswordValidationMessage
        }

        // Requires an attached host. The !! throws if interaction is null.
        interaction!!.showProgress(state.showProgress)
    }

    /**
     * Builds a five-part sentence. Styles are matched to the parts by position, so the second part
     * links to the terms of service, the fourth links to the privacy policy, and the rest,
     * including the closing ".", stay plain.
     */
    private fun setUpCreateAccountDesc() {
        val lines = arrayOf(
                getString(R.string.login_create_account_desc1),
                getString(R.string.login_create_account_desc2),
                getString(R.string.login_create_account_desc3),
                getString(R.string.login_create_account_desc4),
                ".")

        val termsOfServiceUrl = getString(R.string.terms_of_service_url)
        val privacyPolicyUrl = getString(R.string.privacy_and_terms_url)

        val regularStyle = TextFormatter.TextStyle(0, false, 0.0f)
        val termsLinkStyle = TextFormatter.TextStyle(activity.getColor(R.color.link), false, 0.0f, true,
                object : TextFormatter.ClickableSpanCallback {
                    override fun onClick(view: View) {
                        // An empty URL resource turns the link into a no-op rather than opening a
                        // blank address.
                        if (!TextUtils.isEmpty(termsOfServiceUrl)) {
                            Intents.openUrl(activity, termsOfServiceUrl)
                        }
                    }
                })
        val privacyLinkStyle = TextFormatter.TextStyle(activity.getColor(R.color.link), false, 0.0f, true,
                object : TextFormatter.ClickableSpanCallback {
                    override fun onClick(view: View) {
                        if (!TextUtils.isEmpty(privacyPolicyUrl)) {
                            Intents.openUrl(activity, privacyPolicyUrl)
                        }
                    }
                })

        // The number and order of styles must match the five entries of lines, one style per part.
        val text = TextFormatter().parts(*lines).format(regularStyle, termsLinkStyle, regularStyle, privacyLinkStyle, regularStyle)
        createAccountDesc.text = text
        createAccountDesc.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Validates the content of a field against a pattern.
     *
     * @param text The EditText field to be validated. Passing in null is treated as empty input.
     * @param pattern The regex Pattern to be used to validate the input. Passing null to this argument
     *                will result in a return value of true.
     * @param allowEmpty If true, a field will pass validation even if it's empty.
     * @return true if validation passes, false otherwise.
     */
    private fun validateField(text: EditText?,
                              pattern: Pattern?,
                              allowEmpty: Boolean): Boolean {
        val input = if (text == null) "" else text.text
        if (allowEmpty && TextUtils.isEmpty(input)) {
            return true
        }
        // With allowEmpty true, empty input returns true before the pattern is consulted. The
        // focus validators rely on this, because they test for blank input themselves just before
        // calling this method.
        return pattern == null || pattern.matcher(input).matches()
    }




    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast on the next line throws ClassCastException if the host does not implement
        // Interaction.
        Utils.ensureImplements(context, Interaction::class.java)
        interaction = context as Interaction
    }


    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_signup, parent, false)
    }

    /**
     * Clears interaction before the subscription is released.
     */
    override fun onDetach() {
        super.onDetach()
        interaction = null
        if (subscription != null) {
            subscription?.unsubscribe()
            subscription = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firstName = view.findViewById(R.id.first_input_layout)
        lastName = view.findViewById(R.id.last_input_layout)
        email = view.findViewById(R.id.email_input_layout)
        zipCode = view.findViewById(R.id.zip_code_input_layout)
        password = view.findViewById(R.id.pass_input_layout)
        reEnterPassword = view.findViewById(R.id.re_enter_pass_input_layout)
        createAccountDesc = view.findViewById(R.id.create_account_desc)
        registerButton = view.findViewById(R.id.action_signup)

        firstName.requestFocus()

        // Bring up the soft keyboard for the first name field
        val firstNameText = view.findViewById<EditText>(R.id.first_name)
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(firstNameText, InputMethodManager.SHOW_IMPLICIT)

        // The name fields are hidden, but their text is still read and passed to LoginHelper on
        // submit.
        firstName.visibility = View.GONE
        lastName.visibility = View.GONE
        zipCode.visibility = View.VISIBLE
        reEnterPassword.visibility = View.VISIBLE
        createAccountDesc.visibility = View.VISIBLE

        val emailChanges = RxBindings.textChanges(email.editText!!).doOnNext(Action1 {
            mEmailValidation.onNext(null)
        })

        val zipCodeChanges = RxBindings.textChanges(zipCode.editText!!).doOnNext(Action1 {
            mZipCodeValidation.onNext(null)
        })

        // Every password edit empties the re-entered field. That emits a change on
        // reEnterPasswordChanges and clears its message, so the confirmation has to be typed again
        // after the password.
        val passwordChanges = RxBindings.textChanges(password.editText!!).doOnNext(Action1 {
            mPasswordValidation.onNext(null)
            reEnterPassword.editText!!.setText("")
        })

        val reEnterPasswordChanges = RxBindings.textChanges(reEnterPassword.editText!!).doOnNext(Action1 {
            mReEnterPasswordValidation.onNext(null)
        })

        // This is a mutable flag captured by the lambda. A message is computed when focus is lost,
        // or on any focus event after that. The first gain of focus yields null, so an untouched
        // field shows no error. For example, focusing in gives null, focusing out while blank
        // gives the blank message, and focusing back in gives the blank message again.
        val emailHasBeenFocused = AtomicBoolean(false)
        val loginValid = RxBindings.focusChanges(email.editText!!).map(Func1<Boolean, String?> { hasFocus ->
            if (!hasFocus || emailHasBeenFocused.get()) {
                emailHasBeenFocused.set(true)
                // Whitespace is trimmed only for the blank check, so "  " counts as blank, while
                // validateField tests the untrimmed text.
                if (TextUtils.isEmpty(email.editText!!.text.toString().trim { it <= ' ' })) {
                    return@Func1 getString(R.string.login_field_cannot_be_blank)
                } else if (!validateField(email.editText!!, Common.emailPattern, true)) {
                    return@Func1 getString(R.string.invalid_email_address)
                }
            }
            null
        }).mergeWith(mEmailValidation)


        val zipHasBeenFocused = AtomicBoolean(false)
        val zipCodeValid = RxBindings.focusChanges(zipCode.editText!!).map(Func1<Boolean, String?> { hasFocus ->
            if (!hasFocus || zipHasBeenFocused.get()) {
                zipHasBeenFocused.set(true)
                if (TextUtils.isEmpty(zipCode.editText!!.text.toString().trim { it <= ' ' })) {
                    return@Func1 getString(R.string.login_field_cannot_be_blank)
                } else {
                    // The zip pattern comes from the email_validation_regex string resource. An
                    // empty resource gives a null pattern, which accepts any non-blank zip.
                    val emailValidationRegex = getString(R.string.email_validation_regex)
                    val pattern = if (!emailValidationRegex.isEmpty()) Pattern.compile(emailValidationRegex) else null
                    if (!validateField(zipCode.editText!!, pattern, true)) {
                        return@Func1 getString(R.string.invalid_zip_code)
                    }
                }
            }
            null
        }).mergeWith(mZipCodeValidation)


        val pwHasBeenFocused = AtomicBoolean(false)
        val pwValid = RxBindings.focusChanges(password.editText!!).map(Func1<Boolean, String?> { hasFocus ->
            if (!hasFocus || pwHasBeenFocused.get()) {
                pwHasBeenFocused.set(true)
                if (TextUtils.isEmpty(password.editText!!.text.toString().trim { it <= ' ' })) {
                    return@Func1 getString(R.string.login_field_cannot_be_blank)
                } else if (!validateField(password.editText!!, interaction!!.getRegistrationPasswordPatternFromClient(), true)) {
                    return@Func1 getString(R.string.invalid_registration_password)
                }


            }
            null
        }).mergeWith(mPasswordValidation)


        val reEnterpwHasBeenFocused = AtomicBoolean(false)
        val reEnterpwValid = RxBindings.focusChanges(reEnterPassword.editText!!).map(Func1<Boolean, String?> { hasFocus ->
            if (!hasFocus || reEnterpwHasBeenFocused.get()) {
                reEnterpwHasBeenFocused.set(true)
                if (TextUtils.isEmpty(reEnterPassword.editText!!.text.toString().trim { it <= ' ' })) {
                    return@Func1 getString(R.string.login_field_cannot_be_blank)
                } else if (!validateField(reEnterPassword.editText!!, interaction!!.getRegistrationPasswordPatternFromClient(), true)) { // allowEmpty
                    return@Func1 getString(R.string.invalid_registration_password)
                }
                // The mismatch is checked only after the format check passes, and it compares the
                // untrimmed texts exactly.
                val pw = password.editText!!.text.toString()
                val pwvc = reEnterPassword.editText!!.text.toString()
                if (!TextUtils.isEmpty(pw) && !TextUtils.isEmpty(pwvc) && pw != pwvc) {
                    return@Func1 getString(R.string.invalid_password_mismatch)
                }
            }

            null
        }).mergeWith(mReEnterPasswordValidation)



        // The parameter order here is the order of the combineLatest source list below.
        val transformer = Func9<CharSequence, CharSequence, CharSequence, CharSequence, String?, String?, String?, String?, Boolean, ViewState> { text, zipCodeText, passwordText, reEnterPasswordText, loginValidationMessage, zipCodeValidationMessage, passwordValidationMessage, reEnterPasswordValidationMessage, showProgress ->
            val viewState = ViewState()
            viewState.loginText = text
            viewState.zipCodeText = zipCodeText
            viewState.passwordText = passwordText
            viewState.reEnterPasswordText = reEnterPasswordText
            viewState.loginValidationMessage = loginValidationMessage
            viewState.zipCodeValidationMessage = zipCodeValidationMessage
            viewState.passwordValidationMessage = passwordValidationMessage
            viewState.reEnterPasswordValidationMessage = reEnterPasswordValidationMessage
            viewState.showProgress = showProgress
            viewState
        }

        // combineLatest emits nothing until all nine sources have emitted at least once, then
        // emits a new ViewState on every change of any one. The order of this list must match the
        // parameter order of transformer, because the values are matched by position. A recreated
        // view releases the previous view's subscription first.
        subscription?.unsubscribe()
        subscription = Observable.combineLatest(
                Arrays.asList<Observable<out Any?>>(emailChanges, zipCodeChanges,
                        passwordChanges, reEnterPasswordChanges, loginValid, zipCodeValid, pwValid, reEnterpwValid, progressChanges),
                Functions.fromFunc(transformer))
                .subscribe(Action1<ViewState> { state -> onViewStateChanged(state) })

        // The click checks use allowEmpty false, so an empty field fails. Their results go through
        // the subjects into the next ViewState, but each message is shown only on the field that
        // is focused when that state arrives.
        registerButton.setOnClickListener {
            val emailResult = validateField(email.editText, Common.emailPattern, false)
            mEmailValidation.onNext(if (!emailResult) getString(R.string.invalid_email_address) else null)
            val passwordResult = validateField(password.editText, interaction!!.getRegistrationPasswordPatternFromClient(), false)
            mPasswordValidation.onNext(if (!passwordResult) getString(R.string.invalid_password) else null)

            val emailValidationRegex = getString(R.string.email_validation_regex)
            val zipResult = validateField(zipCode.editText, if (!emailValidationRegex.isEmpty()) Pattern.compile(emailValidationRegex) else null, false)
            mZipCodeValidation.onNext(if (!zipResult) getString(R.string.invalid_zip_code) else null)

            // The re-entered password is not checked here. The button is enabled only when
            // isLoginButtonEnabled found both passwords equal.
            if (emailResult && passwordResult && zipResult) {
                Utils.hideKeyboard(activity)
                // Setting progress to true disables the button through showProgress until the host
                // calls updateUI with false.
                progressChanges.onNext(true)

                interaction!!.connectForRegistration(LoginHelper(email.editText!!.text.toString(), password.editText!!.text.toString(),
                        firstName.editText!!.text.toString(), lastName.editText!!.text.toString(), zipCode.editText!!.text.toString()))
            }
        }



        setUpCreateAccountDesc()
    }


    /**
     * Called by the host to report registration progress. A null or empty buttonTxt leaves the
     * label unchanged.
     */
    fun updateUI(showProgress: Boolean, buttonTxt: String?) {
        progressChanges.onNext(showProgress)
        if (!TextUtils.isEmpty(buttonTxt)) {
            registerButton.text = buttonTxt
        }
    }


    /**
     * Must be implemented by the host activity. Each method is called through interaction with !!,
     * so these calls must come between attach and detach.
     */
    interface Interaction {
        fun connectForRegistration(loginHelper: LoginHelper)

        /**
         * Read on every focus change and every click, not cached. Null accepts any non-blank
         * password.
         */
        fun getRegistrationPasswordPatternFromClient(): Pattern?

        /** Shows or hides the progress indicator. */
        fun showProgress(show: Boolean)
    }


    /**
     * This older attach overload assigns the same field from the host activity, so the host is
     * captured whichever overload the platform invokes.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        Utils.ensureImplements(activity, Interaction::class.java)
        interaction = activity as Interaction
    }

}
