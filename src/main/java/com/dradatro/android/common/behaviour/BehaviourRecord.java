/*
 * Mutable holder for one tracked behaviour: its id, how many times it occurred and when it last
 * occurred, read from and saved back to storage by the behaviour queue code.
 */
package com.dradatro.android.common.behaviour;

public final class BehaviourRecord
{
	private long behaviourId;
	private long count;
	private long timestamp;

	public BehaviourRecord(long behaviourId)
	{
		this.behaviourId = behaviourId;
	}

	public BehaviourRecord()
	{
	}

	public final long getBehaviourId()
	{
		return this.behaviourId;
	}

	public final void setBehaviourId(long behaviourId)
	{
		this.behaviourId = behaviourId;
	}

	public final long getCount()
	{
		return this.count;
	}

	public final void setCount(long count)
	{
		this.count = count;
	}

	public final long getTimestamp()
	{
		return timestamp;
	}

	public final void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	/**
	 * Count starts at 0 from either constructor; callers pair this with setTimestamp when
	 * recording an occurrence.
	 */
	public final void incrementCount()
	{
		this.count++;
	}
}
