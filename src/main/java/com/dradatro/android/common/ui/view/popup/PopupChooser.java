package com.dradatro.android.common.ui.view.popup;

/**
 * A popup list of which one entry is marked as chosen.
 */
public abstract class PopupChooser implements PopupAction {

    public abstract void setSelectedItem(int index);
}
