/*
 * Lets a satisfied rule run only while the given activity exists and is not finishing.
 */
package com.dradatro.android.common.behaviour.handler;

import android.app.Activity;

final class ActivityQueueHandler extends BehaviourQueueHandler
{
	private Activity activity;

	public ActivityQueueHandler(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	protected final boolean shouldRunSatisfiedRule() {
		return activity != null && !activity.isFinishing();
	}
}
