package com.dradatro.android.common.view;

/**
 * A view drawn into an image to be shared.
 */
public interface ShareView {

    interface Callback {
        void onSuccess(android.net.Uri uri);
    }

    void createImage(int width, int height, Callback callback);
}
