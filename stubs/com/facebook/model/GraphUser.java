// Stand-in for the Facebook SDK's Graph API user (com.facebook.model): the profile fields the app reads.
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getFirstName();

    String getLastName();

    /** Another field of the profile, such as "email" or "gender"; null when it has none. */
    Object getProperty(String name);
}
