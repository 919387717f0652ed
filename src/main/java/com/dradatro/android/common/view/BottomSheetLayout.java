/*
 * Abstract ViewGroup that stacks a scrim, a draggable sheet, a preview image just above the sheet
 * and an optional floating action button, and lets the user drag the sheet vertically through a
 * ViewDragHelper. Subclasses bind the children in bindViews and answer the hasFab,
 * hasScrollableContent and computeInitialOffset hooks. bindViews runs from onFinishInflate before
 * the drag helper is created. onLayout derives visibleOffset, slideRange and collapsedOffset. The
 * drag callbacks turn the sheet's top into slideProgress, where 0 is fully open and 1 is the
 * bottom edge. show() animates everything in, and collapse() animates it out, hides the views and
 * notifies the OnHiddenListener.
 */
package com.dradatro.android.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.view.FloatingActionButton;

public abstract class BottomSheetLayout extends ViewGroup {

    /**
     * Callback run from onCollapsed after the hide animation ends, once the sheet, scrim and
     * button have been made invisible.
     */
    public interface OnHiddenListener {

        void onHidden();

    }

    /**
     * When true the image reserves its peek height above the sheet and the release thresholds
     * shrink to 0.3 of their base; when false only the status bar stays free and collapsedOffset
     * comes from computeInitialOffset.
     */
    protected boolean hasPreview;

    /**
     * Fraction of slideRange the sheet top sits below visibleOffset; 0 is fully open, 1 is the
     * bottom edge, and reaching 0.99 while dragging triggers collapse.
     */
    protected float slideProgress = 0.0f;
    /**
     * Distance from visibleOffset to the bottom edge; it is zero until the first layout, and
     * onLayout treats that zero as the cue to compute the offsets.
     */
    protected int slideRange;

    protected ViewDragHelper dragHelper;

    protected Fragment fragment;
    protected View sheetView;
    protected View scrimView;
    protected View scrollableView;
    protected FloatingActionButton fab;
    protected ImageView imageView;

    /**
     * Y of the last ACTION_DOWN, or -1 after up or cancel; it tells downward drags from upward
     * ones and is measured against the touch slop.
     */
    protected float lastTouchY = -1f;

    /**
     * Upper bound for the preview image's height above the sheet, loaded by every constructor and
     * replaceable through setPeekHeight.
     */
    protected int peekHeight;
    /**
     * Distance below visibleOffset where the sheet rests initially; always 0 when a preview is
     * shown.
     */
    protected int collapsedOffset;
    /**
     * Sheet top when fully open, set in onLayout so short content sits flush with the bottom.
     */
    protected int visibleOffset;

    protected OnHiddenListener listener;

    /**
     * Last scale target chosen in animateFabVisibility, so each drag frame does not restart the
     * same animation.
     */
    protected boolean fabShown = true;

    public BottomSheetLayout(Context context) {
        super(context);
        loadDimensions();
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDimensions();
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDimensions();
    }

    /**
     * Children exist only after inflation, so bindViews must run here; the drag callbacks below
     * read sheetView, fab and imageView directly.
     */
    @Override
    protected void onFinishInflate() {
        // call abstract method to bind subviews
        bindViews();

        // setup dragHelper
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the sheet is draggable; touches on the scrim, image or button are never
                // captured.
                return child == sheetView;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // The sheet may be dragged down to the bottom edge but never above the fully open
                // position.
                final int topBound = getPaddingTop() + visibleOffset;
                final int bottomBound = getHeight();
                return Math.min(Math.max(top, topBound), bottomBound);
            }

