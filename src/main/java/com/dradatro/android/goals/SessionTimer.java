/*
 * Emits a SessionTimeEvent every second from a java.util.Timer thread. The session time is the
 * scheduled tick time minus the start time minus the accumulated pause offset. start and startAt
 * only act while startTime is 0, so they cannot restart a running timer; stop resets it. pause and
 * resume add the wall-clock time spent paused into pauseOffset, and no ticks are fired while
 * paused.
 */
package com.dradatro.android.goals;

import com.dradatro.android.events.sensor.SessionTimeEvent;
import com.dradatro.android.common.util.events.EventManager;

import java.util.Timer;
import java.util.TimerTask;

public final class SessionTimer
{
	private volatile boolean paused;
	private TimerTask tickTask;
	private Timer timer;
	private volatile int pauseOffset;
	private long pauseStart;
	private long startTime;

	public SessionTimer()
	{
		paused = false;
	}

	public final void start()
	{
		if (startTime == 0L)
		{
			// The start is truncated to a whole second, so 12345678901 becomes 12345678000.
			startTime = (long) Math.floor(((double) System.currentTimeMillis() / 1000)) * 1000L;
			pauseOffset = 0;
			paused = false;
			tickTask = new TimerTask()
			{
				@Override
				public final void run()
				{
					if (!paused)
					{
						// scheduledExecutionTime is used so that a tick which runs late still
						// reports the moment it was due.
						long now = scheduledExecutionTime();
						long sessionTime = now - startTime - pauseOffset;
						EventManager.getInstance().fire(new SessionTimeEvent(now, sessionTime));
					}
				}
			};
			timer = new Timer();
			// The first tick comes immediately, then one every 1000 ms at a fixed rate.
			timer.scheduleAtFixedRate(tickTask, 0, 1000);
		}
	}

	public final void startAt(long warmupStartTime, boolean keepSessionTime, long warmupDuration)
	{
		// prevent setting start date to a future date
		if (startTime == 0L && warmupStartTime <= System.currentTimeMillis() && warmupStartTime >= 0)
		{
			// let time go in the background...
			// We need to add that in the next calculations...
			if (keepSessionTime == false)
				pauseOffset = (int) (System.currentTimeMillis() - (warmupStartTime + warmupDuration));
			startTime = warmupStartTime;
			paused = false;
			tickTask = new TimerTask()
			{
				@Override
				public final void run()
				{
					if (!paused)
					{
						long now = scheduledExecutionTime();
						long sessionTime = now - startTime - pauseOffset;
						EventManager.getInstance().fire(new SessionTimeEvent(now, sessionTime));
					}
				}
			};
			timer = new Timer();
			timer.scheduleAtFixedRate(tickTask, 0, 1000);
		}
	}

	public final void stop()
	{
		if (startTime != 0L)
		{
			paused = false;
			tickTask.cancel();
			if (timer != null)
				timer.cancel();
			startTime = 0L;
			pauseOffset = 0;
			pauseStart = 0L;
		}
	}

	public final void pause()
	{
		if (paused == false)
		{
			paused = true;
			pauseStart = System.currentTimeMillis();
		}
	}

	public final void resume()
	{
		if (paused == true)
		{
			pauseOffset += System.currentTimeMillis() - pauseStart;
			paused = false;
			pauseStart = 0L;
		}
	}

	public final int getElapsedTime()
	{
		// Returns paused milliseconds, including the pause still running, not the session time.
		return (int) (paused ? pauseOffset + System.currentTimeMillis() - pauseStart : pauseOffset);
	}

	public final long getStartTime()
	{
		return startTime;
	}
}
