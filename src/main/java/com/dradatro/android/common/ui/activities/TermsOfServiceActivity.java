/*
 * Displays the terms of service layout and nothing else.
 */
package com.dradatro.android.common.ui.activities;

import android.os.Bundle;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.mountainbike.lite.R;

/**
 * Shows the terms of service.
 */
public class TermsOfServiceActivity extends DradatroBaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_of_service);
    }
}
