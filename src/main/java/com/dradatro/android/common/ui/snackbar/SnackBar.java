/*
 * Holds one message, its activity and a config, and builds the views from the config lazily. The
 * outer FrameLayout is sized and given margins from the config. It wraps a padded RelativeLayout
 * that has an optional background bitmap, an optional icon on the left and bold message text
 * beside the icon. show only hands the bar to SnackBarManager, while package-private accessors
 * expose the view, layout, config and activity. Animations are built once from config resource ids
 * or from AnimationFactory, and are no longer created after detach clears the activity.
 */
package com.dradatro.android.common.ui.snackbar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class SnackBar {
    private RelativeLayout contentLayout;
    private FrameLayout container;
    private Activity activity;
    private final SnackBarConfig config;
    private final View customView;
    private final CharSequence message;
    private Animation inAnimation, outAnimation;

    /**
     * customView is final and is set only here, to null, so getView builds the container.
     */
    private SnackBar(Activity activity, CharSequence message, SnackBarConfig config) {
        if ((activity == null) || (message == null) || (config == null)) {
            throw new IllegalArgumentException("Null parameters are not accepted");
        }
        this.activity = activity;
        this.message = message;
        this.config = config;
        this.customView = null;
    }

    public static SnackBar make(Activity activity, int id, SnackBarConfig snackBarConfig) {
        // The string resource is resolved right away, so the message is fixed when the bar is
        // made.
        return new SnackBar(activity, activity.getString(id), snackBarConfig);
    }

    public final void show() {
        SnackBarManager.getInstance().add(this);
    }

    final boolean isShowing() {
        // This is false after detach. Otherwise it is true while the container, or a custom view,
        // is attached to a parent.
        return (this.activity == null) ? false : (((this.container != null) && (this.container.getParent() != null)) || ((this.customView != null) && (this.customView.getParent() != null)));
    }

    final void detach() {
        // After this, isShowing returns false and the animation getters no longer create
        // animations.
        this.activity = null;
    }

    final SnackBarConfig getConfig() {
        return config;
    }

    final Activity getActivity() {
        return this.activity;
    }

    final View getView() {
        if (this.customView != null) {
            return this.customView;
        }
        // buildView sets both container and contentLayout, so whichever of getView or getLayout is
        // called first triggers the only build.
        if (this.container == null) {
            buildView();
        }
        return this.container;
    }

    final View getLayout() {
        if (this.contentLayout == null) {
            buildView();
        }
        return this.contentLayout;
    }

    /**
     * The activity must still be attached, because its resources and context are used throughout.
     */
    private void buildView() {
        final Resources resources = this.activity.getResources();
        container = new FrameLayout(this.activity);

        int height = config.heightInPixels;
        // When a dimension resource id is positive, it overrides the raw pixel height; padding
        // below follows the same rule.
        if (config.heightDimensionResId > 0)
            height = resources.getDimensionPixelSize(config.heightDimensionResId);
        FrameLayout.LayoutParams inParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        inParams.setMargins(config.marginLeft, config.marginTop, config.marginRight, config.marginBottom);
        this.container.setLayoutParams(inParams);

        contentLayout = new RelativeLayout(this.activity);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        int padding = config.paddingInPixels;
        if (config.paddingDimensionResId > 0) {
            padding = resources.getDimensionPixelSize(config.paddingDimensionResId);
        }
        contentLayout.setPadding(padding, padding, padding, padding);
        // -1 means no direct color and falls back to the color resource. Since -1 equals
        // 0xFFFFFFFF, opaque white has to come through the resource.
        if (config.backgroundColorValue != -1) {
            contentLayout.setBackgroundColor(config.backgroundColorValue);
        } else {
            contentLayout.setBackgroundColor(resources.getColor(config.backgroundColorResId));
        }

        // Add the background pattern if there is any.
        if (config.backgroundDrawableResId != 0) {
            // A background pattern replaces the color set above, and it tiles in both directions
            // only when tiling is enabled.
            Bitmap background = BitmapFactory.decodeResource(resources, config.backgroundDrawableResId);
            BitmapDrawable bg = new BitmapDrawable(resources, background);
            if (config.tileEnabled) {
                bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
            contentLayout.setBackgroundDrawable(bg);
        }

        // Add the icon if there is any.
        ImageView image = null;
        // If both an image drawable and a resource id are set, the resource is applied second and
        // wins.
        if ((config.imageDrawable != null) || (config.imageResId != 0)) {
            image = new ImageView(this.activity);
            // Fixed ids are used so that the message view's RIGHT_OF rule can refer to the icon.
            image.setId(256);
            image.setAdjustViewBounds(true);
            image.setScaleType(config.imageScaleType);
            if (config.imageDrawable != null) {
                image.setImageDrawable(config.imageDrawable);
            }
            if (config.imageResId != 0) {
                image.setImageResource(config.imageResId);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            contentLayout.addView(image, params);
        }

        // Add the text message.
        TextView messageView = new TextView(this.activity);
        messageView.setId(257);
        messageView.setText(message);
        // Set bold for all text message
        messageView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView.setGravity(config.gravity);
        if (config.textColorResId != 0) {
            messageView.setTextColor(resources.getColor(config.textColorResId));
        }
        if (config.textSize != 0) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
        }

        if (config.textShadowColorResId != 0) {
            int shadowColor = resources.getColor(config.textShadowColorResId);
            messageView.setShadowLayer(config.textShadowRadius, config.textShadowDx, config.textShadowDy, shadowColor);
        }
        if (config.textAppearanceResId != 0) {
            // The text appearance is applied after the color and size, so any of those attributes
            // that it defines override the values set above.
            messageView.setTextAppearance(this.activity, config.textAppearanceResId);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (image != null) {
            // Without an icon, the message spans the full width from the left edge.
            params.addRule(RelativeLayout.RIGHT_OF, image.getId());
        }
        contentLayout.addView(messageView, params);
        container.addView(contentLayout);
    }

    public final Animation getInAnimation() {
        if(this.inAnimation == null && this.activity != null) {
            // A positive resource id loads that animation. Otherwise the factory's default is
            // used, and either way the result is cached for later calls.
            if(this.config.inAnimationResId > 0) {
                this.inAnimation = AnimationUtils.loadAnimation(this.activity, this.config.inAnimationResId);
            } else {
                this.inAnimation = AnimationFactory.createInAnimation();
            }
        }
        return this.inAnimation;
    }

    public final Animation getOutAnimation() {
        if(this.outAnimation == null && this.activity != null) {
            // The out animation follows the same rule and caching as the in animation.
            if(this.config.outAnimationResId > 0) {
                this.outAnimation = AnimationUtils.loadAnimation(this.activity, this.config.outAnimationResId);
            } else {
                this.outAnimation = AnimationFactory.createOutAnimation();
            }
        }
        return this.outAnimation;
    }
}
