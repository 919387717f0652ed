/*
 * Drives the last registration step: it holds weight, height and the unit choice, checks weight
 * and height with annotation-based range rules, and on the next command sends a registration
 * request built from this step and the earlier step view models reached through
 * ViewModel.getInstance(). A successful registration stores the returned user id, then logs in
 * either by email and password or by the stored fbAccessToken, and the login task then fetches
 * user data. Validation failures and server errors become dialogs on the UI thread. setMetric must
 * run before next or toastValidationResult, since both read metric without checking the field
 * itself for null.
 */
package com.dradatro.android.common.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.tracking.Tracker;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.layout.MessageHelper;
import com.dradatro.android.common.util.ArrayUtils;
import com.dradatro.android.common.util.DialogManager;
import com.dradatro.android.common.util.UnitFormatter;
import com.dradatro.android.common.util.log.Logger;
import com.dradatro.android.common.util.server.RegisterUserTask;
import com.dradatro.android.common.util.server.RequestFactory;
import com.dradatro.android.common.util.reporting.RegistrationReporter;
import com.dradatro.android.network.ServerClient;
import com.dradatro.android.network.ServerRequest;
import com.dradatro.android.network.callback.ResponseCallback;
import com.dradatro.android.util.AppConstants;

import gueei.binding.Command;
import gueei.binding.Observable;
import gueei.binding.validation.ModelValidator;
import gueei.binding.validation.ValidationResult;
import gueei.binding.validation.ValidatorBase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class Registration4ViewModel
{
    /**
     * Error keys returned by the validators' doFormatErrorMessage. toastValidationResult looks for
     * them in the validation errors to pick a message, so the annotation values and those lookups
     * must stay equal.
     */
    private static final String WRONG_WEIGHT = "wrongWeight";
    private static final String WRONG_HEIGHT = "wrongHeight";

    /**
     * Unit choice, where true means metric. It stays null until setMetric is called, and it is
     * read by toastValidationResult and the request builder.
     */
    public Observable<Boolean> metric;
    /**
     * Replaces the Observable instead of setting its value, so anything bound to an earlier
     * instance keeps the old one. Call this before the view binds to metric.
     */
    public void setMetric(boolean isMetric)
    {
        this.metric = new Observable<Boolean>(Boolean.class, isMetric);
    }

    /**
     * Asks the hosting activity to open its weight edit dialog, identified by
     * AppConstants.DIALOG_EDIT_WEIGHT.
     */
    public Command showWeightDialog = new Command()
    {
        @Override
        public void Invoke(View view, Object... args)
        {
            // When the view is not hosted in a DradatroBaseFragmentActivity, the command does
            // nothing.
            if (view.getContext() instanceof DradatroBaseFragmentActivity)
            {
                ((DradatroBaseFragmentActivity) view.getContext()).showDialog(AppConstants.DIALOG_EDIT_WEIGHT);
            }
        }

    };

    /**
     * Same as showWeightDialog but for the height dialog, and it does nothing outside a
     * DradatroBaseFragmentActivity.
     */
    public Command showHeightDialog = new Command()
    {
        @Override
        public void Invoke(View view, Object... args)
        {
            if (view.getContext() instanceof DradatroBaseFragmentActivity)
            {
                ((DradatroBaseFragmentActivity) view.getContext()).showDialog(AppConstants.DIALOG_EDIT_HEIGHT);
            }
        }
    };

    public Command openTerms = new Command()
    {
        @Override
        public void Invoke(View view, Object... args)
        {
            // Delegates to the main menu view model's terms command with the same view and
            // arguments, so both screens open the terms the same way.
            ViewModel.getInstance().getMainMenuViewModel().rtTermsAndConditionsCommand.Invoke(view, args);
        }
    };

    public Registration4ViewModel()
    {
    }

    /**
     * Starts at 75, inside the accepted 30 to 350 range, so an untouched field passes validation.
     */
    @WeightValidation(ErrorMessage = WRONG_WEIGHT)
    public Observable<Float> weight = new Observable<Float>(Float.class, 75.0f);

    /**
     * Runtime retention keeps the annotation readable by reflection while the app runs, which the
     * model validation needs to find this rule on the field.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface WeightValidation
    {
        /**
         * Names WeightValidator as the rule class for fields that carry this annotation.
         */
        public Class<?> Validator() default WeightValidator.class;
        /**
         * Key reported on failure; the weight field uses WRONG_WEIGHT.
         */
        public String ErrorMessage();

        class WeightValidator extends ValidatorBase<WeightValidation>
        {

            @Override
            public Class<WeightValidation> getAcceptedAnnotation()
            {
                return WeightValidation.class;
            }

            @Override
            protected String doFormatErrorMessage(WeightValidation ruleAnnotation, String targetName)
            {
                // Returns the key as is and ignores targetName, so the error list holds the raw
                // key that toastValidationResult compares against.
                return ruleAnnotation.ErrorMessage();
            }

            @Override
            protected boolean doValidate(Object value, WeightValidation ruleAnnotation, Object validationContext)
            {
                // A null value counts as invalid, so a cleared field fails.
                if (value != null)
                {
                    Float number = (Float) value;
                    Logger.debug(ApplicationStatus.getInstance().getAppSettings().getLogTag(), "registration4ViewModel::weightValidator::doValidate: " + number);

                    // Both bounds are inclusive: 30 and 350 pass, while 29.9 and 350.5 fail. These
                    // limits are separate literals from the display bounds in
                    // toastValidationResult, so a range change must touch both places.
                    if (number < 30.0f || 350.0f < number)
                    {
                        // return false,error.toast will be executed
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
                else
                {
                    return false;
                }
            }

        }
    }

    /**
     * Starts at 1.8, inside the accepted 1.2 to 2.2 range.
     */
    @HeightValidation(ErrorMessage = WRONG_HEIGHT)
    public Observable<Float> height = new Observable<Float>(Float.class, 1.8f);

    @Retention(RetentionPolicy.RUNTIME)
    public static @interface HeightValidation
    {
        public Class<?> Validator() default HeightValidator.class;
        public String ErrorMessage();

        /**
         * Mirrors WeightValidator, with height bounds and the WRONG_HEIGHT key.
         */
        class HeightValidator extends ValidatorBase<HeightValidation>
        {

            @Override
            public Class<HeightValidation> getAcceptedAnnotation()
            {
                return HeightValidation.class;
            }

            @Override
            protected String doFormatErrorMessage(HeightValidation ruleAnnotation, String targetName)
            {
                return ruleAnnotation.ErrorMessage();
            }

            @Override
            protected boolean doValidate(Object value, HeightValidation ruleAnnotation, Object validationContext)
            {
                if (value != null)
                {
                    Float number = (Float) value;
                    Logger.debug(ApplicationStatus.getInstance().getAppSettings().getLogTag(), "registration4ViewModel::HeightValidator::doValidate: " + number);

                    // Inclusive range: 1.2 and 2.2 pass, while 1.19 and 2.25 fail.
                    if (number < 1.2f || 2.2f < number)
                    {
                        // return false,error.toast will be executed
                        return false;
                    }
                    else
                    {
                        // correct height
                        return true;
                    }
                }
                else
                {
                    return false;
                }
            }
        }
    }

    /**
     * Validates the model, then registers the user, stores the new id and logs in. It does nothing
     * when the view is not hosted in a DradatroBaseFragmentActivity, because the progress and
     * error dialogs need that activity.
     */
    public Command next = new Command()
    {
        @Override
        public void Invoke(final View view, Object... args)
        {
            if (view.getContext() instanceof DradatroBaseFragmentActivity)
            {
                final DradatroBaseFragmentActivity context = (DradatroBaseFragmentActivity) view.getContext();

                // Checks this object's annotated fields, here weight and height.
                ValidationResult result = ModelValidator.ValidateModel(Registration4ViewModel.this);
                if (!result.isValid())
                {
                    // Shows the range dialog and stops, so no request is sent.
                    toastValidationResult(context, result);
                }
                else
                {// everything is, continue
                    // Opens the App.Register tracker action. The registration callbacks below
                    // close it with leaveAction.
                    Tracker.enterAction("App.Register");

                    // The request combines this step's height, weight and unit with the data from
                    // the earlier steps.
                    ServerRequest<RegisterUserRequest, RegisterUserResponse> req = RequestFactory
                            .registerUserRequest(getRegisterUserFromRegistrationViewModel());

                    // Shown before the call; the callbacks dismiss it.
                    context.showProgressDialog();
                    ServerClient.register(req, new ResponseCallback()
                    {
                        @Override
                        public void onSuccess(int id, Object response)
                        {
                            Logger.info(ApplicationStatus.getInstance().getAppSettings().getLogTag(), "register4ViewModel::next, invoke, registerUserCallback, success!");

                            // Only a RegisterUserResponse goes on to login; any other response
                            // object ends the callback here.
                            if (response instanceof RegisterUserResponse)
                            {
                                int userId = ((RegisterUserResponse) response).getUserId();
                                // The new id is saved in the app settings before the login starts.
                                ApplicationStatus.getInstance().getAppSettings().setUserId(userId);

                                // finish registration
                                RegistrationViewModel registrationVM = ViewModel.getInstance()
                                        .getRegistrationViewModel();
                                // Posts the progress dialog dismissal to the UI thread.
                                context.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        context.dismissProgressDialog();
                                    }
                                });
                                // Email and password from the first step are reused for the email
                                // login.
                                String email = registrationVM.getRegistration1ViewModel().email.get().toString();
                                String password = registrationVM.getRegistration1ViewModel().password.get().toString();
                                context.dismissProgressDialog();

                                String fbAccessToken = registrationVM.getRegistration1ViewModel().fbAccessToken.get();
                                long fbAccessTokenExpirationDate = registrationVM.getRegistration1ViewModel().fbAccessTokenExpirationDate
                                        .get();

                                // A null or empty fbAccessToken marks an email registration, which
                                // selects the email and password login below; any other token
                                // selects the token login.
                                boolean isEmailRegistration = fbAccessToken == null || fbAccessToken.equalsIgnoreCase("");
                                // login
                                RegisterUserTask loginTask = new RegisterUserTask(context, email, password,
                                        fbAccessToken, fbAccessTokenExpirationDate, true, isEmailRegistration,
                                        false, true)
                                {
                                    @Override
                                    public void onSuccess(int id, Object response)
                                    {
                                        // Keeps the base task's success handling, then fetches the
                                        // user's data with a ResultCallback bound to the same
                                        // activity.
                                        super.onSuccess(id, response);
                                        ServerClient.fetchUserData(RequestFactory.userDataRequest(null),
                                                new RegisterUserTask.ResultCallback(context));
                                    }

                                    @Override
                                    protected boolean doShowErrorDialog()
                                    {
                                        // Turns the task's error dialog on for this login.
                                        return true;
                                    }

                                    @Override
                                    protected void putExtras(Intent intent)
                                    {
                                        // Uses the intent hook to queue a login title and message
                                        // in DialogManager instead of adding extras to the intent.
                                        DialogManager
                                                .getInstance()
                                                .setPendingMessage(context.getString(AppResources.string.login_dialog_title),
                                                        context.getString(AppResources.string.login_dialog_message));
                                    }
                                };

                                // Reports the finished registration and closes the tracker action
                                // before the login request goes out.
                                reportRegistrationDone();
                                reportCompuware();

                                // Exactly one of the two login request arguments is non-null,
                                // matching the chosen login kind.
                                if (isEmailRegistration)
                                {
                                    ServerClient.login(RequestFactory.emailLoginRequest(email, password), null, loginTask);
                                }
                                else
                                {
                                    ServerClient.login(null, RequestFactory.facebookLoginRequest(fbAccessToken), loginTask);
                                }
                            }
                        }

                        @Override
                        public void onError(final int id, Exception exception, String rawResponse)
                        {
                            Logger.error(ApplicationStatus.getInstance().getAppSettings().getLogTag(), "register4Activity::onclick, registerUserCallback, error!");
                            context.dismissProgressDialog();
                            context.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Maps the error id to a message: 460 shows the
                                    // email-already-registered text, -500 shows the no-connection
                                    // text, and any other id shows the generic registration
                                    // failure.
                                    switch (id)
                                    {
                                        case 460:
                                            MessageHelper.showDialog(context, MessageHelper.createDialog(context,
                                                    AppResources.string.registration_error_title, AppResources.string.error_email_already_registered, AppResources.string.ok));
                                            break;
                                        case -500:
                                            MessageHelper.showDialog(context, MessageHelper.createDialog(context,
                                                    AppResources.string.registration_error_title, AppResources.string.error_no_connection, AppResources.string.ok));
                                            break;
                                        default:
                                            MessageHelper.showDialog(context, MessageHelper.createDialog(context,
                                                    AppResources.string.registration_error_title, AppResources.string.error_registration_failed, AppResources.string.ok));
                                            break;
                                    }
                                }
                            });
                            // Closes the App.Register tracker action on failure as well, pairing
                            // with enterAction above.
                            reportCompuware();
                        }

                        // Shared by both callbacks to end the App.Register tracker action.
                        private void reportCompuware()
                        {
                            Tracker.leaveAction("App.Register");

                        }
                    });
                }
            }
        }
    };

    /**
     * Shows one dialog for the first key it recognizes. Weight is checked before height, so the
     * errors {wrongWeight, wrongHeight} show only the weight range. Returns without a dialog when
     * there are no errors or neither key is present. context must be an Activity, because it is
     * cast for runOnUiThread.
     */
    final void toastValidationResult(Context context, ValidationResult result)
    {
        final String[] errors = result.getValidationErrors();
        if (errors == null || errors.length == 0)
        {
            return;
        }

        int errorMessage = 0;
        String errorString = null;

        if (ArrayUtils.contains(errors, WRONG_WEIGHT))
        {
            errorMessage = AppResources.string.weight_out_of_range;
        }
        else if (ArrayUtils.contains(errors, WRONG_HEIGHT))
        {
            errorMessage = AppResources.string.height_out_of_range;
        }
        else
        {
            return;
        }

        float height_min = 0f;
        float height_max = 0f;
        float weight_min = 0f;
        float weight_max = 0f;

        // These display bounds go through UnitFormatter together with the unit flag. They do not
        // feed the validators, which keep their own literals.
        if (metric.get())
        {
            height_min = 120f;
            height_max = 220f;
            weight_min = 30f;
            weight_max = 350f;
        }
        else
        {
            height_min = 3.9370081f;
            height_max = 7.217848f;
            weight_min = 67f;
            weight_max = 771f;
        }

        // Fills the chosen string's two format arguments with the formatted minimum and maximum.
        if (errorMessage == AppResources.string.weight_out_of_range)
        {
            errorString = context.getString(
                    errorMessage,
                    UnitFormatter.formatWeight(context, weight_min, metric.get()),
                    UnitFormatter.formatWeight(context, weight_max,
                            metric.get()));
        }
        else if (errorMessage == AppResources.string.height_out_of_range)
        {
            errorString = context.getString(
                    errorMessage,
                    UnitFormatter.formatHeight(context, height_min, metric.get()),
                    UnitFormatter.formatHeight(context, height_max,
                            metric.get()));
        }
        else
        {
            return;
        }

        final Activity activity = (Activity) context;
        final String error = errorString;
        // runOnUiThread runs the block at once on the main thread, or posts it there from any
        // other thread, so the dialog is always built on the UI thread.
        activity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                MessageHelper.showDialog(activity, MessageHelper.createTextDialog(activity,
                        activity.getString(AppResources.string.invalid_input_title), error, activity.getString(AppResources.string.ok)));
            }
        });

    }

    /**
     * Builds the registration request from steps one to three plus this step's height, weight and
     * unit. Email and password go into every request, while an access token with the OAuth2.0
     * token type is added only when fbAccessToken is non-null and non-empty. The email, password,
     * first name, last name and gender observables must hold values, since they are dereferenced
     * directly.
     */
    final RegisterUserRequest getRegisterUserFromRegistrationViewModel()
    {
        RegistrationViewModel registrationVM = ViewModel.getInstance().getRegistrationViewModel();

        RegisterUserRequest request = new RegisterUserRequest();

        if (registrationVM.getRegistration1ViewModel().fbAccessToken.get() != null
                && registrationVM.getRegistration1ViewModel().fbAccessToken.get().equals("") == false)
        {
            request.setTokenType("OAuth2.0");
            request.setAccessToken(registrationVM.getRegistration1ViewModel().fbAccessToken.get());
        }

        request.setEmail(registrationVM.getRegistration1ViewModel().email.get().toString());
        request.setPassword(registrationVM.getRegistration1ViewModel().password.get().toString());

        UserData userData = new UserData();

        // A missing birthday observable or value is sent as 0 instead of failing; otherwise the
        // birthday is sent as its time in milliseconds.
        if (registrationVM.getRegistration3ViewModel().birthday == null
                || registrationVM.getRegistration3ViewModel().birthday.get() == null)
        {
            userData.setBirthday(0L);
        }
        else
        {
            userData.setBirthday(registrationVM.getRegistration3ViewModel().birthday.get().getTimeInMillis());
        }
        userData.setCountryCode(registrationVM.getRegistration3ViewModel().countryCode.get());
        userData.setFirstName(registrationVM.getRegistration2ViewModel().firstName.get().toString());
        // A gender value of true maps to "f" and false maps to "m".
        userData.setGender(registrationVM.getRegistration3ViewModel().gender.get() ? "f" : "m");
        userData.setHeight(this.height.get());
        userData.setLastName(registrationVM.getRegistration2ViewModel().lastName.get().toString());
        // Sends the device's default locale, for example "en_US", not a choice made in the form.
        userData.setLocale(Locale.getDefault().toString());
        userData.setWeight(this.weight.get());

        // A null unit defaults to metric, and the default is written back to the bound value.
        if (metric.get() == null)
        {
            metric.set(true);
        }

        // 0 = metric, 1 = imperial
        userData.setUnit((byte) (metric.get() ? 0 : 1));

        request.setUserData(userData);

        return request;
    }

    /**
     * Delegates to the shared RegistrationReporter singleton.
     */
    final void reportRegistrationDone()
    {
        RegistrationReporter.getInstance().reportRegistration();
    }

}
