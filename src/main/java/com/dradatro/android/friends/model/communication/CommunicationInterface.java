/*
 * Declares the Retrofit endpoints for friendships and user search. Retrofit fills each path
 * placeholder from the argument annotated with the same name. getFriendships returns the raw
 * Response, so it blocks the calling thread and leaves parsing the body to the caller. Every other
 * method returns at once and delivers its result to the given Callback.
 */
package com.dradatro.android.friends.model.communication;

import com.dradatro.android.friends.model.data.search.SearchUserResponse;
import com.dradatro.android.friends.model.data.sync.UserRequest;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

/**
 * The friends endpoints of the server.
 */
public interface CommunicationInterface {

    @GET("/users/{userId}/friendships")
    Response getFriendships(@Path("userId") String userId, @QueryMap Map<String, String> queryParams);

    @POST("/users/{userId}/friendships")
    void requestFriendship(@Path("userId") String userId, @Body UserRequest request, Callback<Object> callback);

    @PUT("/users/{userId}/friendships/{friendshipId}")
    void acceptFriendship(@Path("userId") String userId, @Path("friendshipId") String friendshipId,
                          @Body UserRequest request, Callback<Object> callback);

    @DELETE("/users/{userId}/friendships/{friendshipId}")
    void deleteFriendship(@Path("userId") String userId, @Path("friendshipId") String friendshipId,
                          Callback<Object> callback);

    @GET("/users")
    void searchUser(@QueryMap Map<String, String> queryParams, Callback<SearchUserResponse> callback);
}
