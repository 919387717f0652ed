/*
 * Hosts the gold purchase screen. On first creation it stores the calling screen and trigger in
 * the shared GoldState and adds the premium fragment. On every creation it starts a billing helper
 * for all gold SKUs. That helper receives this activity's results and is disposed in onDestroy.
 */
package com.dradatro.android.gold.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dradatro.android.billing.BillingHelper;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.fragments.bolt.GoPremiumFragment;
import com.dradatro.android.gold.GoldProvider;
import com.dradatro.android.gold.SettingsProvider;
import com.dradatro.android.gold.fragments.GoldArguments;
import com.dradatro.android.gold.manager.GoldState;
import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.mountainbike.lite.R;

/**
 * The gold screen opened through GoldNavigation: the gold fragment built from the "args" extra,
 * and the billing helper that buys gold. "callingScreen" and "trigger" are kept for tracking.
 */
public class GoldActivity extends BaseActivity implements SettingsProvider {
    private BillingHelper purchaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(null);

        // This runs only on first creation. After a recreation the fragment manager restores the
        // existing fragment, so adding another would stack a second copy, and the stored tracking
        // values stay untouched.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle args = intent.getBundleExtra("args");
            if (args == null) {
                // Without an "args" extra, the screen falls back to overview arguments with no
                // benefit.
                args = GoldArguments.createArgs((String) null);
            }
            GoldState.getInstance().getPageState().triggerScreen.set(intent.getStringExtra("callingScreen"));
            GoldState.getInstance().getPageState().trigger.set(intent.getStringExtra("trigger"));
            getSupportFragmentManager().beginTransaction().add(R.id.activity_base_fragment_content, GoPremiumFragment.newInstance(args), "goldFragment").commit();
        }

        GoldProvider.getInstance(this);
        // A new helper is built on each creation, also after a configuration change, so the
        // dispose in onDestroy must match each start.
        purchaseHelper = new BillingHelper(null, GoldProvider.getAllGoldSkus2(), GoldNavigation.getLicenseKey(), false, true);
        purchaseHelper.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        purchaseHelper.dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Forwarded after the base class, so the billing helper sees every result this activity
        // receives.
        purchaseHelper.onActivityResult(requestCode, resultCode, result);
    }

    /**
     * Lets fragments reach the activity's billing helper; it is null until onCreate has run.
     */
    @Override
    public final BillingHelper getSettings() {
        return purchaseHelper;
    }
}
