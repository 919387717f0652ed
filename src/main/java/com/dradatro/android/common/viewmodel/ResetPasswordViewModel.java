/*
 * Backs the password reset screen: the email field is checked by required and regex rules, and the
 * reset command sends a reset request for that address. A progress dialog shows during the call,
 * followed by a success or failure dialog. Invalid input goes to toastValidationResult, which
 * shows a dialog only for the invalidEmail key that both rules use.
 */
package com.dradatro.android.common.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.layout.MessageHelper;
import com.dradatro.android.common.util.ArrayUtils;
import com.dradatro.android.common.util.server.RequestFactory;
import com.dradatro.android.network.ServerClient;
import com.dradatro.android.network.callback.ResponseCallback;

import gueei.binding.Command;
import gueei.binding.Observable;
import gueei.binding.validation.ModelValidator;
import gueei.binding.validation.ValidationResult;
import gueei.binding.validation.validators.RegexMatch;
import gueei.binding.validation.validators.Required;

public class ResetPasswordViewModel
{

    /**
     * Both rules report the same invalidEmail key, so a missing address and a malformed one show
     * the same dialog.
     */
    @Required(ErrorMessage = "invalidEmail")
    @RegexMatch(ErrorMessage = "invalidEmail", Pattern = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")
    public Observable<CharSequence> email = new Observable<CharSequence>(CharSequence.class, "");


    /**
     * Validates first, so only valid input reaches the server call.
     */
    public Command rtResetPasswordCommand = new Command()
    {

        @Override
        public void Invoke(final View view, Object... args)
        {

            final ValidationResult result = ModelValidator.ValidateModel(ResetPasswordViewModel.this);
            if (!result.isValid())
            {
                // The raw view context is passed here and must be an Activity, because
                // toastValidationResult casts it.
                toastValidationResult(view.getContext(), result);
            }
            else
            {
                // The reset path requires the view to be hosted in a
                // DradatroBaseFragmentActivity.
                final DradatroBaseFragmentActivity context = (DradatroBaseFragmentActivity) view.getContext();

                // Shown before the request; each callback dismisses it.
                context.showProgressDialog();

                ServerClient.resetPassword(RequestFactory.resetPasswordRequest(email.get().toString()), new ResponseCallback()
                {
                    @Override
                    public void onSuccess(int id, Object response)
                    {
                        Log.e(ApplicationStatus.getInstance().getAppSettings().getLogTag(), "successfully resetted password");
                        context.dismissProgressDialog();
                        // The dialog is posted through the view so that it is created on the UI
                        // thread.
                        view.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                MessageHelper.showDialog(context,
                                        MessageHelper.createDialog(context, AppResources.string.reset_password_title,
                                                AppResources.string.reset_password_success, AppResources.string.ok));
                            }
                        });
                    }

                    @Override
                    public void onError(int id, Exception exception, String rawResponse)
                    {
                        context.dismissProgressDialog();
                        // Same as the success path but with the failure text; the server's error
                        // id and exception are not shown to the user.
                        view.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                MessageHelper.showDialog(context,
                                        MessageHelper.createDialog(context, AppResources.string.reset_password_title,
                                                AppResources.string.reset_password_failed, AppResources.string.ok));
                            }
                        });
                        Log.e(ApplicationStatus.getInstance().getAppSettings().getLogTag(), "failed to reset password");
                    }
                });
            }

        }
    };

    /**
     * Returns silently when there are no errors or when the invalidEmail key is absent.
     */
    final void toastValidationResult(Context context, ValidationResult result)
    {
        final String[] errors = result.getValidationErrors();
        if (errors == null || errors.length == 0)
        {
            return;
        }

        int errorMessage = 0;
        if (ArrayUtils.contains(errors, "invalidEmail"))
        {
            errorMessage = AppResources.string.invalid_email;
            // Copied into a final local so the Runnable below can capture it.
            final int messageId = errorMessage;

            final Activity activity = (Activity) context;
            // Posted to the UI thread, where the dialog must be created.
            activity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    try
                    {
                        MessageHelper.createDialog(activity, AppResources.string.reset_password_title, messageId,
                                AppResources.string.ok).show();
                    }
                    catch (NumberFormatException e)
                    {

                    }
                }
            });

        }
        else
        {
            return;
        }

    }

}
