/*
 * Blurs a bitmap with StackBlur at the given radius and returns the result, or null if blurring
 * throws, so callers have to handle a null result.
 */
package com.dradatro.android.common.ui.helpers;

import android.graphics.Bitmap;

import com.enrique.stackblur.StackBlurManager;

public final class BlurHelper {
    public static Bitmap blur(Bitmap bitmap, int radius) {
        Bitmap blurredBitmap = null;
        try {
            StackBlurManager manager = new StackBlurManager(bitmap);
            blurredBitmap = manager.process(radius);
            return blurredBitmap;
        } catch (Exception e) {
            return blurredBitmap;
        }
    }
}
