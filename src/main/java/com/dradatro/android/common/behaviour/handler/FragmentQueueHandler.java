/*
 * Lets a satisfied rule run only while the given fragment is attached, has an activity and is
 * visible, and logs each condition when that check fails.
 */
package com.dradatro.android.common.behaviour.handler;

import android.support.v4.app.Fragment;

import com.dradatro.android.common.util.log.LogFacade;

final class FragmentQueueHandler extends BehaviourQueueHandler
{
	private Fragment fragment;

	public FragmentQueueHandler(Fragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	protected final boolean shouldRunSatisfiedRule()
	{
		// All conditions must hold; a fragment that is added but not visible gives false, and the
		// rule stays at the head of the queue.
		boolean show = fragment != null && !fragment.isDetached() && fragment.getActivity() != null && fragment.isVisible();

		LogFacade.debug("zed", "FragmentBehaviourQueueHandler shouldRunSatisfiedRule: " + show);

		if (!show)
		{
			LogFacade.warn("zed", "fragment != null: " + (fragment != null));
			LogFacade.warn("zed", "!fragment.isDetached: " + (!fragment.isDetached()));
			LogFacade.warn("zed", "activity != null: " + (fragment.getActivity() != null));
			LogFacade.warn("zed", "fragment.isVisible: " + fragment.isVisible());
		}

		return show;
	}
}
