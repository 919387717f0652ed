// Stand-in for the ANT radio library's support check (not served): true when the phone declares
// the ANT radio feature.
package com.dsi.ant;

import android.content.Context;

public final class a_2 {

    private a_2() {
    }

    public static boolean a(Context context) {
        return context.getPackageManager().hasSystemFeature("com.dsi.ant.antradio_library");
    }
}
