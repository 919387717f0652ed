package com.dradatro.android.common.navigation;

/**
 * What a child fragment may ask of the fragment that hosts it.
 */
public interface BaseFragmentCallbacks {
    void setTitle(int title);
}
