/*
 * Shows a screen for entering a manual session and hosts AddManualSessionFragment, which does the
 * form work; the activity forwards save, back and home actions to it. On Lollipop and later, when
 * the intent carries both reveal-point extras, the content appears with a circular reveal from
 * that point on first layout. In that case finish() plays the reverse reveal before really
 * finishing. A fake action bar view stands in when there is no support action bar, and after
 * recreation the fragment is found again by tag instead of being created anew.
 */
package com.dradatro.android.activities.bolt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.common.ui.AnimationInterpolators;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.util.ToolbarHelper;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.fragments.bolt.AddManualSessionFragment;
import com.dradatro.android.mountainbike.lite.R;

public class AddManualSessionActivity extends BaseActivity
{
    /**
     * Made visible only when getSupportActionBar() returns null; bound in onCreate.
     */
    @Bind(R.id.activity_add_manual_session_fake_actionbar)
    public View fakeActionBar;

    /**
     * Every save and back request is delegated to this fragment; after recreation it is looked up
     * by the tag "ManualSessionDetailFragment".
     */
    private AddManualSessionFragment detailFragment;
    /**
     * Read from the intent only on a fresh start; after recreation it keeps its initial false.
     */
    private boolean isNewIndoor = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The instant transition leaves the circular reveal below, when requested, as the only
        // visible entrance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            overridePendingTransition(0, 0);
        }

        setContentLayout(R.layout.activity_add_manual_session);
        // Binding must follow setContentLayout, because the views are found in the inflated
        // hierarchy.
        ButterKnife.bind(this, this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            fakeActionBar.setVisibility(View.GONE);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.add_manual_session);
            ToolbarHelper.showBackArrow(this);
        }
        else
        {
            fakeActionBar.setVisibility(View.VISIBLE);
        }

        // On a fresh start, the session id defaults to -1 when the extra is absent and goes
        // unchanged to the fragment.
        if (savedInstanceState == null)
        {
            int sessionId = getIntent().getIntExtra("sessionId", -1);

            isNewIndoor = getIntent().getBooleanExtra("isNewIndoor", false);
            // New indoor workouts drop the up arrow enabled above and use a different title.
            if (isNewIndoor)
            {
                if (actionBar != null)
                {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setTitle(R.string.add_indoor_workout_details);
                }
            }

            detailFragment = AddManualSessionFragment.newInstance(sessionId);

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.activity_add_manual_session_container, detailFragment, "ManualSessionDetailFragment");
            ft.commit();
        }
        else
        {
            detailFragment = (AddManualSessionFragment) getSupportFragmentManager().findFragmentByTag("ManualSessionDetailFragment");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The reveal runs only when getSettings() finds both reveal-point extras.
            if (getSettings())
            {
                final View content = findViewById(android.R.id.content);
                // createCircularReveal needs real width and height, so the reveal waits for the
                // first layout change; removing the listener keeps later layouts from replaying
                // it.
                content.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
                {
                    @Override
                    final public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                            int oldBottom)
                    {
                        content.removeOnLayoutChangeListener(this);
                        Animator revealAnimator = createRevealAnimator(true);
                        revealAnimator.start();
                    }
                });
            }

        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        TrackingReporterProvider.getTrackingReporter2().reportScreenView(this, "activity_manual");
    }

    @Override
    public void onBackPressed()
    {
        // The fragment sees back first; super runs only when there is no fragment or the fragment
        // returns false.
        if (detailFragment == null || !detailFragment.onBackPressed())
        {
            // fragment didn't want the backpress
            super.onBackPressed();
        }
    }

    @OnClick(R.id.activity_add_manual_session_save)
    public void onSaveClicked()
    {
        detailFragment.onSaveClicked();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        int id = item.getItemId();
        switch (id)
        {
            // Home (up) goes through onBackPressed so the fragment can intercept it too.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void finish()
    {
        // With a reveal point, the content shrinks back into it first; the real finish runs in
        // onAnimationEnd, after the content is made invisible so it does not show at full size
        // once the clip ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getSettings())
        {
            Animator revealAnimator = createRevealAnimator(false);

            revealAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
                    // Calls the base finish directly, so this override is not re-entered and no
                    // second animation starts.
                    AddManualSessionActivity.super.finish();

                    overridePendingTransition(0, 0);
                }
            });

            revealAnimator.start();
        }
        else
        {
            super.finish();
        }
    }

    /**
     * True only when both StartRevealPointX and StartRevealPointY are present; the values are read
     * in createRevealAnimator.
     */
    private boolean getSettings()
    {
        return getIntent().hasExtra("StartRevealPointX")
                && getIntent().hasExtra("StartRevealPointY");
    }

    private Animator createRevealAnimator(boolean show)
    {
        final View rootView = findViewById(android.R.id.content);

        // The content's diagonal covers the whole view from any point inside it: a 1080x1920 view
        // gives about 2203 px.
        float radius = (float) Math.hypot(rootView.getWidth(), rootView.getHeight());
        // Showing grows the circle from 0 to radius; hiding shrinks it from radius to 0.
        float start = show ? 0 : radius, end = show ? radius : 0;

        // The 0 defaults for the center are not reached on the shown paths, since getSettings()
        // checks both extras before every call.
        Animator revealAnimator = ViewAnimationUtils
                .createCircularReveal(rootView, getIntent().getIntExtra("StartRevealPointX", 0),
                        getIntent().getIntExtra("StartRevealPointY", 0), start, end
                );
        revealAnimator.setInterpolator(AnimationInterpolators.linearOutSlowIn());
        revealAnimator.setDuration(500L);

        return revealAnimator;
    }
}
