// Stand-in for Google Play services' resources: the string the app shows when Play services are missing.
package com.google.android.gms.ads;

public final class R {
    public static final class string {
        public static int common_google_play_services_install_text_phone = com.dradatro.android.mountainbike.lite.R.string.common_google_play_services_install_text_phone;
    }
}
