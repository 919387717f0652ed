/*
 * Checks the onboarding pieces one at a time, each built directly rather than through a full
 * onboarding run. The step page fragment is added to a bare FragmentActivity. Highlights and the
 * pager indicator draw onto a RecordingCanvas that counts calls instead of painting; the indicator
 * gets a ViewPager with a three-step adapter. The flow layout is measured with fixed child sizes,
 * and the onboarding manager is checked through its shared preferences file. The drawing checks
 * only see the Canvas methods RecordingCanvas overrides; any other call goes to the real Canvas
 * and is not counted.
 */
package com.dradatro.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.common.ui.layout.FlowLayout;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.onboarding.OnboardingManager;
import com.dradatro.android.onboarding.OnboardingPageFragment;
import com.dradatro.android.onboarding.OnboardingPagerAdapter;
import com.dradatro.android.onboarding.highlight.CircleHighlight;
import com.dradatro.android.onboarding.highlight.RoundRectHighlight;
import com.dradatro.android.onboarding.model.OnboardingStep;
import com.dradatro.android.onboarding.target.ViewTarget;
import com.dradatro.android.onboarding.view.HorizontalPagerIndicator;
import com.dradatro.android.onboarding.view.OnboardingView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The onboarding highlights: the page that explains a step, the hole punched around its target,
 * the pager's dots, the overlay fading out and the steps remembered as seen; and the flow layout,
 * which lines views up and wraps them.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /** Keeps what a highlight draws. */
    static final class RecordingCanvas extends Canvas {
        /**
         * -1 means no circle was drawn; otherwise it holds the radius of the latest drawCircle
         * call.
         */
        float circleRadius = -1f;
        /**
         * Per-kind call counts let a test tell a plain circle from one with a border arc, and a
         * hole from a full-width band.
         */
        int circles;
        int arcs;
        int rects;
        /**
         * Only the first rounded rectangle is kept, copied so later changes to the caller's RectF
         * leave it alone; it stays null when none was drawn.
         */
        RectF roundRect;

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circleRadius = radius;
            circles++;
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            arcs++;
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rects++;
        }

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            if (roundRect == null) {
                roundRect = new RectF(rect);
            }
        }
    }

    @Test
    public void pageShowsTheStepsTitleAndMessage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An icon of 0 hides the icon view, while a title being present keeps the divider shown.
        OnboardingPageFragment page = OnboardingPageFragment.newInstance(R.string.user_profile, 0, R.string.login_first);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View root = page.getView();
        assertEquals(activity.getString(R.string.user_profile), ((TextView) root.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.login_first), ((TextView) root.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.icon).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.divider).getVisibility());

        // With the title also 0, the divider is hidden too, leaving only the message.
        OnboardingPageFragment messageOnly = OnboardingPageFragment.newInstance(0, 0, R.string.login_first);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, messageOnly).commitNow();
        assertEquals(View.GONE, messageOnly.getView().findViewById(R.id.divider).getVisibility());
    }

    @Test
    public void circleGrowsWithScaleAndGetsItsBorderWhenFull() {
        View target = new View(RuntimeEnvironment.getApplication());
        // The target is measured and laid out at 100 by 40, so the highlight reads a real size
        // through ViewTarget.
        target.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        target.layout(0, 0, 100, 40);
        CircleHighlight circle = new CircleHighlight(new ViewTarget(target));

        RecordingCanvas half = new RecordingCanvas();
        circle.setScale(0.5f);
        // At scale 0.5 the radius is half of the full-scale 60, that is 30, and no border arc is
        // drawn yet.
        circle.draw(half, new Paint(), new Paint(), 50, 20, 480, 800, 10, 4);
        assertEquals(30f, half.circleRadius, 0.001f);
        assertEquals(0, half.arcs);

        RecordingCanvas full = new RecordingCanvas();
        circle.setScale(1f);
        // At scale 1 the full radius of 60 is drawn, and the border appears as exactly one arc.
        circle.draw(full, new Paint(), new Paint(), 50, 20, 480, 800, 10, 4);
        assertEquals(60f, full.circleRadius, 0.001f);
        assertEquals(1, full.arcs);
    }

    @Test
    public void roundRectHoleAroundTheTargetOrABandOverTheFullWidth() {
        RecordingCanvas canvas = new RecordingCanvas();
        // A 200 by 100 target with corner radius 8; false selects the hole around the target
        // rather than the band.
        RoundRectHighlight hole = new RoundRectHighlight(new Rect(0, 0, 200, 100), 8f, false);
        hole.setScale(0.5f);
        hole.draw(canvas, new Paint(), new Paint(), 300, 400, 1080, 1920, 8, 4);
        // At half scale the hole is 116 wide and 66 high, centred on (300, 400): 300 - 58 = 242
        // and 400 - 33 = 367.
        assertEquals(new RectF(242f, 367f, 358f, 433f), canvas.roundRect);

        RecordingCanvas band = new RecordingCanvas();
        RoundRectHighlight fullWidth = new RoundRectHighlight(new Rect(0, 0, 200, 100), 8f, true);
        fullWidth.setScale(1f);
        // With the full-width flag no rounded rectangle is drawn; two plain rectangles make up the
        // band instead.
        fullWidth.draw(band, new Paint(), new Paint(), 300, 400, 1080, 1920, 8, 4);
        assertNull(band.roundRect);
        assertEquals(2, band.rects);
    }

    @Test
    public void indicatorDrawsADotForEachStepOfItsPager() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // Three empty steps give the adapter a count of three, which the indicator reads through
        // the pager.
        pager.setAdapter(new OnboardingPagerAdapter(activity.getSupportFragmentManager(),
                Arrays.asList(new OnboardingStep(), new OnboardingStep(), new OnboardingStep())));
        HorizontalPagerIndicator indicator = new HorizontalPagerIndicator(activity, null);
        indicator.setViewPager(pager);

        RecordingCanvas canvas = new RecordingCanvas();
        // One drawCircle per page: three steps, three dots.
        indicator.draw(canvas);
        assertEquals(3, canvas.circles);
    }

    @Test
    public void overlayFadesOutAndLeavesItsParent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        OnboardingView overlay = new OnboardingView(activity);
        // The overlay must sit in a parent, since the check is that fading out removes it from
        // one.
        content.addView(overlay);

        overlay.fadeOut();
        // Robolectric's clock is moved on 400 ms so that the fade and the removal after it have
        // run.
        AppTestHost.idleFor(400);
        assertNull(overlay.getParent());
    }

    @Test
    public void flowLayoutLineEndsWithoutItsLastChildsGap() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(), null);
        FlowLayout.FlowLayoutParams first = new FlowLayout.FlowLayoutParams(100, 20);
        first.breakWidth = 10;
        FlowLayout.FlowLayoutParams second = new FlowLayout.FlowLayoutParams(80, 20);
        second.breakWidth = 50;
        flow.addView(new View(RuntimeEnvironment.getApplication()), first);
        flow.addView(new View(RuntimeEnvironment.getApplication()), second);

        // 100 + 10 + 80 does not fit into 150: the first line is the first child alone
        flow.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The width is the first line alone: 100, with its gap of 10 dropped at the line end. The
        // second line is 80 wide, so the widest line gives 100; two lines of 20 give the height of
        // 40.
        assertEquals(100, flow.getMeasuredWidth());
        assertEquals(40, flow.getMeasuredHeight());
    }

    @Test
    public void seenStepsAreRememberedAndBackIsNotTakenWithoutAView() {
        Context context = RuntimeEnvironment.getApplication();
        // The step id is stored as the string key "7" with the value true in the "onboarding_seen"
        // preferences.
        OnboardingManager.markSeen(context, 7);
        assertTrue(context.getSharedPreferences("onboarding_seen", Context.MODE_PRIVATE).getBoolean("7", false));
        // With no onboarding view shown, dismissView returns false, which the test takes as back
        // not being consumed.
        assertFalse(OnboardingManager.getInstance().dismissView());
    }
}
