/*
 * An ImageView for an avatar that draws a colored border ring and a shadow ring over its image.
 * Sizes are converted from dp in the constructor. The ring radii are derived from the view width
 * in onSizeChanged, and the rings are drawn only once a drawable is set. The constructor also
 * passes the view to AvatarImageLoader.loadAvatar.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.helpers.AvatarImageLoader;

public class PurchaseAvatarView
        extends ImageView
{
    private float center;
    private float innerRadius;
    private Paint borderPaint;
    private Paint shadowPaint;
    private float outerRadius;
    private float strokeWidth = 8.0f;
    private float shadowWidth = 4.0f;

    public PurchaseAvatarView(Context context)
    {
        this(context, null);
    }

    public PurchaseAvatarView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PurchaseAvatarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        final Resources res = getResources();
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, res.getDisplayMetrics());
        shadowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shadowWidth, res.getDisplayMetrics());

        // Insets the image so it sits inside the border ring.
        int padding = (int) (strokeWidth - 1);
        setPadding(padding, padding, padding, padding);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(getResources().getColor(AppResources.ColorRes.purchase_avatar_border));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(0x14000000);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(shadowWidth);

        AvatarImageLoader.loadAvatar(getContext(), this);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (getDrawable() != null)
        {
            // The border is drawn one pixel thinner, then the paint is put back to its configured
            // width.
            borderPaint.setStrokeWidth(strokeWidth - 1);
            canvas.drawCircle(center, center, outerRadius - strokeWidth, borderPaint);
            borderPaint.setStrokeWidth(strokeWidth);
            canvas.drawCircle(center, center, innerRadius + shadowWidth / 2, shadowPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view width alone sets the center and the radii. With width 200 and a 16px stroke,
        // center is 100, innerRadius 84 and outerRadius 108, so the border circle has radius 92
        // and the shadow circle 84 + shadowWidth / 2.
        center = w >> 1;

        float halfStroke = strokeWidth / 2;
        innerRadius = center - strokeWidth;
        outerRadius = halfStroke + center;
    }

    public final void setBorderColor(int borderColor)
    {
        this.borderPaint.setColor(borderColor);
        // Redraws on the next animation frame so the new color appears.
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
