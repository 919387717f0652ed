package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.util.settings.Setting;

/**
 * Values about the installation: how often and since when the app is started, and the promo code
 * the user entered. Each app's subclass adds the values its server sends.
 */
public class AppSettings {

    public Setting<Integer> appStartCount = new Setting<Integer>(Integer.class, "AppStartCount", 0);
    public Setting<Long> firstAppStart = new Setting<Long>(Long.class, "FirstAppStart", 0L);
    public Setting<String> promoCode = new Setting<String>(String.class, "PromoCode", "");
    public Setting<Boolean> liteToPremiumActive = new Setting<Boolean>(Boolean.class, "LiteToPremiumActive", false);
}
