/*
 * Upgrade screen that builds a market URL for the pro version, tagged with the caller's origin
 * extra, and hands it to the shared go-pro view model.
 */
package com.dradatro.android.activities;

import android.os.Bundle;

import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.ProUrlUtil;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class GoProActivity extends BaseActivity {

    public static String originKey = "origin";

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentLayout(R.layout.activity_go_pro);
        String marketUrl;
        // Without the origin extra, the URL is built with the origin "undefined".
        if (getIntent() != null && getIntent().hasExtra(originKey)) {
            marketUrl = ProUrlUtil.getProUrl(this, getIntent().getExtras().getString(originKey));
        } else
            marketUrl = ProUrlUtil.getProUrl(this, "undefined");

        // The view model has to be created before getGoProViewModel can return it for
        // setMarketUrl.
        DradatroViewModel.getInstance().createGoProViewModel(this);
        DradatroViewModel.getInstance().getGoProViewModel().setMarketUrl(marketUrl);
    }
}
