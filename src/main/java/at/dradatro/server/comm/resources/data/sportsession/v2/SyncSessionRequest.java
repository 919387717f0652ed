/*
 * Combines a query and an upload in one object: filter fields (sport types, time range, order,
 * deletion flag, field names), paging fields (syncedUntil, maxItems) and three lists of
 * RunSessionUploadRequest for deleted, changed and new sessions. All are plain boxed fields with
 * no checks or defaults, so any unset one is null.
 */
package at.dradatro.server.comm.resources.data.sportsession.v2;

/**
 * One page of the session sync.
 */
public class SyncSessionRequest
{
	/**
	 * Holds Integer ids, the same type as sportTypeId in RunSessionDetails.
	 */
	private java.util.List<Integer> sportTypes;
	private Long from;
	private Long to;
	private String orderBy;
	private Boolean includeDeleted;
	/**
	 * Field names are free strings; nothing here checks them against the actual fields of
	 * RunSessionDetails.
	 */
	private java.util.List<String> fields;
	/**
	 * Shares its name and Long type with syncedUntil of SyncSessionResponse.
	 */
	private Long syncedUntil;
	private Integer maxItems;
	/**
	 * Deleted sessions go out as full RunSessionUploadRequest objects, whereas SyncSessionResponse
	 * reports deletions as bare Integer ids.
	 */
	private java.util.List<RunSessionUploadRequest> deletedSessions;
	private java.util.List<RunSessionUploadRequest> changedSessions;
	private java.util.List<RunSessionUploadRequest> newSessions;

	public java.util.List<Integer> getSportTypes()
	{
		return sportTypes;
	}

	public void setSportTypes(java.util.List<Integer> sportTypes)
	{
		this.sportTypes = sportTypes;
	}

	public Long getFrom()
	{
		return from;
	}

	public void setFrom(Long from)
	{
		this.from = from;
	}

	public Long getTo()
	{
		return to;
	}

	public void setTo(Long to)
	{
		this.to = to;
	}

	public String getOrderBy()
	{
		return orderBy;
	}

	public void setOrderBy(String orderBy)
	{
		this.orderBy = orderBy;
	}

	public Boolean getIncludeDeleted()
	{
		return includeDeleted;
	}

	public void setIncludeDeleted(Boolean includeDeleted)
	{
		this.includeDeleted = includeDeleted;
	}

	public java.util.List<String> getFields()
	{
		return fields;
	}

	public void setFields(java.util.List<String> fields)
	{
		this.fields = fields;
	}

	public Long getSyncedUntil()
	{
		return syncedUntil;
	}

	public void setSyncedUntil(Long syncedUntil)
	{
		this.syncedUntil = syncedUntil;
	}

	public Integer getMaxItems()
	{
		return maxItems;
	}

	public void setMaxItems(Integer maxItems)
	{
		this.maxItems = maxItems;
	}

	public java.util.List<RunSessionUploadRequest> getDeletedSessions()
	{
		return deletedSessions;
	}

	public void setDeletedSessions(java.util.List<RunSessionUploadRequest> deletedSessions)
	{
		this.deletedSessions = deletedSessions;
	}

	public java.util.List<RunSessionUploadRequest> getChangedSessions()
	{
		return changedSessions;
	}

	public void setChangedSessions(java.util.List<RunSessionUploadRequest> changedSessions)
	{
		this.changedSessions = changedSessions;
	}

	public java.util.List<RunSessionUploadRequest> getNewSessions()
	{
		return newSessions;
	}

	public void setNewSessions(java.util.List<RunSessionUploadRequest> newSessions)
	{
		this.newSessions = newSessions;
	}
}
