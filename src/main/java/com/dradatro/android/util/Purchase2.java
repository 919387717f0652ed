package com.dradatro.android.util;

/**
 * A screen that offers one in-app purchase and hears how its verification goes.
 */
public interface Purchase2 {
    String getInAppPurchaseKey();

    /**
     * The purchase arrived and is being verified.
     */
    void showVerifying();

    void onVerificationResult(boolean verified);

    Boolean isVisibleToUser();
}
