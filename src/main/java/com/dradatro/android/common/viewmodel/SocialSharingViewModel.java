package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.util.settings.Setting2;

/**
 * Stored sharing options: whether the share screen opens on its own after a session.
 */
public class SocialSharingViewModel {

    private static SocialSharingViewModel instance;

    public final Setting2<Boolean> alwaysOpenSharingView = new Setting2<Boolean>(Boolean.class, "AlwaysOpenSharingView", true);

    public static synchronized SocialSharingViewModel getInstance() {
        if (instance == null) {
            instance = new SocialSharingViewModel();
        }
        return instance;
    }
}
