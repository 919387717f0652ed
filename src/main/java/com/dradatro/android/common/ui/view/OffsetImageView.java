/*
 * Positions a drawable through an image matrix that is rebuilt whenever an offset, the drawable or
 * the view frame changes. The drawable is scaled so its height equals the view height. It is then
 * shifted left by baseOffset plus parallaxOffset, clamped between zero and the amount by which the
 * scaled image is wider than the view. Finally it is shifted down by verticalOffset, which is not
 * clamped.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its image scaled to the view's height and moved left by the base plus the parallax
 * offset, and down by the vertical offset (pixels); the image always still covers the view's
 * width.
 */
public class OffsetImageView extends ImageView {
    private float baseOffset;
    private float parallaxOffset;
    private float verticalOffset;

    public OffsetImageView(Context context) {
        super(context);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
    }

    public OffsetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public OffsetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setBaseOffset(float baseOffset) {
        this.baseOffset = baseOffset;
        updateMatrix();
    }

    public void setParallaxOffset(float parallaxOffset) {
        this.parallaxOffset = parallaxOffset;
        updateMatrix();
    }

    public void setVerticalOffset(float verticalOffset) {
        this.verticalOffset = verticalOffset;
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Width and height are known only after layout, so the matrix is rebuilt each time the
        // frame is set.
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before layout the height is 0, and a drawable with no intrinsic height would divide by
        // zero; both cases wait for a later call.
        if (drawable == null || viewHeight == 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = (float) viewHeight / drawable.getIntrinsicHeight();
        // Example: a 1000x200 image in a 300x100 view scales by 0.5 to 500 wide, so overflow is
        // 200; a 400x200 image scales to 200 wide and overflow is 0.
        float overflow = Math.max(0f, drawable.getIntrinsicWidth() * scale - viewWidth);
        // With overflow 200, offsets of 50 + 180 = 230 clamp to dx = -200; a negative sum clamps
        // to 0, so the image never moves right.
        float dx = -Math.min(overflow, Math.max(0f, baseOffset + parallaxOffset));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, verticalOffset);
        setImageMatrix(matrix);
    }
}
