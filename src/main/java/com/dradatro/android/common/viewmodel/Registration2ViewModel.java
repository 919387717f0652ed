/*
 * Backs the second registration step, where the user enters a first and a last name. Each name
 * must be present and match two runs of non-whitespace joined by at most one whitespace character,
 * so a one-character name such as "J" always fails. The next command validates the shared step-two
 * model; on success it stores the collected registration data and opens step three, and on failure
 * it maps the first known error key to a single alert message.
 */
package com.dradatro.android.common.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.Register3Activity;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.layout.MessageHelper;
import com.dradatro.android.common.util.ArrayUtils;

import gueei.binding.Command;
import gueei.binding.Observable;
import gueei.binding.validation.ModelValidator;
import gueei.binding.validation.ValidationResult;
import gueei.binding.validation.validators.RegexMatch;
import gueei.binding.validation.validators.Required;

/**
 * ViewModel to second step of user registration.
 *
 */
public class Registration2ViewModel {

    /** first name error identifier */
    private static final String INVALID_FIRST_NAME = "invalidFirstName";
    /** last name error identifier */
    private static final String INVALID_LAST_NAME = "invalidLastName";

    /** user first name */
    @RegexMatch(Pattern = "([^\\s]+([\\s]{0,1})[^\\s]+)", ErrorMessage = INVALID_FIRST_NAME)
    @Required(ErrorMessage = INVALID_FIRST_NAME)
    public Observable<CharSequence> firstName = new Observable<CharSequence>(CharSequence.class, "");
    /** user last name */
    @RegexMatch(Pattern = "([^\\s]+([\\s]{0,1})[^\\s]+)", ErrorMessage = INVALID_LAST_NAME)
    @Required(ErrorMessage = INVALID_LAST_NAME)
    public Observable<CharSequence> lastName = new Observable<CharSequence>(CharSequence.class, "");

    /**
     * Validation is invoked and if valid redirects to {@link Register3Activity}.
     */
    public Command next = new Command() {

        @Override
        public void Invoke(View view, Object... args) {
            // Any other kind of context makes the tap do nothing.
            if (view.getContext() instanceof DradatroBaseFragmentActivity) {
                final DradatroBaseFragmentActivity context = (DradatroBaseFragmentActivity) view.getContext();
                // Validates the step-two model held by the shared ViewModel singleton, not
                // necessarily this object, so the fields checked are those of that instance.
                ValidationResult result = ModelValidator.ValidateModel(ViewModel.getInstance().getRegistrationViewModel().getRegistration2ViewModel());
                if (result.isValid()) {
                    context.showProgressDialog();

                    // Calls fillRegistrationData on the shared registration model and saveDefaults
                    // on its result with this activity, before step three is opened.
                    ViewModel.getInstance().getRegistrationViewModel().fillRegistrationData().saveDefaults(context);

                    context.hideProgressDialog();
                    Intent intent = new Intent(context, Register3Activity.class);
                    context.startActivity(intent);
                    // Finishing removes this screen from the back stack, so Back from step three
                    // does not return here.
                    context.finish();

                } else {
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
        final int errorMessage;
        String[] validationErrors = result.getValidationErrors();
        int i = 0;
        // A null or empty error list shows nothing. Keys are checked in order, so when both names
        // are invalid only the first-name message appears.
        if (validationErrors != null && validationErrors.length != i) {
            if (ArrayUtils.contains(validationErrors, INVALID_FIRST_NAME)) {
                errorMessage = AppResources.string.error_invalid_first_name;
            } else if (ArrayUtils.contains(validationErrors, INVALID_LAST_NAME)) {
                errorMessage = AppResources.string.error_invalid_last_name;
            } else {
                // don't know the validation error for this control - what to do ?!?
                return;
            }
            // The cast throws ClassCastException unless the context is an Activity; the next
            // command passes its DradatroBaseFragmentActivity here.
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
