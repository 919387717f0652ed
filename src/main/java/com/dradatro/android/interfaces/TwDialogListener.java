package com.dradatro.android.interfaces;

/**
 * Told how the Twitter authorization dialog ended.
 */
public interface TwDialogListener {

    void onComplete(String response);

    void onError(boolean cancel, String reason);
}
