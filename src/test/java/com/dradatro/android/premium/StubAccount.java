package com.dradatro.android.premium;

import static org.junit.Assert.assertTrue;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Registers a user on the stub server and gives back the access token.
 */
final class StubAccount {
    private StubAccount() {
    }

    static String register(String email, String password) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final String[] token = new String[1];
        UserData userData = new UserData();
        userData.setFirstName("Tina");
        RegisterUserRequest request = new RegisterUserRequest();
        request.setEmail(email);
        request.setPassword(password);
        request.setUserData(userData);
        Webservice.registerUser(PromoRequestBuilder.createRegisterParams(request), new WebserviceCallback() {
            @Override
            public void onSuccess(int status, Object response) {
                token[0] = ((RegisterUserResponse) response).getAccessToken();
                done.countDown();
            }

            @Override
            public void onError(int status, Exception e, String response) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return token[0];
    }
}
