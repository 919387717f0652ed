package com.dradatro.android.common.ui.view.popup;

/**
 * Told which entry of an ActionPopup was chosen: its position, its object and the entry itself.
 * A listener that only needs the popup takes the entry as a PopupAction.
 */
public interface OnPopupActionListener {
    default void onPopupActionSelected(int position, Object item, PopupActionItem entry) {
        onPopupActionSelected(position, item, (PopupAction) entry);
    }

    default void onPopupActionSelected(int position, Object item, PopupAction sender) {
    }
}
