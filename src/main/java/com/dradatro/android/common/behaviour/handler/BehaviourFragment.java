/*
 * Base fragment that owns a behaviour handler and, when a subclass supplies a report id, records
 * view creation, resume, pause and destroy as behaviour ids. Rule processing follows the
 * fragment's resume and pause, and the handler is cleared on destroy after the last event is
 * reported.
 */
package com.dradatro.android.common.behaviour.handler;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dradatro.android.common.ApplicationStatus;

public abstract class BehaviourFragment extends Fragment
{
	private BehaviourHandler behaviourHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		behaviourHandler = BehaviourHandler.forFragment(this);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		reportBehaviour(67108864L);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Mirrors the activity: screenshot mode or a false shouldEvaluateRules keeps rules from
		// being processed while this fragment is resumed.
		behaviourHandler.setVisible(shouldEvaluateRules() && !isScreenshotMode());

		reportBehaviour(67174400L);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		behaviourHandler.setVisible(false);

		reportBehaviour(67239936L);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		reportBehaviour(67436544L);

		behaviourHandler.stop();
	}

	protected BehaviourHandler getBehaviourHandler()
	{
		return behaviourHandler;
	}

	private boolean isScreenshotMode()
	{
		return ApplicationStatus.getInstance().getProjectConfiguration().isScreenshotMode();
	}

	protected boolean shouldEvaluateRules()
	{
		return true;
	}

	// The lifecycle event code is combined with the fragment id.
	private void reportBehaviour(long tag)
	{
		if (getReportFragmentId() != null)
		{
			behaviourHandler.addBehaviour(tag | getReportFragmentId());
		}
	}

	/**
	 * Null, the default, turns off all lifecycle reporting for this fragment.
	 */
	protected Long getReportFragmentId()
	{
		return null;
	}
}
