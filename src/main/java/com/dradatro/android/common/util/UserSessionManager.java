package com.dradatro.android.common.util;

import android.content.Context;

import at.dradatro.server.comm.resources.data.auth.LoginFacebookUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;
import at.dradatro.server.comm.resources.data.user.MeResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.common.util.analytics.AdjustTracker;
import com.dradatro.android.common.util.download.LoginCallback;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.common.util.download.UserInfoCallback;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.WebserviceRequest;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

/**
 * Handles logout and session refresh for the user held in the settings view model.
 */
public class UserSessionManager
{
    /**
     * Returns true only if a user was logged in. Otherwise it only asks the project to refresh its
     * UI.
     */
    public boolean logout(final Context context)
    {
        final User userViewModel = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        if (userViewModel.isUserLoggedIn())
        {
            if (userViewModel.hasFacebookAccessToken())
            {
                //logout from facebook
                FacebookAppProvider.getInstance().logout();
            }

            //remove all access tokens, so that no further request is sent with the previous user's credentials
            Webservice.setAccessToken(null);
            Webservice.clearCredentials();

            //remove viewmodel data for the logged in user because user is no longer logged in
            userViewModel.resetUser();
            userViewModel.setClean();

            // Also persists the empty list, so the next MeResponse rebuilds abilities from scratch
            // and adds only entries that are true.
            AbilitiesManager.getInstance().clearAbilities();

            //inform project about the user logout
            ApplicationStatus.getInstance().getProjectConfiguration().onUserLoggedOut(context);

            // refreshLogin reads this stored token to choose between fetching user data and
            // logging in again.
            ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.restoreDefaultValue(true);

            //we assume that the last user is removed now
            AdjustTracker.getInstance().onUserLoggedOut(true);

            return true;
        }
        else
        {
            ApplicationStatus.getInstance().getProjectConfiguration().updateUi(context);
            return false;
        }
    }

