/*
 * Immutable pair of a message and the server's combined social-media post response. Both are set
 * once in the constructor and only read back through the getters.
 */
package com.dradatro.android.common.sharing.model;

import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaPostResponse;

public class CombinedPostResult
{
    private final String message;
    private final CombinedSocialMediaPostResponse response;

    public CombinedPostResult(String message, CombinedSocialMediaPostResponse response)
    {
        this.message = message;
        this.response = response;
    }

    public final String getMessage()
    {
        return message;
    }

    public final CombinedSocialMediaPostResponse getResponse()
    {
        return response;
    }
}
