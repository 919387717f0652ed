/*
 * Maps an integer icon id to a drawable; the calendar adapter implements this.
 */
package com.dradatro.android.tablet.util;

import android.graphics.drawable.Drawable;

/**
 * Drawable provider.
 */
public interface DrawableProvider {

    Drawable getDrawable(int id);

}
