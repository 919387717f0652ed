package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.docomo.DocomoHelper;
import com.dradatro.android.common.ui.activities.base.BaseActivity;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Result codes: 1 means success with profile and tokens, 2 means failure with
 * errorCode/errorMessage, 3 means canceled with no data. Code 1 equals Activity.RESULT_FIRST_USER,
 * not RESULT_OK, so callers must compare against 1, 2 and 3.
 */
public class DocomoAuthActivity extends BaseActivity {

    private WebView webView;
    private View progressView;
    /**
     * True while the token task runs. It keeps the progress overlay up even after page load
     * reaches 100, and is saved across recreation.
     */
    private final AtomicBoolean accessTokenPending = new AtomicBoolean(false);

    /**
     * Holder for the returned user information
     */
    public static final class DocomoProfile implements Serializable {
        String userKey;
        String userSecret;

        public final String getUserKey() {
            return this.userKey;
        }

        public final String getUserSecret() {
            return this.userSecret;
        }
    }

    /*
     * Information collected for the result intent
     */
    String accessToken;
    String refreshToken;
    Integer errorCode;
    String errorMessage;
    final DocomoProfile profile = new DocomoProfile();

    /**
     * Callback interface to notify the activity of the result of the access token task
     */
    interface ResultCallback {
        void onFailure();
        void onSuccess();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Hide the default title bar of the activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentLayout(AppResources.Layout2.activityDocomoAuth);

        this.webView = (WebView) this.findViewById(AppResources.Id.docomoAuthWebView);
        this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.webView.getSettings().setJavaScriptEnabled(true);

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean overrideUrl = true;
                // Once finishing, every URL is swallowed unparsed, because overrideUrl stays true.
                if (isFinishing() == false) {
                    final DocomoHelper.AuthResult authResult = DocomoHelper.parseAuthCallback(url);
                    // Any status other than 0 leaves overrideUrl true, so the WebView never loads
                    // a callback URL itself.
                    if (authResult.status == 0) {
                        // Callback from the authorization screen is not yet there - let android handle the URI
                        overrideUrl = super.shouldOverrideUrlLoading(webView, url);
                    } else if (authResult.status == 2) {
                        // We got a callback from the authorization screen that the process was canceled or denied
                        finishWithResult(3);
                        // Hide any possible progress indicator and finish the activity
                        setProgressVisible(false);
                        finish();
                    } else if (authResult.status == 1) {
                        // We got a callback from the authorization screen with an auth token
                        final String authToken = authResult.authCode;
                        // Show a progress indicator while the access token is requested
                        setProgressVisible(true);
                        // Set before the task starts so a progress callback arriving meanwhile
                        // cannot hide the overlay.
                        accessTokenPending.set(true);
                        // The task writes tokens, profile and error data into this activity's
                        // fields, which finishWithResult reads in these callbacks.
                        final AccessTokenTask newAccessTokenTask = new AccessTokenTask(DocomoAuthActivity.this, authToken, new ResultCallback() {
                            @Override
                            public void onFailure() {
                                accessTokenPending.set(false);
                                // We couldn't get an access token / refresh token for the given access token
                                finishWithResult(2);
                                setProgressVisible(false);
                                finish();
                            }

                            @Override
                            public void onSuccess() {
                                accessTokenPending.set(false);
                                finishWithResult(1);
                                setProgressVisible(false);
                                finish();
                            }
                        });
                        newAccessTokenTask.execute();
                    }
                }

                return overrideUrl;
            }
        });

        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hidden only when loading has reached 100 and no token request is pending.
                if (newProgress != 100 || accessTokenPending.get()) {
                    setProgressVisible(true);
                } else {
                    setProgressVisible(false);
                }
            }
        });

        this.progressView = this.findViewById(AppResources.Id.docomoAuthProgress);
        // The overlay consumes every touch so the page cannot be used while it is shown.
        this.progressView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Absorb all touches
                return true;
            }
        });

        // Set the back button result
        this.finishWithResult(3);

        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
            // restoreState can leave no current URL; the separately saved "url" covers that case.
            if (webView.getUrl() == null) {
                // Fall back to the saved URL
                final String url = savedInstanceState.getString("url");
                if (url != null) {
                    webView.loadUrl(url);
                }
            }

            // A pending token task belongs to the previous instance and cannot report here,
            // so the authorization is started again instead of keeping the overlay up.
            if (savedInstanceState.getBoolean("isGettingAccessToken", false)) {
                webView.loadUrl(DocomoHelper.getService().getAuthorizationUrl(DocomoHelper.NO_TOKEN));
            }
            // Restore the visibility of the progress indicator
            this.setProgressVisible(savedInstanceState.getBoolean("isProgressVisible"));
        } else {
            // Load the authorization screen
            final String authorizationUrl = DocomoHelper.getService().getAuthorizationUrl(DocomoHelper.NO_TOKEN);
            webView.loadUrl(authorizationUrl);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            outState.putString("url", webView.getUrl());
            webView.saveState(outState);
        }

        outState.putBoolean("isGettingAccessToken", this.accessTokenPending.get());
        // Visibility is stored as a boolean; anything but VISIBLE restores as hidden.
        outState.putBoolean("isProgressVisible", this.progressView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Allow to go back in the web view
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            // Set the result of the activity to canceled
            finishWithResult(3);
            // No history, let android finish the activity
            super.onBackPressed();
        }
    }

    /**
     * Values other than 1, 2 and 3 set no result.
     */
    private void finishWithResult(final int result) {
        if (result == 1) {
            final Intent intent = new Intent();
            intent.putExtra("docomoProfile", profile);
            intent.putExtra("accessToken", accessToken);
            intent.putExtra("refreshToken", refreshToken);
            setResult(1, intent);
        } else if (result == 2) {
            final Intent intent = new Intent();
            intent.putExtra("errorCode", errorCode);
            intent.putExtra("errorMessage", errorMessage);
            setResult(2, intent);
        } else if (result == 3) {
            setResult(3, null);
        }
    }

    /**
     * The view is only touched when visibility actually changes; hiding uses GONE, not INVISIBLE.
     */
    private void setProgressVisible(final boolean isVisible) {
        final int currentVisibility = this.progressView.getVisibility();
        if (isVisible && currentVisibility != View.VISIBLE) {
            this.progressView.setVisibility(View.VISIBLE);
        } else if (!isVisible && currentVisibility != View.GONE) {
            this.progressView.setVisibility(View.GONE);
        }
    }
}
