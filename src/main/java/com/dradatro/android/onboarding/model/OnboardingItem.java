package com.dradatro.android.onboarding.model;

/**
 * Title and message of an onboarding page.
 */
public class OnboardingItem {
    private int titleResId;
    private int messageResId;

    public final int getTitleResId() {
        return this.titleResId;
    }

    public final int getMessageResId() {
        return this.messageResId;
    }
}
