/*
 * Holds a queue of behaviour rules and drains it one rule at a time while the owning screen is
 * visible. Each check runs on a separate handler obtained by name; a satisfied rule is bounced to
 * the main handler, where the subclass's shouldRunSatisfiedRule decides whether it may run, and
 * only then is the rule removed and the next one checked. The running flag keeps a second drain
 * chain from starting, and drops back to false when the queue empties, the screen hides or the UI
 * check fails, leaving the rule at the head for the next setVisible(true). Recording a behaviour
 * increments and saves its stored count on the separate handler.
 */
package com.dradatro.android.common.behaviour.handler;

import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.rules.BehaviourRule;
import com.dradatro.android.common.contentProvider.behaviour.BehaviourContentProviderManager;
import com.dradatro.android.common.util.HandlerProvider;
import com.dradatro.android.common.util.log.LogFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

abstract class BehaviourQueueHandler implements QueueCallback
{
	private static final String TAG = BehaviourQueueHandler.class.getSimpleName();
    private volatile BlockingQueue<BehaviourRule> queue  = new LinkedBlockingQueue<>();
	private Handler uiHandler, focusHandler;
	/**
	 * visible starts false, so nothing is processed until the owner calls setVisible(true).
	 */
	private boolean enabled = true, visible = false, running = false;
	private QueueCallback listener = this;

	public BehaviourQueueHandler()
	{
		this.uiHandler = HandlerProvider.getInstance().getMainHandler();
		this.focusHandler = HandlerProvider.getInstance().getHandler("handlerFocusQueue");
	}

	public final void setVisible(boolean visible)
	{
		// Setting false cancels nothing already posted; the later steps recheck visible and end
		// the chain themselves.
		this.visible = visible;

		if (this.visible)
		{
			scheduleNext();
		}
	}

	public final void clear()
	{
		queue.clear();

		// With the queue now empty, this call resets running to false whichever branch
		// processQueue takes.
		processQueue();
	}

	@Override
	protected void finalize() throws Throwable {
		clear();
		// Removes any focus-handler work posted with this object as its token.
		this.focusHandler.removeCallbacksAndMessages(this);
	}

	private synchronized void scheduleNext()
	{
		if (!running)
		{
			running = true;

			processQueue();
		}
	}

	// Checks the head rule on the focus queue; a satisfied rule is run on the UI handler.
	private synchronized void processQueue()
	{
		if (!this.enabled || !this.visible)
		{
			running = false;
			return;
		}

		if (queue.size() > 0)
		{
			// Posting with this object as the token lets finalize remove pending checks; the time
			// is now, so the check is queued without delay.
			this.focusHandler.postAtTime(new Runnable()
			{
				@Override
				public final void run()
				{
					BehaviourRule behaviourRule = queue.peek();

					if (behaviourRule == null)
					{
						running = false;
					}
					else
					{
						BehaviourContentProviderManager contentProviderManager = BehaviourContentProviderManager.getInstance();
						List<Long> list = new ArrayList<>(new ArrayList<Long>());
						Long threshold = behaviourRule.getThreshold();

						if (threshold != null)
						{
							list.add(threshold);
						}

						LongSparseArray<BehaviourRecord> sparseArray = contentProviderManager.getBehaviours(list);
						BehaviourRecord behaviourRecord = threshold != null ? sparseArray.get(threshold) : null;

						if (behaviourRule.isSatisfied())
						{
							uiHandler.postDelayed(new Runnable()
							{
								@Override
								public final void run()
								{
									LogFacade.debug("zed", "BehaviourQueueHandler: shouldRunSatisfiedRule: " + shouldRunSatisfiedRule() + " enabled: " + enabled + " visible: " + visible);

									// Rechecked on the UI thread because the screen may have been
									// hidden or finished since the background check; on failure
									// the rule stays at the head of the queue.
									if (shouldRunSatisfiedRule() && enabled && visible)
									{
										if (threshold != null)
										{
											runBehaviour(threshold);
										}

										// The rule leaves the queue only after it ran, and
										// processQueue then continues the chain with the next
										// head.
										queue.poll();

										processQueue();
									}
									else
									{
										LogFacade.warn("zed", "BehaviourQueueHandler: rules.onSatisfied not called because of UI issue!");
										running = false;
									}
								}
							}, 0L);
						}
						else
						{
							// An unsatisfied rule is dropped rather than retried, and the chain
							// moves on.
							queue.poll();

							processQueue();
						}
					}
				}
			}, this, SystemClock.uptimeMillis());
		}
		else
		{
			running = false;
		}
	}

	/**
	 * The read, increment and save of the stored record run on the focus handler, in order with
	 * the queue checks posted there.
	 */
	private void runBehaviour(final long behaviourId) {
		focusHandler.post(new Runnable() {
			@Override
			public void run()
			{
				BehaviourContentProviderManager manager = BehaviourContentProviderManager.getInstance();
				BehaviourRecord behaviourRecord = manager.getBehaviour(behaviourId);
				behaviourRecord.incrementCount();
				behaviourRecord.setTimestamp(System.currentTimeMillis());
				BehaviourContentProviderManager.getInstance().saveBehaviour(behaviourRecord);
			}
		});
	}

	protected abstract boolean shouldRunSatisfiedRule();

	/**
	 * Leaves the rule queue untouched; it only records one more occurrence of the id with the
	 * current time.
	 */
	public final void addBehaviour(long behaviourId) {
		runBehaviour(behaviourId);
	}
}
