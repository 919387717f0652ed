// Stand-in for the Facebook SDK's Graph API request (com.facebook): the "me" request of an open
// session answers the stand-in account's profile, read from system properties: the id from
// facebook.standin.id, every other field from facebook.standin.<field> (firstName, lastName,
// email, gender).
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /** Answers at once: the profile while the session is open and the account has an id, else null. */
    public final void executeAsync() {
        GraphUser user = null;
        if (session != null && session.isOpened() && System.getProperty("facebook.standin.id") != null) {
            user = new GraphUser() {
                @Override
                public String getId() {
                    return System.getProperty("facebook.standin.id");
                }

                @Override
                public String getFirstName() {
                    return System.getProperty("facebook.standin.firstName");
                }

                @Override
                public String getLastName() {
                    return System.getProperty("facebook.standin.lastName");
                }

                @Override
                public Object getProperty(String name) {
                    return System.getProperty("facebook.standin." + name);
                }
            };
        }
        callback.onCompleted(user, new Response());
    }
}
