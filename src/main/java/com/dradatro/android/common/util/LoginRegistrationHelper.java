/*
 * Runs the four login paths (Google sign-in, Facebook authorization, DocomoAuthActivity, and
 * email/password), along with password reset and plain registration, for a host Activity that
 * receives progress, errors and messages through LoginCallback. Each public start method checks
 * the network, shows progress and hands the work to an asynchronous callback. These callbacks are
 * nested here or are sibling classes in this package, and they read and write the package-visible
 * fields directly. Successful logins end in startPostLoginFlow, either directly, after a users/me
 * sync in UsersMeCallback, or after RegistrationActivity returns RESULT_OK. startPostLoginFlow
 * finishes the activity. The host must forward onActivityResult, because Facebook, Google and
 * DocomoAuthActivity results arrive only through it.
 */
package com.dradatro.android.common.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;

import com.dradatro.android.common.AppResources.StringResources;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.WhatsNewProvider;
import com.dradatro.android.common.compuware.CompuwareLog;
import com.dradatro.android.common.facebook.FacebookApp;
import com.dradatro.android.common.googleauth.GooglePlusSignIn;
import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.common.ui.activities.DocomoAuthActivity;
import com.dradatro.android.common.ui.activities.RegistrationActivity;
import com.dradatro.android.common.ui.helpers.PostLoginFlowHelper;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.util.download.LoginV2Callback;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.common.util.permission.PermissionHelper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.dradatro.android.interfaces.FacebookMeResponse;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;
import com.dradatro.android.webservice.events.EventParameter;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class LoginRegistrationHelper {
    /**
     * Package-visible so that the callback classes in this package can reach the activity, the UI
     * callback and the user settings without getters.
     */
    Activity activity;
    LoginCallback callback;
    RegistrationRequestListener registrationListener;
    /**
     * Snapshot of user.agbAccepted. It is taken in the constructor and refreshed when a Google
     * token arrives, and its negation becomes the isConversion argument of saveLoginType.
     */
    boolean agbAccepted;
    User user;
    /**
     * Sent as the "lastScreenShown" extra to RegistrationActivity and used as the tracking label
     * in saveLoginType.
     */
    String lastScreen = "0.direct_login";
    /**
     * Passed to PostLoginFlowHelper.startAfterLogin each time the post-login flow starts.
     */
    private boolean postLoginFlag = true;
    /**
     * Set by startFacebookLogin and cleared after the next onActivityResult, so only one activity
     * result is forwarded to FacebookAppProvider per authorization.
     */
    private boolean facebookAuthPending;
    private GooglePlusSignIn googleLoginHelper;
    /**
     * A successful authorization only asks for the Facebook profile. The token passed here is not
     * used; FacebookLoginCallback later reads it from FacebookAppProvider.
     */
    private final FacebookLoginListener facebookLoginListener = new FacebookLoginListener() {
        @Override
        public final void onLoginSucceeded(String accessToken, long expiration) {
            FacebookAppProvider.getInstance().requestMe(LoginRegistrationHelper.this.meResponseListener);
        }

        @Override
        public final void onLoginFailed(boolean includeError, Exception exception) {
            LoginRegistrationHelper.this.hideProgress();
        }
    };
    /**
     * Receives the Facebook profile and asks the server whether that Facebook id already has an
     * account. CheckUserExistsCallback continues from there.
     */
    private final FacebookApp.MeResponseListener meResponseListener = new FacebookApp.MeResponseListener() {
        @Override
        public final void onSuccess(FacebookMeResponse facebookMeResponse) {
            String email = facebookMeResponse.getEmail();
            // The three checks only report a missing, empty or malformed email under one event
            // name with a "type" parameter. The flow continues either way.
            if (email == null) {
                CompuwareLog.reportEvent("Login.Facebook.email_empty", new EventParameter("type", "null"));
            } else if (email.equals("")) {
                CompuwareLog.reportEvent("Login.Facebook.email_empty", new EventParameter("type", "empty"));
            } else if (!ValidationUtil.EmailValidator.PATTERN.matcher(email).matches()) {
                CompuwareLog.reportEvent("Login.Facebook.email_empty", new EventParameter("type", "invalid"));
            }
            Log.d("LoginRegistrationHelper", "loginOrRegisterFacebookUser::Webservice.checkUserExists::facebookMeResponse.getId == " + facebookMeResponse.getId());
            Webservice.checkUserExists(PromoRequestBuilder.createCheckUserExistsRequest(null, facebookMeResponse.getId().longValue()), new CheckUserExistsCallback(LoginRegistrationHelper.this, facebookMeResponse));
        }

        @Override
        public final void onError(int status) {
            LoginRegistrationHelper.this.hideProgress();
        }
    };
    boolean useNewVersion = false;
    /**
     * Google sign-in events. onActivityResult attaches this listener again before forwarding each
     * result to GooglePlusSignIn.
     */
    GooglePlusSignIn.Callback googleLoginListener = new GooglePlusSignIn.Callback() {
        @Override
        public final void onReady() {
        }

        @Override
        public final void onTokenReceived(final String email, String userId, String token) {
            // Refreshed before the login call so that saveLoginType sees the current terms state,
            // not the value from construction.
            LoginRegistrationHelper.this.agbAccepted = LoginRegistrationHelper.this.user.agbAccepted.get().booleanValue();
            // The extra parameter is forwarded only when GooglePlusSignIn has one; otherwise null
            // is sent.
            String extraParameter = LoginRegistrationHelper.this.googleLoginHelper.hasExtraParameter() ? LoginRegistrationHelper.this.googleLoginHelper.getExtraParameter() : null;
            Webservice.loginV2(Webservice.LoginV2Provider.Google, PromoRequestBuilder.createLoginV2Request(LoginRegistrationHelper.this.activity, userId, token, null, null, null, extraParameter), new LoginV2Callback(Webservice.LoginV2Provider.Google) {
                @Override
                public final void onSuccess(LoginV2Response loginV2Response, boolean isRegistration) {
                    LoginRegistrationHelper.this.user.id.set(Long.valueOf(loginV2Response.getMe().getId().intValue()));
                    LoginRegistrationHelper.this.user.email.set(email);
                    LoginRegistrationHelper.this.user.setUserData(loginV2Response.getMe());
                    // The Google birthday is used only when the server user has none and Google
                    // supplied one; the current year is passed to getBirthdayMillis.
                    if (!LoginRegistrationHelper.this.user.hasBirthday.get().booleanValue() && LoginRegistrationHelper.this.googleLoginHelper.hasBirthday()) {
                        long birthday = LoginRegistrationHelper.this.googleLoginHelper.getBirthdayMillis(GregorianCalendar.getInstance().get(Calendar.YEAR));
                        LoginRegistrationHelper.this.user.setBirthday(birthday);
                    }
                    // The Google avatar is used only when the stored avatar URL is null or empty,
                    // so a server-side avatar is kept.
                    if (LoginRegistrationHelper.this.user.avatarUrl.get() == null || StringUtils.isEmpty(LoginRegistrationHelper.this.user.avatarUrl.get())) {
                        LoginRegistrationHelper.this.user.avatarUrl.set(LoginRegistrationHelper.this.googleLoginHelper.getAvatarUrl());
                    }
                    // Credentials are built from the Google email and whatever password is stored
                    // in the user settings.
                    Webservice.setLoginCredentials(PromoRequestBuilder.createLoginRequest(LoginRegistrationHelper.this.user.email.get().toString(), LoginRegistrationHelper.this.user.password.get().toString()));
                    LoginRegistrationHelper.this.saveLoginType(LoginRegistrationHelper.this.user.loginType.get().intValue(), false, !LoginRegistrationHelper.this.agbAccepted);
                    // The server tells whether this login created the account, which chooses the
                    // registration flow over the users/me fetch.
                    if (isRegistration) {
                        LoginRegistrationHelper.this.onRegistrationSucceeded();
                    } else {
                        LoginRegistrationHelper.this.onPostLogin();
                    }
                }

                @Override
                public final void onError(int titleId, int messageId, int status, LoginV2Response response) {
                    // Status 401 resets the Google helper and starts Google login again, which
                    // shows progress and reconnects.
                    if (status == 401) {
                        LoginRegistrationHelper.this.googleLoginHelper.reset();
                        LoginRegistrationHelper.this.startGoogleLogin();
                    } else if (status == 403) {
                        LoginRegistrationHelper.this.hideProgress();
                        TrackingReporterProvider.getTrackingReporter().trackEvent(LoginRegistrationHelper.this.activity, 3);
                        if (response != null && response.getConflictingUser() != null && email != null) {
                            LoginRegistrationHelper.this.activity.runOnUiThread(new ShowLoginErrorRunnable(LoginRegistrationHelper.this, LoginRegistrationHelper.this.activity.getString(titleId), LoginRegistrationHelper.this.activity.getString(messageId, new Object[]{email}), email, response.getConflictingUser().getConnectedProviders()));
                        }
                    } else {
                        LoginRegistrationHelper.this.hideProgress();
                        LoginRegistrationHelper.this.showErrorDialog(LoginRegistrationHelper.this.activity.getString(titleId), LoginRegistrationHelper.this.activity.getString(messageId));
                    }
                }
            });
        }

        @Override
        public final void onConnectionFailed() {
            LoginRegistrationHelper.this.hideProgress();
        }

        @Override
        public final void onResolutionDenied() {
            LoginRegistrationHelper.this.hideProgress();
        }

        @Override
        public final void onError(Exception exception) {
            LoginRegistrationHelper.this.hideProgress();
            LoginRegistrationHelper.this.showError(exception.getMessage());
        }
    };

    /**
     * Implemented by the host screen. Every call reaches it on the UI thread, and only while the
     * activity exists and is not finishing.
     */
    public interface LoginCallback {
        void hideProgress();

        void onPasswordResetSent();

        void showError(String message);

        void showMessage(String message);

        void showProgress();
    }

    /**
     * When set, incomplete Facebook registrations are handed to this listener instead of opening
     * RegistrationActivity. The avatar path may be null when the picture download failed.
     */
    public interface RegistrationRequestListener {
        void onRegistrationRequired(RegisterUserRequest registerUserRequest, String avatarPath);
    }

    /**
     * Reads the shared user settings from ViewModel, registers permission 4 for Google sign-in,
     * and restores webservice credentials for an already logged-in user, so later requests are
     * authenticated without a new login.
     */
    public LoginRegistrationHelper(Activity activity, LoginCallback loginCallback) {
        this.activity = activity;
        this.callback = loginCallback;
        this.user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        this.agbAccepted = this.user.agbAccepted.get().booleanValue();
        this.googleLoginHelper = new GooglePlusSignIn(activity);
        PermissionHelper permissionHelper = ApplicationStatus.getInstance().getProjectConfiguration().getPermissionHelper();
        permissionHelper.registerPermission(4, activity);
        if (this.user.isUserLoggedIn()) {
            // The Dradatro check comes first, so a user with a Dradatro token uses
            // email/password credentials even when a Facebook token is also stored.
            if (this.user.isDradatroLogin() || this.user.hasDradatroToken()) {
                Webservice.setLoginCredentials(PromoRequestBuilder.createLoginRequest(this.user.email.get().toString(), this.user.password.get().toString()));
            } else if (this.user.isFacebookLogin()) {
                Webservice.setFacebookCredentials(PromoRequestBuilder.createFacebookLoginRequest(this.user.fbAccessToken.get()));
            }
        }
    }

    public final User getUser() {
        return this.user;
    }

    public final void setLastScreen(String lastScreen) {
        this.lastScreen = lastScreen;
    }

    public final void setPostLoginFlag(boolean postLoginFlag) {
        this.postLoginFlag = postLoginFlag;
    }

    public final void setRegistrationListener(RegistrationRequestListener registrationListener) {
        this.registrationListener = registrationListener;
    }

    /**
     * With network but without permission 4, it only requests the permission; no progress is shown
     * and no connection starts in this call.
     */
    public final void startGoogleLogin() {
        Log.d("LoginRegistrationHelper", "startGoogleLogin");
        PermissionHelper permissionHelper = ApplicationStatus.getInstance().getProjectConfiguration().getPermissionHelper();
        boolean hasPermission = permissionHelper.hasPermission(this.activity, 4);
        if (DradatroUtils.isNetworkAvailable(this.activity)) {
            if (hasPermission) {
                showProgress();
                this.googleLoginHelper.connect(this.googleLoginListener);
            } else {
                permissionHelper.requestPermission(this.activity, 4, false);
            }
        } else {
            showError(this.activity.getString(StringResources.noNetwork));
        }
    }

    /**
     * The pending flag is set before the network check, so even without network the next
     * onActivityResult is forwarded to FacebookAppProvider once.
     */
    public final void startFacebookLogin() {
        Log.d("LoginRegistrationHelper", "startFacebookLogin");
        this.facebookAuthPending = true;
        if (DradatroUtils.isNetworkAvailable(this.activity)) {
            showProgress();
            FacebookAppProvider.getInstance().authorize(this.activity, this.facebookLoginListener);
            return;
        }
        showError(this.activity.getString(StringResources.noNetwork));
    }

    /**
     * All WebView cookies are removed before DocomoAuthActivity opens, so no earlier web session
     * is sent. Request code 101 routes its result to the Docomo branch of onActivityResult.
     */
    public final void startDocomoLogin() {
        Log.d("LoginRegistrationHelper", "startDocomoLogin");
        if (DradatroUtils.isNetworkAvailable(this.activity)) {
            showProgress();
            CookieManager.getInstance().removeAllCookie();
            this.activity.startActivityForResult(new Intent(this.activity, DocomoAuthActivity.class), 101);
            return;
        }
        showError(this.activity.getString(StringResources.noNetwork));
    }

    /**
     * Logs out of Facebook and resets the stored token and expiration first, so the constructor's
     * credential choice on a later start cannot pick up an old Facebook token.
     */
    public final void startDradatroLogin(final String email, final String password) {
        Log.d("LoginRegistrationHelper", "startDradatroLogin");
        if (DradatroUtils.isNetworkAvailable(this.activity)) {
            showProgress();
            FacebookAppProvider.getInstance().logout();
            this.user.fbAccessToken.restoreDefaultValue(true);
            this.user.fbAccessTokenExpirationTime.restoreDefaultValue(true);
            DradatroLoginCallback loginCallback = new DradatroLoginCallback(this, Webservice.LoginV2Provider.Dradatro, email, password);
            Webservice.loginV2Dradatro(PromoRequestBuilder.createLoginRequest(email, password), null, loginCallback);
            return;
        }
        showError(this.activity.getString(StringResources.noNetwork));
    }

    /**
     * Both outcomes hide progress and report through showError. Success also calls
     * onPasswordResetSent on the UI thread after the text is shown.
     */
    public final void resetPassword(String email) {
        Log.d("LoginRegistrationHelper", "resetPassword");
        if (DradatroUtils.isNetworkAvailable(this.activity)) {
            showProgress();
            Webservice.requestPasswordReset(PromoRequestBuilder.createResetPasswordRequest(email), new WebserviceCallback() {
                @Override
                public final void onError(int callId, Exception exception, String response) {
                    LoginRegistrationHelper.this.hideProgress();
                    LoginRegistrationHelper.this.showError(LoginRegistrationHelper.this.activity.getString(StringResources.passwordResetFailed));
                }

                @Override
                public final void onSuccess(int callId, Object response) {
                    LoginRegistrationHelper.this.hideProgress();
                    LoginRegistrationHelper.this.showError(LoginRegistrationHelper.this.activity.getString(StringResources.passwordResetSent));
                    LoginRegistrationHelper.this.activity.runOnUiThread(new PasswordResetSentNotifier(LoginRegistrationHelper.this));
                }
            });
        } else {
            showError(this.activity.getString(StringResources.noNetwork));
        }
    }

    /**
     * Request code 0 lets onActivityResult start the post-login flow when RegistrationActivity
     * returns RESULT_OK.
     */
    public final void startRegistration() {
        Log.d("LoginRegistrationHelper", "startRegistration");
        if (DradatroUtils.isNetworkAvailable(this.activity)) {
            Intent startIntent = new Intent(this.activity, RegistrationActivity.class);
            startIntent.putExtra("lastScreenShown", this.lastScreen);
            startIntent.putExtra("useNewVersion", this.useNewVersion);
            this.activity.startActivityForResult(startIntent, 0);
            return;
        }
        showError(this.activity.getString(StringResources.noNetwork));
    }

    /**
     * Marks the first view after login and fetches users/me; UsersMeCallback starts the post-login
     * flow once the user is synced.
     */
    void onPostLogin() {
        Log.d("LoginRegistrationHelper", "onPostLogin");
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isFirstViewAfterLogin.set(Boolean.valueOf(true));
        Webservice.getUsersMe(PromoRequestBuilder.createUsersMeRequest(Long.valueOf(0L)), new UsersMeCallback(this));
    }

    /**
     * With no what's-new features, RegistrationActivity opens in update-only mode and progress is
     * hidden; its RESULT_OK later starts the post-login flow. Otherwise the post-login flow starts
     * at once.
     */
    void onRegistrationSucceeded() {
        Log.d("LoginRegistrationHelper", "onRegistrationSucceeded");
        int loginType = this.user.loginType.get().intValue();
        TrackingReporterProvider.getTrackingReporter().trackAchievement(this.activity, loginType);
        WhatsNewProvider appStartConfiguration = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration();
        appStartConfiguration.getWhatsNewFeatures();
        if (appStartConfiguration.getWhatsNewFeatures().size() == 0) {
            Intent intent = new Intent(this.activity, RegistrationActivity.class);
            intent.putExtra("updateOnly", true);
            intent.putExtra("lastScreenShown", this.lastScreen);
            intent.putExtra("useNewVersion", this.useNewVersion);
            this.activity.startActivityForResult(intent, 0);
            hideProgress();
        } else {
            startPostLoginFlow();
        }
    }

    /**
     * Posted to the UI thread and skipped when the activity is gone or finishing. The OK listener
     * does nothing, so the button just closes the dialog.
     */
    final void showErrorDialog(final String title, final String message) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (LoginRegistrationHelper.this.activity != null && !LoginRegistrationHelper.this.activity.isFinishing()) {
                    new AlertDialog.Builder(LoginRegistrationHelper.this.activity).setTitle(title).setMessage(message).setPositiveButton(StringResources.ok, new OkDialogClickListener(LoginRegistrationHelper.this)).show();
                }
            }
        });
    }

    /**
     * Errors go to the host through LoginCallback rather than a dialog; password reset uses this
     * path for its success text too.
     */
    final void showError(final String message) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (LoginRegistrationHelper.this.activity != null && !LoginRegistrationHelper.this.activity.isFinishing() && LoginRegistrationHelper.this.callback != null) {
                    LoginRegistrationHelper.this.callback.showError(message);
                }
            }
        });
    }

    private void showProgress() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (LoginRegistrationHelper.this.activity != null && !LoginRegistrationHelper.this.activity.isFinishing() && LoginRegistrationHelper.this.callback != null) {
                    LoginRegistrationHelper.this.callback.showProgress();
                }
            }
        });
    }

    /**
     * Can be called more than once in one flow (DocomoLoginCallback.onSuccess does so), so
     * LoginCallback.hideProgress must tolerate repeated calls.
     */
    final void hideProgress() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (LoginRegistrationHelper.this.activity != null && !LoginRegistrationHelper.this.activity.isFinishing() && LoginRegistrationHelper.this.callback != null) {
                    LoginRegistrationHelper.this.callback.hideProgress();
                }
            }
        });
    }

    /**
     * finish() follows straight away, so after this call isFinishing() is true and every guarded
     * UI call on this helper does nothing.
     */
    public final void startPostLoginFlow() {
        Log.d("LoginRegistrationHelper", "startPostLoginFlowHelper");
        new PostLoginFlowHelper(this.activity).startAfterLogin(this.postLoginFlag);
        this.activity.finish();
    }

    /**
     * Sends one tracking event, with loginType as the event and lastScreen as its label.
     */
    protected final void saveLoginType(int loginType, boolean isRegistration, boolean isConversion) {
        TrackingReporterProvider.getTrackingReporter().trackEventWithLabel(this.activity, loginType, this.lastScreen);
    }

    /**
     * Results go first to Facebook (only while an authorization is pending), then always to
     * GooglePlusSignIn, and only after that are request codes 0 and 101 handled here.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LoginRegistrationHelper", "onActivityResult");
        if (this.facebookAuthPending) {
            FacebookAppProvider.getInstance().onActivityResult(this.activity, requestCode, resultCode, data);
            this.facebookAuthPending = false;
        }
        if (this.googleLoginHelper != null) {
            this.googleLoginHelper.setCallback(this.googleLoginListener);
            this.googleLoginHelper.onActivityResult(requestCode, resultCode);
        }
        // Code 0 comes from RegistrationActivity launches and code 101 from startDocomoLogin; any
        // other code is ignored.
        switch (requestCode) {
            case 0:
                // Any other result leaves the user on the current screen.
                if (resultCode == Activity.RESULT_OK) {
                    startPostLoginFlow();
                    return;
                }
                return;
            case 101:
                DocomoAuthActivity.DocomoProfile docomoProfile;
                String docomoAccessToken;
                String docomoRefreshToken;
                // Result 2 means DocomoAuthActivity failed. Progress is hidden and a fixed error
                // dialog is shown.
                if (resultCode == 2) {
                    hideProgress();
                    // The error details are read but not shown
                    int errorCode = data.getIntExtra("errorCode", -1);
                    String errorMessage = data.getStringExtra("errorMessage");
                    showDocomoError();
                    return;
                } else if (resultCode == 1) {
                    docomoProfile = (DocomoAuthActivity.DocomoProfile) data.getSerializableExtra("docomoProfile");
                    docomoAccessToken = data.getStringExtra("accessToken");
                    docomoRefreshToken = data.getStringExtra("refreshToken");
                    if (docomoProfile == null || TextUtils.isEmpty(docomoAccessToken) || TextUtils.isEmpty(docomoRefreshToken)) {
                        showDocomoError();
                        hideProgress();
                        return;
                    }
                    // Progress is shown again for the server call that DocomoLoginCallback
                    // completes.
                    showProgress();
                    Webservice.loginV2(Webservice.LoginV2Provider.Docomo, PromoRequestBuilder.createLoginV2Request(this.activity, docomoProfile.getUserKey(), docomoRefreshToken, null, null, null, null), new DocomoLoginCallback(this, Webservice.LoginV2Provider.Docomo, docomoProfile, docomoRefreshToken));
                    return;
                } else if (resultCode == 3) {
                    hideProgress();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    private void showDocomoError() {
        showErrorDialog(this.activity.getString(StringResources.docomoErrorTitle), this.activity.getString(StringResources.docomoErrorMessage));
    }
}
