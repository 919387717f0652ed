/*
 * Screen promoting wearable products: it binds its views, changes the text when the device lacks
 * Bluetooth Low Energy, and opens a shop link with UTM parameters when the button is tapped. Each
 * onStart reports a screen view, and the toolbar's navigation icon acts as back.
 */
package com.dradatro.android.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.common.behaviour.handler.BehaviourActivity;
import com.dradatro.android.common.util.AppLinkUtil;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.mountainbike.lite.R;

/**
 * This activity is to get the user to purchase one of the wearable products from the Shop
 */
public class GetWearableActivity extends BehaviourActivity implements View.OnClickListener {

    /**
     * Bound fields are not private because the binder in this package assigns them directly.
     */
    @Bind(R.id.activity_get_wearables_toolbar)
    protected Toolbar toolbar;

    @Bind(R.id.activity_get_wearables_get)
    protected Button btnGetWearables;

    @Bind(R.id.activity_get_wearables_description)
    protected TextView txtDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_get_wearables);
        // Must follow setContentView, since binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

        // The activity itself is the navigation listener; onClick serves only this toolbar icon.
        this.toolbar.setNavigationOnClickListener(this);

        PackageManager pm = getPackageManager();
        boolean hasBle = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        // Without BLE the description and button label switch to the not-available text, but the
        // button still opens the same shop link.
        if (!hasBle) {
            this.txtDescription.setText(R.string.get_wearables_not_available_description);
            this.btnGetWearables.setText(R.string.get_more_information);
        }
    }

    @OnClick(R.id.activity_get_wearables_get)
    protected void onGetWearablesClicked() {
        String url = AppLinkUtil.addUtmParameters("http://referrals.example/shop", "shop.general", "settings");
        DradatroUtils.startUrlActivity((Context) this, url, (String) null);
        // Finishing after starting the link keeps this screen off the back stack.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        TrackingReporterProvider.getTrackingReporter2().trackScreenView(this, "orbit_upselling");
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
