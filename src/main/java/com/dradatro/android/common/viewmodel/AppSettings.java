package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.util.settings.Setting2;

/**
 * Values about the installation: how often and since when the app is started, and the promo code
 * the user entered. Each app's subclass adds the values its server sends.
 */
public class AppSettings {

    public Setting2<Integer> appStartCount = new Setting2<Integer>(Integer.class, "AppStartCount", 0);
    public Setting2<Long> firstAppStart = new Setting2<Long>(Long.class, "FirstAppStart", 0L);
    public Setting2<String> promoCode = new Setting2<String>(String.class, "PromoCode", "");
    public Setting2<Boolean> liteToPremiumActive = new Setting2<Boolean>(Boolean.class, "LiteToPremiumActive", false);
}
