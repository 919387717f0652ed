/*
 * Runs on the UI thread to download the Facebook avatar with Glide, then finishes the Facebook
 * registration started by CheckUserExistsCallback. The download result only decides the avatar
 * path: a local cache file on success, null on failure. The same branch follows in both cases. A
 * profile missing an email or a birthday cannot be registered directly, so the partly filled
 * request goes either to a RegistrationRequestListener or to RegistrationActivity for the user to
 * complete. A complete profile is registered at once through RegistrationHelper, whose callback
 * was already set to RegistrationDialogListener.
 */
package com.dradatro.android.common.util;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dradatro.android.common.ui.activities.RegistrationActivity;
import com.dradatro.android.common.ui.helpers.RegistrationHelper;
import com.dradatro.android.interfaces.FacebookMeResponse;

import java.io.File;

final class FacebookPictureLoader implements Runnable {
    final FacebookMeResponse facebookResponse;
    final LoginRegistrationHelper helper;
    final String pictureUrl;
    final RegistrationHelper registrationHelper;
    final RegisterUserRequest request;

    FacebookPictureLoader(LoginRegistrationHelper loginRegistrationHelper, String pictureUrl, FacebookMeResponse facebookMeResponse, RegistrationHelper registrationHelper, RegisterUserRequest registerUserRequest) {
        this.helper = loginRegistrationHelper;
        this.pictureUrl = pictureUrl;
        this.facebookResponse = facebookMeResponse;
        this.registrationHelper = registrationHelper;
        this.request = registerUserRequest;
    }

    @Override
    public final void run() {
        // downloadOnly stores the image in Glide's disk cache and delivers the cached File instead
        // of a decoded bitmap.
        Glide.with(this.helper.activity).load(this.pictureUrl).downloadOnly(new SimpleTarget() {
            @Override
            public final void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                // Only the file path is kept; it becomes the avatar path for registration.
                File file = (File) resource;
                String avatarPath = file.getAbsolutePath();
                // Incomplete profile: a null or empty email, or no birthday, means the user must
                // supply the rest, so progress is hidden and the request goes to the registration
                // UI.
                if (TextUtils.isEmpty(FacebookPictureLoader.this.facebookResponse.getEmail()) || FacebookPictureLoader.this.facebookResponse.getBirthday() == null) {
                    FacebookPictureLoader.this.helper.hideProgress();
                    if (!TextUtils.isEmpty(FacebookPictureLoader.this.facebookResponse.getEmail())) {
                        // Whatever the profile does have is copied in, so the registration screen
                        // can start pre-filled.
                        FacebookPictureLoader.this.request.setEmail(FacebookPictureLoader.this.facebookResponse.getEmail());
                    }
                    if (FacebookPictureLoader.this.facebookResponse.getBirthday() != null) {
                        // This overwrites the zone-shifted birthday set in CheckUserExistsCallback
                        // with the raw Calendar millis.
                        FacebookPictureLoader.this.request.getUserData().setBirthday(FacebookPictureLoader.this.facebookResponse.getBirthday().getTimeInMillis());
                    }
                    // A registered listener takes precedence over RegistrationActivity, and the
                    // method returns after handing the request over.
                    if (FacebookPictureLoader.this.helper.registrationListener != null) {
                        FacebookPictureLoader.this.helper.registrationListener.onRegistrationRequired(FacebookPictureLoader.this.request, avatarPath);
                        return;
                    }
                    Intent startIntent = new Intent(FacebookPictureLoader.this.helper.activity, RegistrationActivity.class);
                    startIntent.putExtra("lastScreenShown", FacebookPictureLoader.this.helper.lastScreen);
                    // putExtra accepts this object only because RegisterUserRequest is
                    // Serializable or Parcelable; it reaches RegistrationActivity under the key
                    // "facebookRequest".
                    startIntent.putExtra("facebookRequest", FacebookPictureLoader.this.request);
                    startIntent.putExtra("avatarUrl", avatarPath);
                    startIntent.putExtra("useNewVersion", FacebookPictureLoader.this.helper.useNewVersion);
                    // Request code 0 means that a RESULT_OK from RegistrationActivity makes
                    // LoginRegistrationHelper.onActivityResult start the post-login flow.
                    FacebookPictureLoader.this.helper.activity.startActivityForResult(startIntent, 0);
                    return;
                }
                // Complete profile: register directly with the downloaded avatar. Progress stays
                // visible until RegistrationDialogListener reacts.
                FacebookPictureLoader.this.registrationHelper.setAvatarPath(avatarPath);
                FacebookPictureLoader.this.request.setEmail(FacebookPictureLoader.this.facebookResponse.getEmail());
                FacebookPictureLoader.this.registrationHelper.setRegisterRequest(FacebookPictureLoader.this.request);
                FacebookPictureLoader.this.registrationHelper.register();
            }

            @Override
            public final void onLoadFailed(Exception exception, Drawable drawable) {
                // A failed download does not stop registration; the same branches run, only with
                // no avatar path.
                String avatarPath = null;
                if (TextUtils.isEmpty(FacebookPictureLoader.this.facebookResponse.getEmail()) || FacebookPictureLoader.this.facebookResponse.getBirthday() == null) {
                    FacebookPictureLoader.this.helper.hideProgress();
                    if (!TextUtils.isEmpty(FacebookPictureLoader.this.facebookResponse.getEmail())) {
                        FacebookPictureLoader.this.request.setEmail(FacebookPictureLoader.this.facebookResponse.getEmail());
                    }
                    if (FacebookPictureLoader.this.facebookResponse.getBirthday() != null) {
                        FacebookPictureLoader.this.request.getUserData().setBirthday(FacebookPictureLoader.this.facebookResponse.getBirthday().getTimeInMillis());
                    }
                    if (FacebookPictureLoader.this.helper.registrationListener != null) {
                        // The listener receives a null avatar path on this path, so
                        // implementations must accept null.
                        FacebookPictureLoader.this.helper.registrationListener.onRegistrationRequired(FacebookPictureLoader.this.request, avatarPath);
                        return;
                    }
                    Intent startIntent = new Intent(FacebookPictureLoader.this.helper.activity, RegistrationActivity.class);
                    startIntent.putExtra("lastScreenShown", FacebookPictureLoader.this.helper.lastScreen);
                    startIntent.putExtra("facebookRequest", FacebookPictureLoader.this.request);
                    startIntent.putExtra("avatarUrl", avatarPath);
                    startIntent.putExtra("useNewVersion", FacebookPictureLoader.this.helper.useNewVersion);
                    FacebookPictureLoader.this.helper.activity.startActivityForResult(startIntent, 0);
                    return;
                }
                // The user is registered without a picture.
                FacebookPictureLoader.this.registrationHelper.setAvatarPath(null);
                FacebookPictureLoader.this.request.setEmail(FacebookPictureLoader.this.facebookResponse.getEmail());
                FacebookPictureLoader.this.registrationHelper.setRegisterRequest(FacebookPictureLoader.this.request);
                FacebookPictureLoader.this.registrationHelper.register();
            }
        });
    }
}
