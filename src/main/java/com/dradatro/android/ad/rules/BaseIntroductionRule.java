package com.dradatro.android.ad.rules;

import android.content.Context;

import com.dradatro.android.common.behaviour.BehaviourRule;

/**
 * A rule that introduces a part of the screen (a tutorial cling) once its behaviour records allow.
 */
public abstract class BaseIntroductionRule extends BehaviourRule {
    protected final Context context;

    public BaseIntroductionRule(Context context) {
        this.context = context;
    }
}
