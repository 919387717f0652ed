package com.dradatro.android.common.util.download;

import com.dradatro.android.webservice.Webservice.LoginV2Provider;

/**
 * A login callback for one sign-in provider; {@link LoginCallback} does the work.
 */
public abstract class LoginV2Callback extends LoginCallback {
    public LoginV2Callback(LoginV2Provider loginProvider) {
        super(loginProvider);
    }
}
