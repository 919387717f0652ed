package com.dradatro.android.common.ui.view.popup;

/**
 * One entry of an ActionPopup: its label, optional icon and the object handed to the listener. As
 * a PopupAction it stands for its popup, so a listener may close or reopen the popup through it.
 */
public class PopupActionItem implements PopupAction {
    public final String label;
    public final int iconResId;
    public final Object item;
    private final ActionPopup popup;

    PopupActionItem(ActionPopup popup, String label, int iconResId, Object item) {
        this.popup = popup;
        this.label = label;
        this.iconResId = iconResId;
        this.item = item;
    }

    @Override
    public void show() {
        popup.show();
    }

    @Override
    public void dismiss() {
        popup.dismiss();
    }
}
