package com.dradatro.android.common.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.Register2Activity;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.layout.MessageHelper;
import com.dradatro.android.common.util.ArrayUtils;
import com.dradatro.android.common.util.request.RequestFactory;
import com.dradatro.android.webservice.WebServiceHelper;
import com.dradatro.android.webservice.callback.NetworkCallback;

import at.dradatro.server.comm.resources.data.auth.CheckUserExistResponse;

import gueei.binding.Command;
import gueei.binding.Observable;
import gueei.binding.observables.LongObservable;
import gueei.binding.validation.ModelValidator;
import gueei.binding.validation.ValidationResult;
import gueei.binding.validation.validators.EqualsTo;
import gueei.binding.validation.validators.RegexMatch;
import gueei.binding.validation.validators.Required;

/**
 * ViewModel to first step of user registration.
 */
public class Registration1ViewModel {
    /**
     * These keys are the ErrorMessage values of the validators below. toastValidationResult
     * matches them to choose the dialog text, so both places must use the same strings.
     */
    private static final String INVALID_EMAIL = "invalidEmail";
    private static final String PASSWORD_LENGTH = "passwordLength";
    private static final String PASSWORDS_DIFFER = "passwordsDiffer";

    /** user email **/
    @RegexMatch(Pattern = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}", ErrorMessage = INVALID_EMAIL)
    @Required(ErrorMessage = INVALID_EMAIL)
    public Observable<CharSequence> email = new Observable<CharSequence>(CharSequence.class, "");

    /** minimum 6 character length */
    @RegexMatch(Pattern = ".{6,}", ErrorMessage = PASSWORD_LENGTH)
    @Required(ErrorMessage = PASSWORD_LENGTH)
    public Observable<CharSequence> password = new Observable<CharSequence>(CharSequence.class, "");

    /** confirm password, has to be the same as original **/
    @EqualsTo(ErrorMessage = PASSWORDS_DIFFER, Observable = "password")
    @Required(ErrorMessage = PASSWORDS_DIFFER)
    public Observable<CharSequence> confirmPassword = new Observable<CharSequence>(CharSequence.class, "");

    /** facebook token string */
    public Observable<String> fbAccessToken = new Observable<String>(String.class, "");

    /**
     *  expiration date of facebook token
     */
    public LongObservable fbAccessTokenExpirationDate = new LongObservable(0);

    /** user identifier given by facebook */
    public Observable<Long> fbUserId = new Observable<Long>(Long.class, -1L);

    /**
     * Resets the facebook data and both passwords.
     */
    public void reset() {
        // Puts the Facebook data back to the starting values of the fields: an empty token, expiry
        // 0 and user id -1.
        fbAccessToken.set("");
        fbAccessTokenExpirationDate.set(0L);
        fbUserId.set(-1L);

        // Email is left as it is. Only the two password fields are cleared.
        this.password.set("");
        this.confirmPassword.set("");
    }

    /**
     * Calls server to check if user exist. Redirects to {@link Register2Activity} if request and check was successful.
     */
    public Command next = new Command() {
        /**
         * Validation is invoked and if valid, server is called to check if user already exist. If sever call was successful
         * and user exist alert message is displayed. If sever call was successful and user not exist user is redirected to
         * seconde registartion page.
         */
        @Override
        public void Invoke(View view, Object... args) {
            // Runs only when the view's context is a DradatroBaseFragmentActivity, which provides
            // the progress dialog. For any other context the tap does nothing.
            if (view.getContext() instanceof DradatroBaseFragmentActivity) {
                final DradatroBaseFragmentActivity context = (DradatroBaseFragmentActivity) view.getContext();
                // Validates the instance held by the shared ViewModel singleton rather than this
                // object. That instance must be this form for the result to reflect its input.
                ValidationResult result = ModelValidator.ValidateModel(ViewModel.getInstance().getRegistrationViewModel().getRegistration1ViewModel());
                if (result.isValid()) {
                    // Both onSuccess and onError hide this dialog first, so every server outcome
                    // closes it.
                    context.showProgressDialog();
                    WebServiceHelper.checkUserExist(RequestFactory.createCheckUserExistRequest(email.get().toString(), fbUserId.get()), new NetworkCallback() {

                        @Override
                        public void onSuccess(int statusCode, Object resultObject) {
                            context.hideProgressDialog();
                            CheckUserExistResponse checkUserExistResponse = (CheckUserExistResponse) resultObject;
                            // getExists() is a Boolean that may be null. A null is treated like
                            // false, and the user moves on to step two.
                            if (checkUserExistResponse.getExists() != null && checkUserExistResponse.getExists()) {
                                // The dialog goes through runOnUiThread, so it is built on the UI
                                // thread whichever thread delivers the callback.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageHelper.showDialog(context, MessageHelper.createDialog(context, AppResources.string.error_title, AppResources.string.error_account_exists, AppResources.string.ok));
                                    }
                                });
                            } else {
                                Intent intent = new Intent(context, Register2Activity.class);
                                context.startActivity(intent);
                                // Finishing removes this step from the back stack, so Back from
                                // step two does not return here.
                                context.finish();
                            }
                        }

                        @Override
                        public void onError(final int statusCode, final Exception exception, String responseString) {
                            context.hideProgressDialog();

                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // -500 maps to the connection error, and 460 to the same
                                    // existing-account message as onSuccess. Any other status gets
                                    // the generic registration failure.
                                    switch (statusCode) {
                                        case -500:
                                            MessageHelper.showDialog(context, MessageHelper.createDialog(context, AppResources.string.error_title, AppResources.string.error_connection, AppResources.string.ok));
                                            break;
                                        case 460:
                                            MessageHelper.showDialog(context, MessageHelper.createDialog(context, AppResources.string.error_title, AppResources.string.error_account_exists, AppResources.string.ok));
                                            break;
                                        default:
                                            MessageHelper.showDialog(context, MessageHelper.createDialog(context, AppResources.string.error_title, AppResources.string.error_registration_failed, AppResources.string.ok));
                                            break;
                                    }

                                }
                            });
                        }
                    });
                } else {
                    // No request is sent when validation fails.
                    toastValidationResult(context, result);
                }
            }
        }
    };

    /**
     * Displays an alert with error message based on {@link ValidationResult} values.
     * @param context
     *           application context must be instance of {@link Activity} to run details on ui thread.
     * @param result
     *           {@link ValidationResult} of registration data.
     */
    final void toastValidationResult(Context context, ValidationResult result) {
        // Only one message is shown even when several validators fail. The order below sets
        // priority: email, then password length, then password mismatch.
        final int errorMessage;
        String[] validationErrors = result.getValidationErrors();
        int i = 0;
        // A null or empty error array shows nothing. So does an array holding only keys other than
        // the three known ones.
        if (validationErrors != null && validationErrors.length != i) {
            if (ArrayUtils.contains(validationErrors, INVALID_EMAIL)) {
                errorMessage = AppResources.string.error_invalid_email;
            } else if (ArrayUtils.contains(validationErrors, PASSWORD_LENGTH)) {
                errorMessage = AppResources.string.error_password_length;
            } else if (ArrayUtils.contains(validationErrors, PASSWORDS_DIFFER)) {
                errorMessage = AppResources.string.error_passwords_differ;
            } else {
                // don't know the validation error for this control - what to do ?!?
                return;
            }
            // The context must be an Activity, or this cast throws ClassCastException.
            final Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        MessageHelper.showDialog(activity, MessageHelper.createDialog(activity, AppResources.string.validation_error_title, errorMessage, AppResources.string.ok));
                    } catch (NumberFormatException e) {
                    }
                }
            });
        }
    }
}
