package com.dradatro.android.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A drawable resource drawn at a position and size of its own inside a view. Until a size is set,
 * it keeps the drawable's intrinsic size.
 */
public class TargetDrawable {

    private Drawable drawable;
    private int positionX;
    private int positionY;
    private int width;
    private int height;

    public TargetDrawable(Resources resources, int resId, int level) {
        setDrawable(resources, resId);
        if (drawable != null) {
            drawable.setLevel(level);
        }
    }

    public final Drawable getDrawable() {
        return drawable;
    }

    /**
     * Loads another resource; the position and size stay. Resource 0 means no drawable.
     */
    public final void setDrawable(Resources resources, int resId) {
        drawable = resId != 0 ? resources.getDrawable(resId) : null;
        if (drawable != null) {
            if (width == 0) {
                width = drawable.getIntrinsicWidth();
            }
            if (height == 0) {
                height = drawable.getIntrinsicHeight();
            }
        }
        updateBounds();
    }

    public final void setPositionX(int positionX) {
        this.positionX = positionX;
        updateBounds();
    }

    public final void setPositionY(int positionY) {
        this.positionY = positionY;
        updateBounds();
    }

    public final void setWidth(int width) {
        this.width = width;
        updateBounds();
    }

    public final void setHeight(int height) {
        this.height = height;
        updateBounds();
    }

    public final void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    private void updateBounds() {
        if (drawable != null) {
            drawable.setBounds(positionX, positionY, positionX + width, positionY + height);
        }
    }
}
