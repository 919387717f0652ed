package com.dradatro.android.common.util;

/**
 * Constants shared by the apps; AppConstants adds each app's own.
 */
public interface CommonConstants {
    /** Ids of the weight and height dialogs that a screen opens with showDialog. */
    int DIALOG_EDIT_WEIGHT = 1;
    int DIALOG_EDIT_HEIGHT = 2;
}
