// Stand-in for the Google+ person model of Play services: the signed-in user's id, birthday and profile image.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();

    boolean hasBirthday();

    String getBirthday();

    boolean hasImage();

    Image getImage();

    interface Image {
        String getUrl();
    }
}
