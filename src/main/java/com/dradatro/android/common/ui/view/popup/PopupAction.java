package com.dradatro.android.common.ui.view.popup;

/**
 * A popup whose entries are actions handed to a listener.
 */
public interface PopupAction extends PopupView {
}
