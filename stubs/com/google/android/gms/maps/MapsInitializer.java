// Stand-in for Google Maps' MapsInitializer: the map stand-in needs no setup, so it always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** 0 means success. */
    public static int initialize(Context context) {
        return 0;
    }
}
