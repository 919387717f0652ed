/*
 * Runs a multi-step onboarding overlay built from a pager of steps, a next button and a
 * PunchOutView scrim. Selecting a page animates the pager to that page's height, then points the
 * scrim's highlight at the step's target view, and the step is recorded as seen. The next button
 * past the last page, or the outside-touch callback on the last step, fades the overlay out and
 * removes it; leaving the window runs the Dismissible callback when one is set.
 */
package com.dradatro.android.onboarding.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dradatro.android.onboarding.OnboardingManager;
import com.dradatro.android.onboarding.OnboardingPagerAdapter;
import com.dradatro.android.onboarding.R;
import com.dradatro.android.onboarding.highlight.CircleHighlight;
import com.dradatro.android.onboarding.highlight.EmptyHighlight;
import com.dradatro.android.onboarding.highlight.Highlight;
import com.dradatro.android.onboarding.highlight.RoundRectHighlight;
import com.dradatro.android.onboarding.model.OnboardingStep;
import com.dradatro.android.onboarding.target.HighlightTarget;
import com.dradatro.android.onboarding.target.ViewTarget;

import java.util.ArrayList;
import java.util.List;

public final class OnboardingView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, PunchOutView.OutsideTouchListener {
    private OnboardingPagerAdapter adapter;
    private DynamicHeightViewPager pager;
    /**
     * Pager height at the end of the last height animation; 0 means none has run yet.
     */
    private int currentHeight;
    private float cornerRadius;
    private List<OnboardingStep> pages;
    private PunchOutView punchOutView;
    private boolean finished;
    private Button nextButton;
    private Dismissible dismissible;
    private ArrayList<Completable> completables = new ArrayList<Completable>();
    /**
     * Step whose highlight was last applied; onOutsideTouch compares it against the last index.
     */
    private int currentPosition;

    @Override
    public final void onClick(View view) {
        // Advances by one page without passing the adapter's last index; on the last page the
        // overlay closes instead.
        if (this.pager.getCurrentItem() < this.adapter.getCount() - 1) {
            this.pager.setCurrentItem(this.pager.getCurrentItem() + 1);
        } else {
            fadeOut();
        }
    }

    public final void fadeOut() {
        // The whole view fades to transparent, and it is removed only once the fade ends.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0f, 0.0f});
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                OnboardingView.this.removeSelf();
            }
        });
        objectAnimator.start();
    }

    @Override protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.dismissible != null) {
            this.dismissible.dismiss();
        }
        for (Completable completable : this.completables) {
        }
    }

    @Override
    public final void onOutsideTouch() {
        // Only the last step reacts; a required step is removed at once, while any other step
        // fades out first.
        if (this.currentPosition == this.pages.size() - 1) {
            if (this.pages.get(this.currentPosition).isRequired()) {
                removeSelf();
            } else {
                fadeOut();
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(final int position) {
        // On the first selection no height is recorded yet, so the animation starts from the
        // previous page; for position 0 that index is -1, which gives the pager's minimum height.
        if (this.currentHeight == 0) {
            this.currentHeight = this.pager.getChildHeight(position - 1);
        }
        int childHeight = this.pager.getChildHeight(position);
        ValueAnimator heightAnimator = ValueAnimator.ofInt(new int[]{this.currentHeight, childHeight});
        // Each frame sets the fixed height, and setFixedHeight requests layout, so the pager
        // resizes smoothly over 300 ms.
        heightAnimator.setDuration(300).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                OnboardingView.this.pager.setFixedHeight(((Integer) animation.getAnimatedValue()).intValue());
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                OnboardingView.this.currentHeight = OnboardingView.this.pager.getChildHeight(position);
                // Pages without a target view clear the highlight and leave currentPosition
                // unchanged.
                if (pages.size() == 0 || pages.get(position) == null || pages.get(position).getTargetView() == null) {
                    punchOutView.setTarget(null);
                    punchOutView.invalidate();
                    return;
                }
                // once any completable reports completion, the highlight is cleared
                boolean completed = false;
                // isComplete is not called on any completable after the first one that returns
                // true.
                for (Completable completable: completables) {
                    if (completed) {
                        completed = true;
                    } else {
                        pages.get(position);
                        punchOutView.getMeasuredHeight();
                        if (completable.isComplete()) {
                            completed = true;
                        } else {
                            completed = false;
                        }
                    }
                }
                currentPosition = position;
                if (completed) {
                    punchOutView.animateTo(null, new EmptyHighlight(), false);
                    finished = true;
                    return;
                }
                OnboardingStep onboardingStep = pages.get(position);
                View targetView = onboardingStep.getTargetView();
                Highlight highlight = new EmptyHighlight();
                HighlightTarget viewTarget = targetView != null ? new ViewTarget(targetView) : null;
                if (targetView != null) {
                    // Priority 0 takes a rounded rectangle around the target's bounds as they are
                    // at this moment; priority 1 takes a circle built from the target itself; any
                    // other priority keeps the empty highlight while still passing the target.
                    switch (onboardingStep.getPriority()) {
                        case 0:
                            highlight = new RoundRectHighlight(viewTarget.getBounds(), cornerRadius, onboardingStep.isCompleted());
                            break;
                        case 1:
                            highlight = new CircleHighlight(viewTarget);
                            break;
                    }
                }
                punchOutView.animateTo(viewTarget, highlight, onboardingStep.isHighlight());
            }
        });
        heightAnimator.start();
        // The label is chosen from the pager's current item and shows the done text on the last
        // page.
        this.nextButton.setText(this.pager.getCurrentItem() < this.adapter.getCount() - 1 ? R.string.onboarding_next : R.string.onboarding_done);
        OnboardingManager.getInstance();
        // The step is marked as seen as soon as its page is selected, before the height animation
        // ends.
        OnboardingManager.markSeen(getContext(), this.pages.get(position).getStepId());
    }

    private void removeSelf() {
        // Removing this view from its parent triggers onDetachedFromWindow and with it the
        // Dismissible callback.
        if (!(getParent() == null || !(getParent() instanceof ViewGroup))) {
            ((ViewGroup) getParent()).removeView(this);
        }
        this.adapter = null;
    }

    public OnboardingView(Context context) {
        super(context);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Polled after each page's height animation; a true answer clears the highlight and sets
     * finished.
     */
    public interface Completable {
        boolean isComplete();
    }

    /**
     * Called when this view leaves the window, whether through removeSelf or otherwise.
     */
    public interface Dismissible {
        void dismiss();
    }
}
