/*
 * Hosts a purchase sheet inside a bottom-sheet layout, shown as an activity with no window
 * transition animations. onCreate fills the sheet with the launching intent's extras and waits for
 * the first layout pass before showing it. The activity finishes once the sheet reports it is
 * hidden. Back presses collapse the sheet rather than finishing directly, so closing normally goes
 * through that hidden callback.
 */
package com.dradatro.android.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.view.BottomSheetLayout;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.TrainingPlanPurchaseLayout;

public class TrainingPlanPurchaseSheetActivity extends BaseActivity
{
    TrainingPlanPurchaseLayout layout;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Zero animation resources turn off the window transition, so only the sheet's own
        // movement is seen.
        overridePendingTransition(0, 0);
        // Cancelled is the default result; any exit path that sets no other result reports
        // cancellation to the caller.
        setResult(Activity.RESULT_CANCELED);
        setContentLayout(R.layout.activity_training_plan_purchase);
        layout = (TrainingPlanPurchaseLayout) findViewById(R.id.activity_training_plan_purchase_slide_bottom_layout);
        // The sheet content is set up before show() runs in the layout listener below.
        layout.showPurchaseSheet(getSupportFragmentManager(), getIntent().getExtras());
        // Hiding the sheet is what ends the activity, both after a back-press collapse and after
        // any other hide.
        layout.setOnHiddenListener(
                new BottomSheetLayout.OnHiddenListener()
                {
                    @Override
                    public final void onHidden()
                    {
                        TrainingPlanPurchaseSheetActivity.this.finish();
                    }
                }
        );
        // show() needs a measured layout, so it waits for the first global layout; the listener
        // removes itself so later layout passes do not show the sheet again.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public final void onGlobalLayout()
                    {
                        // removeOnGlobalLayoutListener exists from API 16 on; older devices only
                        // have the older method name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        else
                        {
                            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        layout.show();
                    }
                }
        );

        // Phones are locked to portrait unless the caller passes extra_landscape_allowed as true;
        // tablets keep every orientation.
        final boolean extra_orientation_allowed = getIntent().getBooleanExtra("extra_landscape_allowed", false);
        if (!DradatroUtils.isTablet(this) && !extra_orientation_allowed)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called after super.finish() so the exit transition is suppressed as well.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed()
    {
        // With the sheet present, back only collapses it, and finishing happens through the
        // onHidden listener.
        if (layout != null)
        {
            layout.collapse();
        }
        else
        {
            finish();
        }
    }
}
