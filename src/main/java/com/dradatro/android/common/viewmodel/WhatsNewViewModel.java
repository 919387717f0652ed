/*
 * Pairs a what's-new page's fragment class with the Bundle to pass it as arguments. Both fields
 * are final and set only by the constructor; the getters hand back the same class and Bundle that
 * were given.
 */
package com.dradatro.android.common.viewmodel;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One what's-new page: the fragment that shows it and that fragment's arguments.
 */
public class WhatsNewViewModel {

    private final Class<? extends Fragment> fragmentClass;
    private final Bundle arguments;

    public WhatsNewViewModel(Class<? extends Fragment> fragmentClass, Bundle arguments) {
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
