/*
 * Builds the request that uploads the user profile by copying each field of the stored user into a
 * UserData when the request is built. The returned handler sends that object and turns the
 * server's JSON answer back into a UserData.
 */
package com.dradatro.android.util.request;

import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.webservice.RequestHandler;
import com.dradatro.android.webservice.WebserviceRequest;
import com.google.gson.Gson;

/**
 * Builds the request that uploads the user's profile from the stored user settings.
 */
public final class UserRequestBuilder {

    /**
     * No instances are made; only the static builder is used.
     */
    private UserRequestBuilder() {
    }

    public static WebserviceRequest<UserData, UserData> buildUpdateUserRequest(final User user) {
        final UserData data = new UserData();
        // Each value is read once here, so later set calls on the user do not reach this request.
        data.setId(user.id.get());
        data.setEmail(user.email.get());
        data.setFirstName(user.firstName.get());
        data.setLastName(user.lastName.get());
        data.setGender(user.gender.get());
        // A missing birthday stays null; otherwise it is sent as epoch milliseconds taken from the
        // Calendar.
        data.setBirthday(user.birthday.get() == null ? null : user.birthday.get().getTimeInMillis());
        data.setHeight(user.height.get());
        data.setWeight(user.weight.get());
        data.setCountryCode(user.countryCode.get());
        data.setAvatarUrl(user.avatarUrl.get());
        data.setAgbAccepted(user.agbAccepted.get());
        return new RequestHandler<UserData, UserData>() {
            @Override
            public UserData createRequest(Object... params) {
                // Returns the same UserData object on every call.
                return data;
            }

            @Override
            public UserData parseResponse(String response) {
                // A null or empty answer gives null instead of a parse error, and a new Gson is
                // made for each parse.
                return response == null || response.length() == 0 ? null : new Gson().fromJson(response, UserData.class);
            }
        };
    }
}
