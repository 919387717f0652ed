package com.dradatro.android.common.ui.drawer;

/**
 * A fragment that handles back itself; true when it consumed the press.
 */
public interface BackPressedListener {
    boolean onBackPressed();
}
