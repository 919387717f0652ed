package com.dradatro.android.ad.rules;

import android.content.Context;

import com.dradatro.android.common.behaviour.BehaviourRule;

/**
 * A behaviour rule that keeps the context it runs in.
 */
public abstract class BaseRule extends BehaviourRule {
    protected final Context context;

    public BaseRule(Context context) {
        this.context = context;
    }
}
