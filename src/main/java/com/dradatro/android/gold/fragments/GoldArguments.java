package com.dradatro.android.gold.fragments;

import android.os.Bundle;

/**
 * Arguments of the gold screen: the overview or inline arguments of GoldFragment plus the benefit
 * ("benefit", a benefit key such as "premium_dradatro_noads") to open first.
 */
public final class GoldArguments {
    public static final String ARG_BENEFIT = "benefit";
    public static final String ARG_PAGE_TITLE = "pageTitle";

    private GoldArguments() {
    }

    /**
     * A null benefit opens the gold overview.
     */
    public static Bundle createArgs(String benefit) {
        Bundle args = GoldFragment.createOverviewArgs();
        args.putString(ARG_BENEFIT, benefit);
        return args;
    }

    public static Bundle createArgs(String benefit, String fromTrigger, String triggerToOverview, String pageTitle) {
        Bundle args = GoldFragment.createBenefitArgsForInline(fromTrigger, triggerToOverview, null);
        args.putString(ARG_BENEFIT, benefit);
        args.putString(ARG_PAGE_TITLE, pageTitle);
        return args;
    }
}
