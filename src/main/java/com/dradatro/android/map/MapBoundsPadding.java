package com.dradatro.android.map;

import android.content.Context;

import com.dradatro.android.util.DradatroUtils;

/**
 * Space kept free around a trace or an area when the camera is fitted to it.
 */
public final class MapBoundsPadding {

    private static final float PADDING_DP = 32f;

    private MapBoundsPadding() {
    }

    /**
     * The padding in pixels: 32 dp, so 64 px at density 2.
     */
    public static int getPadding(Context context) {
        return DradatroUtils.dpToPxRounded(context, PADDING_DP);
    }
}
