// Stand-in for the zendelia ad SDK: animates a view from its size to a new height and width.
package com.zendelia.sdk.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ResizeAnimation extends Animation {
    private final View view;
    private final int fromHeight;
    private final int fromWidth;
    private final int toHeight;
    private final int toWidth;

    public ResizeAnimation(View view, int toHeight, int toWidth) {
        this.view = view;
        this.fromHeight = view.getLayoutParams().height;
        this.fromWidth = view.getLayoutParams().width;
        this.toHeight = toHeight;
        this.toWidth = toWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        view.requestLayout();
    }
}
