package com.dradatro.android.common.util.request;

import at.dradatro.server.comm.resources.data.auth.CheckUserExistRequest;
import at.dradatro.server.comm.resources.data.auth.CheckUserExistResponse;
import at.dradatro.server.comm.resources.data.user.MeResponse;

import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.network.ServerRequest;

/**
 * Requests of the login selection and the first registration step.
 */
public final class RequestFactory {

    private RequestFactory() {
    }

    /** Asks whether an account has this e-mail address or this Facebook id (-1: none). */
    public static ServerRequest<CheckUserExistRequest, CheckUserExistResponse> createCheckUserExistRequest(String email, Long fbUserId) {
        return PromoRequestBuilder.createCheckUserExistsRequest(email, fbUserId == null ? -1L : fbUserId.longValue());
    }

    /** Looks up the account of a Facebook user. */
    public static ServerRequest<CheckUserExistRequest, CheckUserExistResponse> createFacebookUserRequest(String email, long fbUserId) {
        return PromoRequestBuilder.createCheckUserExistsRequest(email, fbUserId);
    }

    /** The signed-in user's data. */
    public static ServerRequest<Void, MeResponse> createUserDataRequest() {
        return PromoRequestBuilder.createUsersMeRequest(null);
    }
}
