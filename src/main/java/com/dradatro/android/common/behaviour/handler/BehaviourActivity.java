/*
 * Base activity that ties a behaviour handler and optional Adjust session tracking to the activity
 * lifecycle. The handler is created in onCreate, made visible in onResume so queued rules may be
 * processed, hidden in onPause and cleared in onDestroy. Each Adjust call is gated on the project
 * configuration's session tracking flag.
 */
package com.dradatro.android.common.behaviour.handler;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.adjust.sdk.Adjust;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.util.analytics.AdjustTracker;

public abstract class BehaviourActivity extends ActionBarActivity
{
	private BehaviourHandler behaviourHandler;
	protected ProjectConfiguration.ActivityInterceptor activityInterceptor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		behaviourHandler = BehaviourHandler.forActivity(this);

		activityInterceptor = ApplicationStatus.getInstance().getProjectConfiguration().getActivityInterceptor();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Screenshot mode, or a subclass returning false from shouldEvaluateRules, keeps the
		// handler hidden, so no rule is processed while this activity is in front.
		behaviourHandler.setVisible(shouldEvaluateRules() && !ApplicationStatus.getInstance().getProjectConfiguration().isScreenshotMode());

		if (ApplicationStatus.getInstance().getProjectConfiguration().isAppSessionTrackingEnabled())
		{
			AdjustTracker.getInstance();
			Adjust.onResume();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Hiding here makes pending queue steps stop the chain instead of running a rule for a
		// screen that is leaving the foreground.
		behaviourHandler.setVisible(false);

		if (ApplicationStatus.getInstance().getProjectConfiguration().isAppSessionTrackingEnabled())
		{
			AdjustTracker.getInstance();
			Adjust.onPause();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		if (ApplicationStatus.getInstance().getProjectConfiguration().isAppSessionTrackingEnabled())
		{
			AdjustTracker.getInstance().onActivityStarted();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if (ApplicationStatus.getInstance().getProjectConfiguration().isAppSessionTrackingEnabled())
		{
			AdjustTracker.getInstance().onActivityStopped();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		behaviourHandler.stop();

		if (ApplicationStatus.getInstance().getProjectConfiguration().isAppSessionTrackingEnabled())
		{
			AdjustTracker.getInstance().onAppKilled();
		}
	}

	/**
	 * Override to return false for screens where queued rules must not be shown.
	 */
	protected boolean shouldEvaluateRules()
	{
		return true;
	}
}