            @Override
            public void onViewPositionChanged(View changedView, int newX, int newY, int dx, int dy) {
                final float previousProgress = slideProgress;
                // Example: height 1000 and visibleOffset 200 give slideRange 800, so a top of 600
                // yields progress 0.5.
                slideProgress = (float) (newY - visibleOffset) / slideRange;
                if (hasFab()) {
                    // The button stays centred on the sheet's top edge, but its top is floored at
                    // the status bar; when it would have to rise higher it is scaled down instead,
                    // and it grows back once the sheet drops again.
                    fab.setTranslationY(Math.max(newY - fab.getTop() - fab.getHeight() / 2, -fab.getTop() + getStatusBarHeight()));
                    animateFabVisibility(newY - fab.getTop() - fab.getHeight() / 2 < -fab.getTop() + getStatusBarHeight());
                }
                // The image's laid-out bottom is the sheet top, so this is the sheet's
                // displacement scaled by height over the space below the image; example: height
                // 1000, image bottom 400, sheet at 700 gives 300 × 1000 / 600 = 500, so the image
                // has left the screen by the time the sheet reaches the edge.
                imageView.setTranslationY(((float)(newY - imageView.getTop() - imageView.getHeight())) * getHeight() / (getHeight() - imageView.getTop() - imageView.getHeight()));
                // Comparing with the previous value collapses only once, on crossing 0.99, not on
                // every frame spent near the bottom.
                if (slideProgress >= 0.99f && previousProgress < 0.99f) {
                    collapse();
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Chooses a resting top from fling direction and progress: hidden (full height
                // added), collapsedOffset, half the button height below open, or fully open.
                int top = getPaddingTop() + visibleOffset;
                // Example: a downward fling at progress 0.3 lands on collapsedOffset with
                // threshold 1 (0.3 beats 0.1 but not 0.5), while with a preview it beats 0.15 and
                // hides the sheet.
                float threshold = hasPreview ? 0.3f : 1f;
                // Resting half a button height below open puts the button's top exactly at the
                // fully open position.
                float offset = hasFab() ? fab.getHeight() / 2 : 0;
                if (yvel > 0) {
                    if (slideProgress > threshold * 0.5f) {
                        top += getHeight();
                    } else if (slideProgress > threshold * 0.1f) {
                        top += collapsedOffset;
                    } else if (slideProgress > threshold * 0.05f) {
                        top += offset;
                    }
                } else if (yvel < 0) {
                    if (slideProgress > threshold * 0.5f) {
                        top += collapsedOffset;
                    } else if (slideProgress > threshold * 0.15f) {
                        top += offset;
                    }
                } else {
                    // With no vertical velocity only the hide band is scaled; the 0.25 and 0.05
                    // bands are fixed.
                    if (slideProgress > threshold * 0.75f) {
                        top += getHeight();
                    } else if (slideProgress > 0.25f) {
                        top += collapsedOffset;
                    } else if (slideProgress > 0.05f) {
                        top += offset;
                    }
                }

                // Settling only starts here; the invalidate drives computeScroll until it ends,
                // and settling to the bottom edge passes 0.99 in onViewPositionChanged, which
                // calls collapse.
                if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top)) {
                    ViewCompat.postInvalidateOnAnimation(BottomSheetLayout.this);
                }
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return slideRange;
            }
        });
    }

    private void loadDimensions() {
        peekHeight = getResources().getDimensionPixelSize(AppResources.DimenRes.peekHeight);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Advances any settle animation on each draw as well as in computeScroll.
        dragHelper.continueSettling(true);
        super.onDraw(c);
    }

    /**
     * Returns the sheet to the same half-button rest position used by short releases.
     */
    public final void resetSlidePosition() {
        float offset = ((hasFab()) ? fab.getHeight() / 2 : 0);
        slideSheetTo(offset / (float)slideRange);
    }

    private boolean slideSheetTo(float slideOffset) {
        // Turns a fraction of slideRange into a top coordinate, 0 meaning fully open and 1 the
        // bottom edge.
        final int y = (int)(getPaddingTop() + visibleOffset + slideOffset * slideRange);
        if (dragHelper.smoothSlideViewTo(sheetView, sheetView.getLeft(), y)) {
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the given sizes regardless of spec mode, then measures children against them.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        int matchContentWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int matchContentHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);

        if (hasFab()) {
            measureChild(fab, widthMeasureSpec, heightMeasureSpec);
        }
        measureChild(scrimView, matchContentWidth, matchContentHeight);

        int imageMeasureSpecHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        measureChild(imageView, matchContentWidth, imageMeasureSpecHeight);

        // The space kept above the sheet is peekHeight while a preview has no measured image yet,
        // the image height raised to the status bar and capped at peekHeight once it has one, and
        // just the status bar without a preview.
        int peekHeight = hasPreview && imageView.getMeasuredHeight() == 0 ? this.peekHeight : computePeekHeight();
        if (!hasPreview) {
            peekHeight = getStatusBarHeight();
        }
        int sheetViewChildHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - peekHeight, MeasureSpec.EXACTLY);

        measureChild(sheetView, matchContentWidth, sheetViewChildHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Layout waits until show has found the scrollable child, because the content height below
        // is read from that child's parent.
        if (hasScrollableContent() && scrollableView == null) {
            return;
        }

        int peek = hasPreview && imageView.getMeasuredHeight() == 0 ? peekHeight : computePeekHeight();
        // without a preview only the status bar is kept free above the sheet
        int topInset = hasPreview ? peek : getStatusBarHeight();

        int contentHeight = getHeight() - topInset;
        int contentMeasuredHeight;
        if (hasScrollableContent()) {
            contentMeasuredHeight = ((View)scrollableView.getParent()).getMeasuredHeight();
        } else {
            contentMeasuredHeight = fragment.getView().getMeasuredHeight();
        }
        // Short content is pinned to the bottom: height 1000 with topInset 100 gives contentHeight
        // 900, so content of 600 puts visibleOffset at 400 and content of 1200 puts it at 100.
        if (contentMeasuredHeight >= contentHeight) {
            visibleOffset = getHeight() - contentHeight;
        } else {
            visibleOffset = getHeight() - contentMeasuredHeight;
        }

        int scrollViewHeight = getHeight() - visibleOffset;

        // Offsets are rebuilt only on a size change or the first layout, so a relayout mid-drag
        // keeps the current progress.
        if (changed || slideRange == 0) {
            collapsedOffset = hasPreview ? 0 : computeInitialOffset(scrollViewHeight);
            slideRange = getHeight() - visibleOffset;
            // Example: ShareLayout without a preview returns a third of 900, so the sheet rests
            // 300 px below open with progress 300/900.
            slideProgress = collapsedOffset / (float)slideRange;
        }

        scrimView.layout(0, 0, getWidth(), getHeight());
        // The sheet is placed from slideProgress, and the image and button translations are zeroed
        // because their positions are rebuilt from that top.
        int menuVisibleTop = (int)(slideProgress * slideRange) + visibleOffset;

        sheetView.layout(getPaddingLeft(), menuVisibleTop,
                getWidth() - getPaddingRight(), menuVisibleTop + scrollViewHeight);

        imageView.layout(getPaddingLeft(), menuVisibleTop - peek, getWidth() - getPaddingRight(),
                menuVisibleTop);
        imageView.setTranslationY(0);

        if (hasFab()) {
            int menuLeft = getWidth() - getPaddingRight() - fab.getMeasuredWidth();
            int menuTop = menuVisibleTop - fab.getMeasuredHeight() / 2;

            // Right-aligns the button within the padding and centres it vertically on the sheet's
            // top edge.
            fab.layout(menuLeft, menuTop, menuLeft + fab.getMeasuredWidth(), menuTop + fab.getMeasuredHeight() / 2 + fab.getMeasuredHeight() / 2);
            fab.setTranslationY(0);
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;

        final int action = MotionEventCompat.getActionMasked(ev);

        // Up or cancel resets the helper and lastTouchY so the next gesture starts fresh, and the
        // event goes to the children.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            lastTouchY = -1;
            return false;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getY();
        }

        // Touches on the sheet go to the drag helper, except a downward drag past the touch slop
        // on a fully open sheet whose scrollable child can still scroll up; that drag is left to
        // the child.
        if (dragHelper.isViewUnder(sheetView, (int) ev.getX(), (int) ev.getY()) &&
                !(slideProgress == 0.0f && lastTouchY < ev.getY() &&
                        hasScrollableContent() && scrollableView.canScrollVertically(-1) && isDraggedEnough(ev))) {
            try {
                intercept = dragHelper.shouldInterceptTouchEvent(ev);
            } catch (Exception ex) {
                // ignore
            }
        }

        return intercept;
    }

    private boolean isDraggedEnough(MotionEvent ev) {
        return Math.abs(lastTouchY - ev.getY()) > dragHelper.getTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Lifting outside both the sheet and the image, without moving past the touch slop
            // from the recorded down, counts as a tap on the scrim and collapses the sheet.
            if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_UP &&
                    !dragHelper.isViewUnder(imageView, (int) ev.getX(), (int) ev.getY()) &&
                    !dragHelper.isViewUnder(sheetView, (int) ev.getX(), (int) ev.getY()) &&
                    !isDraggedEnough(ev)) {
                collapse();
            }

            dragHelper.processTouchEvent(ev);
        } catch (Exception ex) {
            // ignore
        }
        // Returning true keeps the rest of the gesture coming here so the helper can track it.
        return true;
    }

    /**
     * Start animation to show up the layout
     */
    public final void show() {
        // The lookup must precede the relayout, since onLayout returns early while scrollableView
        // is missing.
        if (hasScrollableContent()) {
            scrollableView = sheetView.findViewWithTag("scrollable");
        }
        requestLayout();

        sheetView.setVisibility(View.VISIBLE);

        // The sheet starts pushed below the bottom edge and animates back; the button grows with
        // an overshoot only after the sheet arrives.
        sheetView.setTranslationY(getHeight() - sheetView.getTop());

        if (hasFab()) {
            fab.setVisibility(View.VISIBLE);
            fab.setScaleX(0.0f);
            fab.setScaleY(0.0f);

            fab.setOnClickListener(createFabClickListener());
        }

        scrimView.setAlpha(0.0f);
        scrimView.setVisibility(View.VISIBLE);
        sheetView.animate()
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (hasFab()) {
                            fab.animate()
                                    .scaleX(1.0f)
                                    .scaleY(1.0f)
                                    .setInterpolator(new OvershootInterpolator())
                                    .setListener(null);
                        }
                    }
                });

        scrimView.animate()
                .alpha(0.6f)
                .setListener(null);

        // The image starts one height lower and transparent, then slides and fades in after a 100
        // ms delay.
        imageView.setTranslationY(imageView.getHeight());
        imageView.setAlpha(0f);
        imageView.animate().translationY(0f).alpha(1f).setStartDelay(100);
    }

    /**
     * Start animation to hide the layout
     */
    public final void collapse() {
        // Below 0.99 the sheet is still visible, so the button shrinks first and animateOut then
        // slides the sheet down; otherwise the sheet is already at the edge and only the scrim
        // fades before onCollapsed.
        if (slideProgress < 0.99f) {
            if (hasFab()) {
                fab.animate()
                        .scaleX(0.0f)
                        .scaleY(0.0f)
                        .setDuration(150)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animateOut();
                            }
                        });
            } else {
                animateOut();
            }

            imageView.animate().translationY(imageView.getHeight()).alpha(0f);
        } else {
            scrimView.animate().alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            onCollapsed();
                        }
                    });

            imageView.animate().translationY(imageView.getHeight()).alpha(0f);
        }
    }

    /**
     * Slides the sheet down by the layout's height less its own top and fades the scrim;
     * onCollapsed runs when the sheet animation ends.
     */
    protected final void animateOut() {
        sheetView.animate()
                .translationY(getHeight() - getTop())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        onCollapsed();
                    }
                });
        scrimView.animate()
                .alpha(0f)
                .setListener(null);
    }

    /**
     * Views are made invisible rather than removed, and the listener is called even when no views
     * were bound.
     */
    protected final void onCollapsed() {
        if (sheetView != null) {
            sheetView.setVisibility(View.INVISIBLE);
            if (hasFab()) {
                fab.setVisibility(View.INVISIBLE);
            }

            scrimView.setVisibility(INVISIBLE);
        }
        if (listener != null) {
            listener.onHidden();
        }
    }

    /**
     * An argument of true shrinks the button and false restores it; each call starts an animation
     * only when the target differs from the last one.
     */
    protected final void animateFabVisibility(boolean show) {
        if (fabShown && show) {
            fabShown = false;
            fab.animate().scaleX(0.0f).scaleY(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(150);
        } else if (!fabShown && !show) {
            fabShown = true;
            fab.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(150);
        }
    }

    /**
     * Reads the platform's status_bar_height dimension, returning 0 below API level 20 or when
     * that resource is absent.
     */
    protected final int getStatusBarHeight() {

        int result = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }

        return result;
    }

    private int computePeekHeight() {
        return Math.min(Math.max(imageView.getMeasuredHeight(), getStatusBarHeight()), peekHeight);
    }

    /**
     * Layout, drag and show or hide code check this before touching fab.
     */
    protected abstract boolean hasFab();

    protected abstract View.OnClickListener createFabClickListener();

    /**
     * When true, show looks up a child tagged "scrollable", onLayout takes the content height from
     * its parent, and downward drags defer to its scrolling.
     */
    protected abstract boolean hasScrollableContent();

    /**
     * Receives the sheet's visible height and returns how far below fully open the sheet rests
     * when there is no preview.
     */
    protected abstract int computeInitialOffset(int contentHeight);

    /**
     * Must assign sheetView, scrimView and imageView, and fab when hasFab is true, from the
     * inflated children.
     */
    protected abstract void bindViews();

    public final void setOnHiddenListener(OnHiddenListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls the content back to its top, then slides the sheet to a third of slideRange, which
     * for ShareLayout without a preview is about its initial rest position.
     */
    public final void expand() {
        if (hasScrollableContent()) {
            scrollableView.scrollTo(0, 0);
        }
        slideSheetTo(0.33333334f);
    }

    /**
     * Takes effect at the next measure and layout; no relayout is requested here.
     */
    public final void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

}
