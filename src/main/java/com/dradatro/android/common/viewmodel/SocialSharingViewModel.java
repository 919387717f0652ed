package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.util.settings.Setting;

/**
 * Stored sharing options: whether the share screen opens on its own after a session.
 */
public class SocialSharingViewModel {

    private static SocialSharingViewModel instance;

    public final Setting<Boolean> alwaysOpenSharingView = new Setting<Boolean>(Boolean.class, "AlwaysOpenSharingView", true);

    public static synchronized SocialSharingViewModel getInstance() {
        if (instance == null) {
            instance = new SocialSharingViewModel();
        }
        return instance;
    }
}
