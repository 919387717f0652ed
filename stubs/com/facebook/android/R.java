// Stand-in for the R class generated for the Facebook SDK's package: the support library resources it carried are the app's own, of the same names.
package com.facebook.android;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int abc_fade_in = com.dradatro.android.mountainbike.lite.R.anim.abc_fade_in;
        public static final int abc_fade_out = com.dradatro.android.mountainbike.lite.R.anim.abc_fade_out;

        private anim() {
        }
    }

    public static final class dimen {
        /** the action bar height, named abc_action_bar_default_height_material in this support library */
        public static final int abc_action_bar_default_height = com.dradatro.android.mountainbike.lite.R.dimen.abc_action_bar_default_height_material;

        private dimen() {
        }
    }
}
