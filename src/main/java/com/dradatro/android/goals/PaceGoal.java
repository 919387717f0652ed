/*
 * Tracks a pace goal by averaging a rolling window of pace samples, one per session-time tick, and
 * sorting the average into a zone around the goal. Every tick posts a sticky progress event
 * through setProgress. Once the window has filled, or forceReady is set, a zone change fires a
 * target-pace event. During the warmup, only the first switch into the "just right" zone is
 * reported. configure resets all tracking state, and the constructor calls it before any tick
 * arrives.
 */
package com.dradatro.android.goals;

import android.content.Context;

import com.dradatro.android.events.bolt.GoalStateChangedEvent;
import com.dradatro.android.events.sensor.SessionTimeEvent;
import com.dradatro.android.events.voiceFeedback.WorkoutTargetPaceEvent;

import de.greenrobot.event.EventBus;

import com.dradatro.android.common.util.events.EventManager;

public class PaceGoal extends GoalTracker
{
	private boolean forceReady;
	/**
	 * lowerLimit and upperLimit are the ±15% span that progress is mapped over; they are separate
	 * from the ±5% thresholds that pick the zone.
	 */
	private float lowerLimit;
	private float upperLimit;
	private long startOffset;
	private int sampleCount;
	private long elapsedTime;
	private boolean notifyEnabled;
	private boolean warmupSatisfied;
	private int lastZone;
	private long warmupDuration;
	private float lowerThreshold;
	private float upperThreshold;

	private int windowSize = 20;
	private float[] paceSamples = new float[windowSize];

	public PaceGoal(Context context, long goal, int goalType, long warmupDuration, long cooldownDuration, boolean retryAllowed, boolean notify)
	{
		super(context);
		// Uses fixed values: a window of 20, start offset 0, warmup 60000 and thresholds 5% either
		// side of the goal. For example, goal 300 gives an upper threshold of 315 and a lower one
		// of 285.
		configure(goal, 20, 0L, 60000, false, notify, (float)goal * 1.05f, (float)goal * 0.95f);
	}

	@Override
	public void onSessionTimeChanged(SessionTimeEvent event)
	{
		this.elapsedTime = event.getDuration() - this.startOffset;

		// The array works as a ring buffer: the 21st sample (sampleCount 20) overwrites slot 0.
		paceSamples[sampleCount % windowSize] = sessionViewModel.pace.get().floatValue();
		sampleCount++;

		float sum = 0;
		// Until the window fills, only the first sampleCount slots hold samples, so both the sum
		// and the divisor stop there. After 5 ticks, the average is taken over 5 values.
		for (int i = 0; i < windowSize && i < sampleCount; i++)
		{
			sum += paceSamples[i];
		}
		float averagePace = sum / Math.min(windowSize, sampleCount);

		// zones: 1 = too slow, 2 = too fast, 3 = just right (a lower pace is faster)
		int zone;
		// A lower pace is faster, so an average below lowerThreshold counts as too fast (zone 2).
		if (averagePace < lowerThreshold)
			zone = 2;
		else if (averagePace > upperThreshold)
			zone = 1;
		else
			zone = 3;

		setProgress(Math.round(averagePace));

		if (sampleCount >= windowSize || forceReady)
		{
			// if warmup is not satisfied yet, we don't care about zones!
			if (this.elapsedTime < this.warmupDuration)
			{
				if (warmupSatisfied == false)
				{
					// within the warmup only the first switch into "just right" is reported
					if (zone == 3 && lastZone != 3)
					{
						warmupSatisfied = true;
					}
					else
					{
						// we are still warming up
						return;
					}
				}
				else
				{
					// already reported within the warmup
					return;
				}
			}

			// lastZone only changes when a notification is sent, so with notify off it stays at
			// -1.
			if (zone != lastZone && notifyEnabled)
			{
				lastZone = zone;
				this.notifyTargetPace();
			}
		}
	}

	@Override
	public void onQuarterCompleted(int quarter)
	{
	}

	public final void configure(long goal, int windowSize, long warmupStartTime, long warmupDuration, boolean forceReady, boolean notify, float upperThreshold, float lowerThreshold)
	{
		this.upperThreshold = upperThreshold;
		this.lowerThreshold = lowerThreshold;

		// With goal 300, the limits are 255 and 345.
		this.upperLimit = (float)goal * 1.15f;
		this.lowerLimit = (float)goal * 0.85f;

		this.goalValue = goal;
		this.windowSize = windowSize;
		// The sample buffer is reallocated so that a new window size cannot index past the old
		// array.
		paceSamples = new float[windowSize];

		this.startOffset = warmupStartTime;
		this.sampleCount = 0;
		this.lastZone = -1; // make sure the first zone always causes a user feedback event
		this.warmupSatisfied = false;
		this.warmupDuration = warmupDuration;
		this.forceReady = forceReady;
		this.notifyEnabled = notify;
		setProgress(0);
	}

	protected void notifyTargetPace()
	{
		WorkoutTargetPaceEvent event = new WorkoutTargetPaceEvent(1, lastZone);
		EventManager.getInstance().fireAsync(event);
	}

	@Override
	protected void setProgress(int progress)
	{
		// The mapping is inverted so that faster (lower) paces give more progress. Worked through
		// with goal 300 (span 255 to 345): pace 300 gives 100 - 50 = 50, pace 255 gives 100, and
		// pace 360 gives -17, which is clamped to 0. The event still carries the raw average as
		// its value, with the percentage set separately.
		this.progress = Math.max(Math.min(100 - Math.round((progress - this.lowerLimit) / (this.upperLimit - this.lowerLimit) * 100), 100), 0);
		GoalStateChangedEvent event = new GoalStateChangedEvent(com.dradatro.android.data.WorkoutType.SubType.pace, false, progress, goalValue);
		event.setProgress(this.progress);
		EventBus.getDefault().postSticky(event);
	}
}
