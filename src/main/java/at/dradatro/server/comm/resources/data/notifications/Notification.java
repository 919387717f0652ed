/*
 * Holds one message as seven independent strings with plain accessors. Nothing here ties the type
 * to which other fields are filled, so a reader must check the type and treat every other field as
 * possibly null. No field is derived from another; each setter touches only its own field.
 */
package at.dradatro.server.comm.resources.data.notifications;

/**
 * A message for the user: a web page (text/html) or a dialog with an action link.
 */
public class Notification
{
	/**
	 * Kept as a free string, so no set of allowed types is enforced here.
	 */
	private String notificationType;
	private String notificationUrl;
	private String notificationTitle;
	private String notificationText;
	private String notificationImageUrl;
	/**
	 * Paired with actionLink below, but either can be set without the other.
	 */
	private String actionLinkName;
	private String actionLink;

	public String getNotificationType()
	{
		return notificationType;
	}

	public void setNotificationType(String notificationType)
	{
		this.notificationType = notificationType;
	}

	public String getNotificationUrl()
	{
		return notificationUrl;
	}

	public void setNotificationUrl(String notificationUrl)
	{
		this.notificationUrl = notificationUrl;
	}

	public String getNotificationTitle()
	{
		return notificationTitle;
	}

	public void setNotificationTitle(String notificationTitle)
	{
		this.notificationTitle = notificationTitle;
	}

	public String getNotificationText()
	{
		return notificationText;
	}

	public void setNotificationText(String notificationText)
	{
		this.notificationText = notificationText;
	}

	public String getNotificationImageUrl()
	{
		return notificationImageUrl;
	}

	public void setNotificationImageUrl(String notificationImageUrl)
	{
		this.notificationImageUrl = notificationImageUrl;
	}

	public String getActionLinkName()
	{
		return actionLinkName;
	}

	public void setActionLinkName(String actionLinkName)
	{
		this.actionLinkName = actionLinkName;
	}

	public String getActionLink()
	{
		return actionLink;
	}

	public void setActionLink(String actionLink)
	{
		this.actionLink = actionLink;
	}
}
