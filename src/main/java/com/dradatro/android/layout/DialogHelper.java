package com.dradatro.android.layout;

import com.dradatro.android.common.ui.layout.DialogUtils;

/**
 * The app's name for the shared dialog helpers (create a confirm dialog, show it while the
 * activity lives).
 */
public class DialogHelper extends DialogUtils {
}
