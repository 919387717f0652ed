package com.dradatro.android.common.ui.view.popup;

/**
 * A popup that a listener may close.
 */
public interface PopupDismissListener {
    void dismiss();
}
