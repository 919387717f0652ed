/*
 * Fills in the two hooks of DradatroBaseApplication. initialize gives ApplicationStatus this
 * application, a new DradatroConfiguration and the fixed "GOOGLE" argument, and createInitializer
 * returns a new DradatroAppHandler on each call.
 */
package com.dradatro.android.pro2;

import com.dradatro.android.DradatroAppHandler;
import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.AppInitializer;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.DradatroBaseApplication;

/**
 * The app's Application: a DradatroConfiguration is the project configuration, DradatroAppHandler
 * the once-only initializer.
 */
public class DradatroApplication extends DradatroBaseApplication {

    @Override
    public void initialize() {
        ApplicationStatus.getInstance().init(this, new DradatroConfiguration(), "GOOGLE");
    }

    @Override
    public AppInitializer createInitializer() {
        return new DradatroAppHandler();
    }
}
