/*
 * Entry screen for sign-up and login: it starts email registration, Facebook sign-up or the login
 * screen, or skips ahead to the terms or the main activity, each wrapped in analytics timing. The
 * Facebook path shows a progress view, calls FacebookManager.login with the selection callback,
 * and relies on onActivityResult forwarding every result to FacebookManager. The Facebook replies
 * reach onFacebookMeFetched and loadFacebookUser. Work that touches views from those callbacks is
 * wrapped in runnables passed to runOnUiThread.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.analytics.AnalyticsTracker;
import com.dradatro.android.common.facebook.FacebookLoginCallback;
import com.dradatro.android.common.facebook.FacebookManager;
import com.dradatro.android.common.facebook.MeResponse;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.util.ActivityLauncher;
import com.dradatro.android.common.util.log.Logger;
import com.dradatro.android.common.util.request.RequestFactory;
import com.dradatro.android.common.util.tracking.RegistrationTracker;
import com.dradatro.android.webservice.EventData;
import com.dradatro.android.webservice.WebServiceClient;

public class LoginSelectionActivity extends DradatroBaseFragmentActivity {
    /**
     * Looked up lazily on first use and then cached.
     */
    private View facebookProgressView;
    private FacebookLoginCallback facebookCallback = new SelectionFacebookCallback(this);
    FacebookManager.AuthListener facebookAuthListener = new SelectionAuthListener(this);
    private View mainContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.login_selection);
        // The optional view stays visible only for login selection variant 1.
        if (ApplicationStatus.getInstance().getConfiguration().getLoginSelectionVariant() != 1) {
            findViewById(AppResources.id.login_selection_optional_view).setVisibility(View.GONE);
        }

        Animation logoAnimation = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);
        logoAnimation.setDuration(800);
        logoAnimation.setInterpolator(new AccelerateInterpolator());
        Animation loginContainerAnimation = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);
        loginContainerAnimation.setInterpolator(new LinearInterpolator());
        loginContainerAnimation.setDuration(800);
        findViewById(AppResources.id.login_container)
                .startAnimation(loginContainerAnimation);
        mainContainer = findViewById(AppResources.id.main_container);

        // When the configuration hides the main container, it is made INVISIBLE, not GONE, so the
        // layout keeps its space. Otherwise it fades in over 800 ms on an accelerating curve,
        // while the login container fades in linearly over the same time.
        if (ApplicationStatus.getInstance().getConfiguration().isMainContainerVisible(this)) {
            mainContainer.startAnimation(logoAnimation);
        } else {
            mainContainer.setVisibility(View.INVISIBLE);
        }
        AnalyticsTracker.trackEvent("App.LoginRegister.Opened", new EventData.Attribute[0]);

    }

    public void onSignUpWithEmail(View view) {
        RegistrationTracker.getInstance().trackEmailSignUp(this);
        // The timed event starts and ends around openRegistration, so it spans only launching
        // Register1Activity and finishing this screen.
        AnalyticsTracker.startTimedEvent("RegisterLogin.RegisterEmail");
        openRegistration();
        AnalyticsTracker.endTimedEvent("RegisterLogin.RegisterEmail");
    }

    /**
     * Finishes this screen after starting Register1Activity, which is why back from there starts a
     * new selection screen.
     */
    final void openRegistration() {
        startActivity(new Intent(LoginSelectionActivity.this, Register1Activity.class));
        finish();
    }

    /**
     * Logs under the configured log tag, with the throwable when one is given, then posts
     * FacebookErrorRunnable to the UI thread. runOnUiThread runs it at once when the caller is
     * already on that thread.
     */
    final void showFacebookRegistrationError(String error, Throwable throwable) {
        final String tag = "LoginSelectionActivity::showFBRegistrationError";
        if (throwable != null) {
            Logger.e(ApplicationStatus.getInstance().getConfiguration().getLogTag(), tag + " " + error, throwable);
        } else {
            Logger.e(ApplicationStatus.getInstance().getConfiguration().getLogTag(), tag + " " + error);
        }

        runOnUiThread(new FacebookErrorRunnable(this));
    }

    private void updateFacebookLoading(boolean loading) {
        runOnUiThread(new FacebookLoadingRunnable(this, loading));
    }

    /**
     * Hidden means GONE, so the progress view frees its layout space.
     */
    final void setFacebookProgressVisible(boolean visible) {
        if (facebookProgressView == null) {
            facebookProgressView = findViewById(AppResources.id.facebook_progress);
        }

        if (visible) {
            facebookProgressView.setVisibility(View.VISIBLE);
        } else {
            facebookProgressView.setVisibility(View.GONE);
        }
    }

    public void onSignUpWithFacebook(View view) {
        RegistrationTracker.getInstance().trackFacebookSignUp(this);
        AnalyticsTracker.startTimedEvent("RegisterLogin.RegisterFacebook");
        Logger.d(ApplicationStatus.getInstance().getConfiguration().getLogTag(), "LoginSelectionActivity::onSignUpWithFacebook");
        facebookProgressView = findViewById(AppResources.id.facebook_progress);
        setFacebookProgressVisible(true);

        FacebookManager.login(this, facebookCallback);
        AnalyticsTracker.endTimedEvent("RegisterLogin.RegisterFacebook");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(ApplicationStatus.getInstance().getConfiguration().getLogTag(), "LoginSelectionActivity::onActivityResult. requestCode = " + requestCode + ", resultCode = " + resultCode + ", intent = " + data);
        FacebookManager.onActivityResult(this, requestCode, resultCode, data);
        // 123 is the request code that onAlreadyMember uses for LoginActivity. RESULT_OK for it
        // finishes this screen; every other code is only passed to FacebookManager above.
        switch (requestCode) {
            case 123:
                if (resultCode == RESULT_OK) {
                    finish();
                }
            default:
                break;
        }
    }

    public void onAlreadyMember(View view) {
        AnalyticsTracker.startTimedEvent("RegisterLogin.Login");

        startActivityForResult(new Intent(this, LoginActivity.class), 123);
        finish();
        AnalyticsTracker.endTimedEvent("RegisterLogin.Login");
    }

    @Override
    public void onBackPressed() {
        // The configuration is told about the cancel before super.onBackPressed finishes the
        // screen.
        ApplicationStatus.getInstance().getConfiguration().onLoginSelectionCancelled(getApplicationContext());

        super.onBackPressed();
    }

    public void onRemindMeLater(View view) {
        AnalyticsTracker.startTimedEvent("RegisterLogin.Skip");

        // Users who have not accepted the terms go to TermsAndConditionActivity first. Otherwise
        // the configured main activity opens, through ActivityLauncher when supported or else
        // through an intent with CLEAR_TOP.
        if (!ApplicationStatus.getInstance().getConfiguration().areTermsAccepted()) {
            startActivity(new Intent(this, TermsAndConditionActivity.class));
        } else {
            Class<?> nextActivity = ApplicationStatus.getInstance().getConfiguration().getMainActivityClass();

            if (ActivityLauncher.isSupported(this)) {
                ActivityLauncher.launch(this, nextActivity, true);
            } else {
                Intent i = new Intent(this, nextActivity);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
        // This screen finishes in both cases, and the user data request is sent after that, with
        // UserDataCallback holding this activity.
        finish();

        loadUserInfo();

        AnalyticsTracker.endTimedEvent("RegisterLogin.Skip");
    }

    /**
     * Records the Facebook sign-up, then moves the fetched profile, access token and expiry onto
     * the UI thread via FacebookMeRunnable.
     */
    public void onFacebookMeFetched(final MeResponse meResponse, final String accessToken, final long expirationDate) {
        RegistrationTracker.getInstance().trackFacebookSignUp(this);
        runOnUiThread(new FacebookMeRunnable(this, meResponse, accessToken, expirationDate));
    }

    private void loadUserInfo() {
        WebServiceClient.getUserData(RequestFactory.createUserDataRequest(), new UserDataCallback(this));
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Intent intent = getIntent();
        // The invalid-session toast shows only when the launching intent has the
        // logoutInvalidFacebookSession extra and the screen is not already finishing.
        if (intent.hasExtra("logoutInvalidFacebookSession") && !isFinishing()) {
            Toast.makeText(this, getString(AppResources.string.facebook_session_invalid), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up the Dradatro user by Facebook id; meResponse must carry a non-null id, because it
     * is unboxed here. The token, expiry and profile are passed along in FacebookUserCallback for
     * handling the reply.
     */
    public void loadFacebookUser(final String accessToken, final long expirationDate, final MeResponse meResponse) {
        WebServiceClient.findFacebookUser(RequestFactory.createFacebookUserRequest(null, meResponse.getId().longValue()),
                new FacebookUserCallback(this, accessToken, expirationDate, meResponse));
    }
}