    /**
     * Does nothing when nobody is logged in. With a stored access token it only fetches the user
     * data. Without one it logs in again with email/password or Facebook credentials, then fetches
     * the user data. The callback may be null.
     */
    public final void refreshLogin(final Context context, final WebserviceCallback callback)
    {
        User userViewModel = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        if (!userViewModel.isUserLoggedIn())
        {
            return;
        }

        AdjustTracker.getInstance().onUserLoggedOut(false);
        // An empty stored token takes the re-login branch.
        if (!StringUtils.isEmpty(ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.get()))
        {
            // An access token is available - set the email/password login data and only fetch the user data
            Webservice.setLoginRequest(
                PromoRequestBuilder.createLoginRequest(
                    userViewModel.email.get().toString(),
                    userViewModel.password.get().toString()
                )
            );

            UserInfoCallback userInfoCallback = new UserInfoCallback()
            {
                @Override
                public void onSuccess(int requestId, Object response)
                {
                    super.onSuccess(requestId, response);

                    // Only a MeResponse updates abilities and the view model and reaches the
                    // caller's callback. Any other success response stops here.
                    if (response instanceof MeResponse)
                    {
                        // set abilities from response
                        AbilitiesManager.getInstance().updateAbilities((MeResponse) response);
                        // update view model
                        ApplicationStatus.getInstance().getProjectConfiguration().handleUsersMeResponse((MeResponse)response);
                        // inform project about the user login
                        ApplicationStatus.getInstance().getProjectConfiguration().updateUi(context);

                        if (callback != null)
                        {
                            callback.onSuccess(requestId, response);
                        }
                    }
                }

                @Override
                public void onError(int requestId, Exception e, String errorResponse)
                {
                    super.onError(requestId, e, errorResponse);

                    if (callback != null)
                    {
                        callback.onError(requestId, e, errorResponse);
                    }
                }
            };

            // getUserId returns null unless a subclass overrides it.
            Long userId = this.getUserId();
            Webservice.getUsersMe(PromoRequestBuilder.createUsersMeRequest(userId), userInfoCallback);
        }
        else
        {
            // No access token available - log in again to get one

            if (userViewModel.isDradatroLogin())
            {
                // We're a dradatro user - set promo data for auth with email/password
                Webservice.setLoginRequest(
                        PromoRequestBuilder.createLoginRequest(
                                userViewModel.email.get().toString(),
                                userViewModel.password.get().toString()
                        )
                );
            }
            else if (userViewModel.isFacebookLogin())
            {
                // We're a facebook user - set promo data for auth with facebook access token
                Webservice.setFacebookLoginRequest(
                        PromoRequestBuilder.createFacebookLoginRequest(
                                userViewModel.fbAccessToken.get()
                        )
                );
            }

            //always get this VM again, in case it was changed (e.g. password, ...)
            final User currentUserViewModel = ViewModel.getInstance().getSettingsViewModel().getUserSettings();

            // Read before the login request is sent. The callbacks below use this value, not one
            // read after login.
            final Long userId = getUserId();

            // Checked again on the freshly fetched view model.
            if (currentUserViewModel.isUserLoggedIn())
            {
                Webservice.LoginV2Provider provider;
                // Exactly one of the two requests is set, matching the chosen provider.
                WebserviceRequest<LoginFacebookUserRequest, LoginUserResponse> promoDataFb = null;
                WebserviceRequest<LoginUserRequest, LoginUserResponse> promoDataDradatro = null;
                // Any login that is not a Dradatro login is treated as Facebook here.
                if (currentUserViewModel.isDradatroLogin())
                {
                    // We're a dradatro user - set promo data for auth with email/password
                    promoDataDradatro = PromoRequestBuilder.createLoginRequest(
                            currentUserViewModel.email.get().toString(),
                            currentUserViewModel.password.get().toString()
                    );

                    provider = Webservice.LoginV2Provider.Dradatro;
                }
                else
                {
                    // We're a facebook user - set promo data for auth with facebook access token
                    promoDataFb = PromoRequestBuilder.createFacebookLoginRequest(
                            currentUserViewModel.fbAccessToken.get()
                    );

                    provider = Webservice.LoginV2Provider.Facebook;
                }

                // Execute request to get an auth token and then fetch the user data
                Webservice.loginV2(promoDataDradatro, promoDataFb, new LoginCallback(provider)
                {
                    @Override
                    public void onSuccess(LoginV2Response response, boolean userCreated)
                    {
                        // Execute the callback for user data
                        UserInfoCallback userInfoCallback = new UserInfoCallback()
                        {
                            @Override
                            public void onSuccess(int requestId, Object response)
                            {
                                super.onSuccess(requestId, response);
                                // Abilities and the view model are updated from a MeResponse even
                                // without a callback. Every success is forwarded, MeResponse or not.
                                if (response instanceof MeResponse)
                                {
                                    // set abilities from response
                                    AbilitiesManager.getInstance().updateAbilities((MeResponse) response);
                                    // update view model
                                    ApplicationStatus.getInstance().getProjectConfiguration().handleUsersMeResponse((MeResponse) response);
                                    // inform project about the user login
                                    ApplicationStatus.getInstance().getProjectConfiguration().updateUi(context);
                                }
                                if (callback != null)
                                {
                                    callback.onSuccess(requestId, response);
                                }
                            }

                            @Override
                            public void onError(int requestId, Exception e, String errorResponse)
                            {
                                super.onError(requestId, e, errorResponse);
                                if (callback != null)
                                {
                                    callback.onError(requestId, e, errorResponse);
                                }
                            }
                        };

                        Webservice.getUsersMe(PromoRequestBuilder.createUsersMeRequest(userId), userInfoCallback);
                    }

                    // Errors that carry status and error codes are passed on to the callback as an exception.
                    @Override
                    public void onError(int requestId, int statusCode, int errorCode, LoginV2Response response)
                    {
                        if (callback != null)
                        {
                            callback.onError(requestId, new Exception("Login failed with status " + statusCode + ", error " + errorCode), null);
                        }
                    }

                    @Override
                    public void onError(int requestId, Exception e, String errorResponse)
                    {
                        super.onError(requestId, e, errorResponse);
                        if (callback != null)
                        {
                            callback.onError(requestId, e, errorResponse);
                        }
                    }
                });
            }
        }
    }

    /**
     * Subclasses override this to supply the id for the users/me request.
     */
    public Long getUserId()
    {
        return null;
    }
}
