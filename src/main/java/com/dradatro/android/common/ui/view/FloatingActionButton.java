/*
 * A circular floating button built as a FrameLayout of stacked ImageViews: an optional tinted icon
 * on top of an oval background. The constructor reads icon, size and colors from attributes and
 * builds the background in one of two ways. On API 21 and up it uses a RippleDrawable with an oval
 * outline, elevation and a state-list animator. Below that it uses a pressed-state
 * StateListDrawable plus an extra image whose TransitionDrawable setPressed crossfades. onMeasure
 * then forces the square size computed in the constructor.
 */
package com.dradatro.android.common.ui.view;

import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dradatro.android.common.AppResources;

public class FloatingActionButton
        extends FrameLayout
{
    /**
     * Side of the measured square: the circle diameter plus 16dp of padding on each side, leaving
     * room around the circle for the shadow.
     */
    private int fabSize;
    private ImageView iconView;
    private TransitionDrawable transitionDrawable;

    public FloatingActionButton(Context context)
    {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, 0);
    }

    @SuppressLint("NewApi")
    public FloatingActionButton(Context context, AttributeSet attributeSet, int defStyleAttr)
    {
        super(context, attributeSet, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, AppResources.Styleable.FloatingActionButton,
                defStyleAttr, 0);

        int iconId = typedArray.getResourceId(AppResources.Styleable.FloatingActionButton_icon, 0);
        // A size value of 1 means mini, and 1 is also the default, so the button is mini unless
        // the attribute says otherwise.
        boolean isMini = typedArray.getInteger(AppResources.Styleable.FloatingActionButton_size, 1) == 1;
        int backgroundColor = typedArray.getColor(AppResources.Styleable.FloatingActionButton_backgroundColor, Color.BLACK);
        int iconColor = typedArray.getColor(AppResources.Styleable.FloatingActionButton_iconColor, Color.WHITE);
        typedArray.recycle();
        int fabSizeRes = isMini ? AppResources.DimenRes.fab_size_mini : AppResources.DimenRes.fab_size_normal;
        final int size = getResources().getDimensionPixelSize(fabSizeRes);
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        int iconSize = getResources().getDimensionPixelSize(AppResources.DimenRes.fab_icon_size);
        // For example, a 40px circle with 16dp = 32px padding at density 2 gives 40 + 32 + 32 =
        // 104px.
        fabSize = size + padding + padding;

        if (iconId != 0)
        {
            iconView = new ImageView(context);
            ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
            iconView.setLayoutParams(new LayoutParams(iconSize, iconSize, Gravity.CENTER));
            iconView.setImageResource(iconId);
            iconView.setColorFilter(iconColor);
            iconView.setScaleType(scaleType);

            // The icon is added first; the background views below are inserted at index 0, so they
            // end up beneath it.
            addView(iconView);
        }

        ImageView background = new ImageView(context);
        background.setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));

        // Lets the background receive the button's pressed state, which drives the ripple or the
        // state-list drawable.
        background.setDuplicateParentStateEnabled(true);

        int rippleColor = context.getResources().getColor(AppResources.ColorRes.fab_ripple);

        if (!isPreLollipop())
        {
            // A single-entry color list so the ripple uses rippleColor; the oval is the ripple's
            // content, drawn in the background color.
            ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{0}}, new int[]{rippleColor});
            ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
            shapeDrawable.getPaint().setColor(backgroundColor);

            background.setBackground(new RippleDrawable(colorStateList, shapeDrawable, null));

            // The outline is the circle inset by padding inside the larger square, so elevation
            // casts an oval shadow that matches the visible background.
            setOutlineProvider(new ViewOutlineProvider()
            {
                @Override
                public void getOutline(View view, Outline outline)
                {
                    outline.setOval(padding, padding, padding + size, padding + size);
                }
            });

            int floatingElevation = getResources().getDimensionPixelSize(AppResources.DimenRes.fab_elevation);

            setElevation(floatingElevation);
            setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, AppResources.AnimatorRes.fab_state_list_animator));

            addView(background, 0);
        }
        else
        {
            ShapeDrawable mainDrawable = new ShapeDrawable(new OvalShape());
            mainDrawable.getPaint().setColor(backgroundColor);

            ShapeDrawable overlayDrawable = new ShapeDrawable(new OvalShape());
            overlayDrawable.getPaint().setColor(rippleColor);

            LayerDrawable unpressed = new LayerDrawable(new Drawable[]{mainDrawable, overlayDrawable});

            ShapeDrawable pressedDecoration = new ShapeDrawable(new OvalShape());
            pressedDecoration.getPaint().setColor(backgroundColor);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // StateListDrawable uses the first matching entry, so the pressed entry must come
            // before the wild card.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, unpressed);
            stateListDrawable.addState(StateSet.WILD_CARD, pressedDecoration);

            background.setBackground(stateListDrawable);
            addView(background, 0);

            Drawable[] drawables = new Drawable[]{
                    getResources().getDrawable(AppResources.DrawableIds.fab_background),
                    getResources().getDrawable(AppResources.DrawableIds.fab_background_pressed)
            };

            // Only created below API 21; on newer versions it stays null, and setPressed touches
            // it only below 21.
            transitionDrawable = new TransitionDrawable(drawables);

            ImageView overlayImage = new ImageView(context);
            // Spans the whole fabSize square, unlike the background, which spans only the circle;
            // at index 0 it is drawn beneath everything else.
            overlayImage.setLayoutParams(new FrameLayout.LayoutParams(fabSize, fabSize, Gravity.CENTER));
            overlayImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            overlayImage.setDuplicateParentStateEnabled(true);
            overlayImage.setBackground(transitionDrawable);

            addView(overlayImage, 0);
        }
    }

    @Override
    public void setPressed(boolean pressed)
    {
        super.setPressed(pressed);

        if (isPreLollipop())
        {
            if (pressed)
            {
                // Crossfades from the first layer to the second over 300ms; releasing runs it
                // back.
                transitionDrawable.startTransition(300);
            }
            else
            {
                transitionDrawable.reverseTransition(300);
            }
        }
    }

    private static boolean isPreLollipop()
    {
        return Build.VERSION.SDK_INT < 21;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children were measured by the super call, but the button itself always takes fabSize by
        // fabSize, whatever the parent asked for.
        setMeasuredDimension(fabSize, fabSize);
    }
}
