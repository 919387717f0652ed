/*
 * Tracks a speed goal the same way the pace tracker does, but here a higher value is faster. The
 * speed samples are averaged over a window of 20. An average below 95% of the goal is too slow
 * (zone 1), one above 105% is too fast (zone 2), and anything in between is just right (zone 3).
 * Progress is mapped over 75% to 125% of the goal and posted as a sticky event on every tick. Zone
 * reporting waits for a full window. During the fixed 60000 warmup, only the first entry into zone
 * 3 is reported.
 */
package com.dradatro.android.goals;

import android.content.Context;

import com.dradatro.android.events.bolt.GoalStateChangedEvent;
import com.dradatro.android.events.sensor.SessionTimeEvent;
import com.dradatro.android.events.voiceFeedback.WorkoutTargetPaceEvent;

import de.greenrobot.event.EventBus;

import com.dradatro.android.common.util.events.EventManager;

public final class SpeedGoal extends GoalTracker
{
	private int windowSize;
	private long elapsedTime;
	private float[] speedSamples;
	private boolean warmupSatisfied;
	private boolean notifyEnabled;
	private float upperThreshold;
	private float lowerThreshold;
	private float lowerLimit;
	private float upperLimit;
	private long startOffset;
	private int sampleCount;
	private int lastZone;
	private long warmupDuration;
	private boolean forceReady;

	public SpeedGoal(Context context, long goal, int goalType, long warmupDuration, long cooldownDuration, boolean retryAllowed, boolean notify)
	{
		super(context);
		windowSize = 20;
		speedSamples = new float[windowSize];
		warmupSatisfied = false;
		notifyEnabled = true;
		// For example, goal 20 gives thresholds of 21 and 19 and progress limits of 15 and 25.
		upperThreshold = (float)goal * 1.05f;
		lowerThreshold = (float)goal * 0.95f;
		lowerLimit = (float)goal * 0.75f;
		upperLimit = (float)goal * 1.25f;
		goalValue = goal;
		windowSize = 20;
		speedSamples = new float[20];
		startOffset = 0L;
		sampleCount = 0;
		lastZone = -1; // make sure the first zone always causes a user feedback event
		warmupSatisfied = false;
		this.warmupDuration = 60000L;
		forceReady = false;
		notifyEnabled = notify;
		setProgress(0);
	}

	@Override
	public final void onSessionTimeChanged(SessionTimeEvent event)
	{
		elapsedTime = event.getDuration() - startOffset;
		// The array is a ring buffer. Before it fills, only the first sampleCount slots are
		// averaged.
		speedSamples[sampleCount % windowSize] = sessionViewModel.speed.get().floatValue();
		sampleCount++;
		float sum = 0.0F;
		for (int i = 0; (i < windowSize) && (i < sampleCount); i++)
		{
			sum += speedSamples[i];
		}
		float averagePace = sum / Math.min(windowSize, sampleCount);
		// zones: 1 = too slow, 2 = too fast, 3 = just right
		int zone;
		if (averagePace < lowerThreshold)
			zone = 1;
		else
			zone = averagePace <= upperThreshold ? 3 : 2;
		setProgress(Math.round(averagePace));
		if (sampleCount >= windowSize || forceReady)
		{
			if (elapsedTime < warmupDuration)
			{
				// Inside the warmup, a tick passes only if it is the first move into zone 3. Every
				// other tick returns before any event is fired.
				if (warmupSatisfied || zone != 3 || lastZone == 3)
					return;
				warmupSatisfied = true;
			}
			if (zone != lastZone && notifyEnabled)
			{
				lastZone = zone;
				EventManager.getInstance().fireAsync(new WorkoutTargetPaceEvent(1, lastZone));
			}
		}
	}

	@Override
	public final void onQuarterCompleted(int quarter)
	{
	}

	@Override
	protected final void setProgress(int progress)
	{
		// The mapping is not inverted here: with limits 15 to 25, speed 20 gives 50, and speed 26
		// gives 110, which is clamped to 100.
		this.progress = Math.max(Math.min(Math.round(((float)progress - lowerLimit) / (upperLimit - lowerLimit) * 100F), 100), 0);
		GoalStateChangedEvent event = new GoalStateChangedEvent(com.dradatro.android.data.WorkoutType.SubType.Speed, false, progress, goalValue);
		event.setProgress(this.progress);
		EventBus.getDefault().postSticky(event);
	}
}
