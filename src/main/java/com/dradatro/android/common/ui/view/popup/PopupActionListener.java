package com.dradatro.android.common.ui.view.popup;

/**
 * Told which entry of a popup was chosen. Listeners take the sending popup as whichever of its
 * types they need; a popup calls the PopupAction form, which hands on to the narrower ones. As an
 * OnPopupActionListener it also serves an ActionPopup.
 */
public interface PopupActionListener extends OnPopupActionListener {

    @Override
    default void onPopupActionSelected(int position, Object item, PopupAction popupAction) {
        onPopupActionSelected(position, item, (PopupView) popupAction);
    }

    default void onPopupActionSelected(int position, Object item, PopupView popupView) {
        onPopupActionSelected(position, item, (PopupDismissListener) popupView);
    }

    default void onPopupActionSelected(int position, Object item, PopupDismissListener popupDismissListener) {
    }
}
