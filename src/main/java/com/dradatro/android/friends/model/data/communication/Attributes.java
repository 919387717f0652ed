package com.dradatro.android.friends.model.data.communication;

/**
 * Attributes of a user or friendship resource; unset values stay null and are left out when sent.
 */
public class Attributes {

    public String firstName;
    public String lastName;
    public String avatarUrl;
    public String countryCode;
    public String cityName;
    public Integer status;
    public Boolean initiator;
    public Long createdAt;
    public Long updatedAt;
}
