/*
 * Serializable onboarding step data: an id, a priority and highlight, completed and required
 * flags, all read through getters, plus a target view that can be set after construction.
 */
package com.dradatro.android.onboarding.model;

import android.view.View;

import java.io.Serializable;

public final class OnboardingStep extends OnboardingItem implements Serializable {
    private int stepId;
    
    /**
     * Held as a live View reference and set through setTargetView.
     */
    private View targetView;
    
    private boolean highlight;
    
    private boolean completed;
    
    private int priority;
    
    private boolean required;

    public final int getStepId() {
        return this.stepId;
    }

    public final void setTargetView(View view) {
        this.targetView = view;
    }

    public final View getTargetView() {
        return this.targetView;
    }


    public final boolean isHighlight() {
        return this.highlight;
    }

    public final int getPriority() {
        return priority;
    }

    public final boolean isCompleted() {
        return completed;
    }


    public final boolean isRequired() {
        return required;
    }
}
