/*
 * Returns one batch of sessions as RunSessionDetails, deletions as Integer ids only, a Long
 * syncedUntil matching the request field of that name, and a Boolean telling whether further items
 * remain; nothing here makes these agree.
 */
package at.dradatro.server.comm.resources.data.sportsession.v2;

/**
 * The server's sessions changed since the last page.
 */
public class SyncSessionResponse
{
	private java.util.List<RunSessionDetails> sessions;
	private java.util.List<Integer> deletedSessionIds;
	private Long syncedUntil;
	/**
	 * Boxed, so a null here is neither true nor false, and unboxing it in a condition throws
	 * NullPointerException.
	 */
	private Boolean moreItemsAvailable;

	public java.util.List<RunSessionDetails> getSessions()
	{
		return sessions;
	}

	public void setSessions(java.util.List<RunSessionDetails> sessions)
	{
		this.sessions = sessions;
	}

	public java.util.List<Integer> getDeletedSessionIds()
	{
		return deletedSessionIds;
	}

	public void setDeletedSessionIds(java.util.List<Integer> deletedSessionIds)
	{
		this.deletedSessionIds = deletedSessionIds;
	}

	public Long getSyncedUntil()
	{
		return syncedUntil;
	}

	public void setSyncedUntil(Long syncedUntil)
	{
		this.syncedUntil = syncedUntil;
	}

	public Boolean getMoreItemsAvailable()
	{
		return moreItemsAvailable;
	}

	public void setMoreItemsAvailable(Boolean moreItemsAvailable)
	{
		this.moreItemsAvailable = moreItemsAvailable;
	}
}
