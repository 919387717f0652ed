/*
 * Registers a new user with the web service and fills the shared User settings from the response.
 * register needs a request set through setRegisterRequest; the avatar path and callback are
 * optional. On success it stores the id, the access token, the login type and the credentials. It
 * then starts an avatar upload if the file exists and fetches the user's profile, and the
 * callback's onUserDataLoaded fires once that profile has synced. On error, onRegistrationFailed
 * fires and a dialog chosen by the error code is shown on the UI thread.
 */
package com.dradatro.android.common.ui.helpers;

import android.app.Activity;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UploadAvatarResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.AbilitiesManager;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.common.util.download.UserInfoCallback;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

import java.io.File;

public final class RegistrationHelper {
    private Activity activity;
    private RegisterUserRequest registerUserRequest;
    private String avatarPath;
    /**
     * May be null; every use in the anonymous callbacks checks it first.
     */
    RegistrationCallback callback;
    /**
     * The app-wide user settings object, captured when the helper is constructed and written by
     * the callbacks below.
     */
    final User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();

    public interface RegistrationCallback {
        void onUserDataLoaded();

        void onRegistrationFailed();
    }

    public RegistrationHelper(Activity activity) {
        this.activity = activity;
    }

    public final void setRegisterRequest(RegisterUserRequest registerRequest) {
        this.registerUserRequest = registerRequest;
    }

    public final void setAvatarPath(String path) {
        this.avatarPath = path;
    }

    public final void setCallback(RegistrationCallback callback) {
        this.callback = callback;
    }

    public final void register() {
        // Fails before any network request is sent.
        if (this.registerUserRequest == null) {
            throw new IllegalArgumentException("registerUserRequest must not be null!");
        }
        Webservice.registerUser(PromoRequestBuilder.createRegisterParams(this.registerUserRequest), new WebserviceCallback() {
            @Override
            public final void onSuccess(int statusCode, Object response) {
                // A response of any other type is dropped, and then no callback method fires at
                // all.
                if (response instanceof RegisterUserResponse) {
                    RegisterUserResponse registerResponse = (RegisterUserResponse) response;
                    RegistrationHelper.this.user.id.set(Long.valueOf(registerResponse.getUserId().longValue()));
                    RegistrationHelper.this.user.uidt.set(registerResponse.getUidt());
                    String at = registerResponse.getAccessToken();
                    ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.set(at);
                    // The token is set before the avatar upload and profile requests below are
                    // issued.
                    Webservice.setAccessToken(at);
                    String token = FacebookAppProvider.getInstance().getToken();
                    boolean noToken = true;
                    // Login type 2 is chosen when a non-empty Facebook token exists; otherwise it
                    // is 1.
                    if (token != null && !token.equalsIgnoreCase("")) {
                        noToken = false;
                    }
                    if (!noToken) {
                        RegistrationHelper.this.user.loginType.set(2);
                    } else {
                        RegistrationHelper.this.user.loginType.set(1);
                    }
                    RegistrationHelper.this.user.email.set(RegistrationHelper.this.registerUserRequest.getEmail());
                    RegistrationHelper.this.user.password.set(RegistrationHelper.this.registerUserRequest.getPassword());
                    if (RegistrationHelper.this.avatarPath != null) {
                        File avatarImageFile = new File(RegistrationHelper.this.avatarPath);
                        if (avatarImageFile.exists()) {
                            // The local file URL is set first, so the avatar shows before the
                            // upload ends. It is replaced only if the upload returns a URL. Upload
                            // errors are ignored and leave the local path in place.
                            RegistrationHelper.this.user.avatarUrl.set("file:///" + RegistrationHelper.this.avatarPath);
                            Webservice.uploadAvatar(RegistrationHelper.this.user.id.get().longValue(), PromoRequestBuilder.createAvatarParams(avatarImageFile), new WebserviceCallback() {
                                @Override
                                public final void onSuccess(int statusCode, Object response2) {
                                    if (response2 == null || !(response2 instanceof UploadAvatarResponse)) {
                                        return;
                                    }
                                    UploadAvatarResponse avatarResponse = (UploadAvatarResponse) response2;
                                    if (avatarResponse.getAvatarUrl() != null) {
                                        RegistrationHelper.this.user.avatarUrl.set(avatarResponse.getAvatarUrl());
                                    }
                                }

                                @Override
                                public final void onError(int code, Exception e, String msg) {
                                }
                            });
                        }
                    }
                    // The profile request does not wait for the avatar upload; the two run
                    // independently.
                    Webservice.getUsersMe(PromoRequestBuilder.createUsersMeParams((Long) 0L), new UserInfoCallback() {
                        @Override
                        public final void onSuccess(int statusCode, Object response2) {
                            if (response2 instanceof MeResponse) {
                                // Abilities and project configuration are updated from the profile
                                // before the base handler runs.
                                AbilitiesManager.getInstance().updateAbilities((MeResponse) response2);
                                ApplicationStatus.getInstance().getProjectConfiguration().handleUsersMeResponse((MeResponse) response2);
                            }
                            super.onSuccess(statusCode, response2);
                        }

                        @Override
                        protected final void onUserSynced() {
                            // onUserDataLoaded is called only after the base class has finished
                            // its own sync.
                            super.onUserSynced();
                            if (RegistrationHelper.this.callback != null) {
                                RegistrationHelper.this.callback.onUserDataLoaded();
                            }
                        }
                    });
                }
            }

            @Override
            public final void onError(final int errorCode, Exception e, String msg) {
                // The callback is told about the failure even when no dialog can be shown.
                if (RegistrationHelper.this.callback != null) {
                    RegistrationHelper.this.callback.onRegistrationFailed();
                }
                // Shows a dialog only while the activity is still alive, and posts it to the UI
                // thread because dialogs must be shown there.
                if (RegistrationHelper.this.activity != null && !RegistrationHelper.this.activity.isFinishing()) {
                    RegistrationHelper.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // 460 selects the declined message, -500 the connection message, and
                            // any other code the general message.
                            switch (errorCode) {
                                case 460:
                                    DialogUtils.showDialog(RegistrationHelper.this.activity, DialogUtils.createDialog(RegistrationHelper.this.activity, AppResources.StringResources.registrationErrorTitle, AppResources.StringResources.registrationErrorDeclined, AppResources.StringResources.dialogOk));
                                    return;
                                case -500:
                                    DialogUtils.showDialog(RegistrationHelper.this.activity, DialogUtils.createDialog(RegistrationHelper.this.activity, AppResources.StringResources.registrationErrorTitle, AppResources.StringResources.registrationErrorConnection, AppResources.StringResources.dialogOk));
                                    return;
                                default:
                                    DialogUtils.showDialog(RegistrationHelper.this.activity, DialogUtils.createDialog(RegistrationHelper.this.activity, AppResources.StringResources.registrationErrorTitle, AppResources.StringResources.registrationErrorGeneral, AppResources.StringResources.dialogOk));
                                    return;
                            }
                        }
                    });
                }
            }
        });
    }
}
