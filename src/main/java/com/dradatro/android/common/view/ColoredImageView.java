package com.dradatro.android.common.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose icon is drawn in one colour (setColor tints the image).
 */
public class ColoredImageView extends ImageView {
    public ColoredImageView(Context context) {
        super(context);
    }

    public ColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
