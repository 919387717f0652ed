package com.dradatro.android.webservice.link;

/**
 * Something that can be shared: it names the web page a share links to.
 */
public interface ShareLink
{
	String getUrl();
}
