/*
 * A BaseAppConfig variant that raises the what's-new version to 4 and supplies a single page. That
 * page is a WhatsNewPageFragment whose argument bundle carries a background drawable, a title, a
 * description and a call-to-action string. Onboarding pages, benefit items and the show check come
 * unchanged from the base.
 */
package com.dradatro.android;

import android.content.Context;
import android.os.Bundle;

import com.dradatro.android.common.fragments.WhatsNewPageFragment;
import com.dradatro.android.common.viewmodel.WhatsNewViewModel;
import com.dradatro.android.mountainbike.lite.R;

import java.util.ArrayList;

public final class WhatsNewBikeConfig extends BaseAppConfig {
    public WhatsNewBikeConfig(Context context) {
        super(context);
    }

    @Override
    public final int getWhatsNewVersion() {
        return 4;
    }

    @Override
    public final ArrayList<WhatsNewViewModel> getWhatsNewPages() {
        // A capacity of 1 matches the single page added below.
        ArrayList<WhatsNewViewModel> pages = new ArrayList<>(1);
        Bundle bundle = new WhatsNewPageFragment.WhatsNewPageFragmentBuilder().withBackground(R.drawable.img_whats_new_bike_3).withTitle(R.string.whats_new_bike_3).withDescription(R.string.whats_new_bike_3_desc).withCallToAction(R.string.whats_new_bike_3_cta).toBundle();
        pages.add(new WhatsNewViewModel(WhatsNewPageFragment.class, bundle));
        return pages;
    }
}
