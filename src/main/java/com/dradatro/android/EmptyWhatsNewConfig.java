/*
 * A BaseAppConfig whose what's-new page list is always empty, created fresh per call. Every other
 * setting, including version 3, comes from the base.
 */
package com.dradatro.android;

import android.content.Context;

import com.dradatro.android.common.viewmodel.WhatsNewViewModel;

import java.util.ArrayList;

public final class EmptyWhatsNewConfig extends BaseAppConfig {
    public EmptyWhatsNewConfig(Context context) {
        super(context);
    }

    @Override
    public final ArrayList<WhatsNewViewModel> getWhatsNewPages() {
        ArrayList<WhatsNewViewModel> pages = new ArrayList<>();
        return pages;
    }
}
