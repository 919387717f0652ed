package com.dradatro.android.common.ui.view.popup;

/**
 * A popup shown over an anchor view.
 */
public interface PopupView extends PopupDismissListener {
    void show();
}
