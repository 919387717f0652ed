/*
 * Public facade over a queue handler chosen by owner type: activity owners check finishing state,
 * fragment owners check attachment and visibility before a satisfied rule runs. Recording a
 * behaviour, clearing the queue and toggling visibility all forward directly to that queue
 * handler.
 */
package com.dradatro.android.common.behaviour.handler;

import android.app.Activity;
import android.support.v4.app.Fragment;

public final class BehaviourHandler
{
	public static BehaviourHandler forActivity(Activity activity) {
		return new BehaviourHandler(new ActivityQueueHandler(activity));
	}

	public static BehaviourHandler forFragment(Fragment fragment) {
		return new BehaviourHandler(new FragmentQueueHandler(fragment));
	}

	private BehaviourQueueHandler queueHandler;
	private static Object lock = new Object();

	private BehaviourHandler(BehaviourQueueHandler queueHandler)
	{
		this.queueHandler = queueHandler;
	}

	public final void addBehaviour(long behaviourId)
	{
		queueHandler.addBehaviour(behaviourId);
	}

	public final void stop()
	{
		queueHandler.clear();
	}

	final void setVisible(boolean visible)
	{
		queueHandler.setVisible(visible);
	}
}
