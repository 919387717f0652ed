package com.dradatro.android.webservice.sharing;

import com.dradatro.android.webservice.link.ShareLink;

/**
 * The kinds of content a share request links to, each with the web page it points at
 * ({base_url} is the configured web address).
 */
public enum ShareType implements ShareLink
{
	SPORT_SESSION("https://{base_url}/sport-sessions"),
	ROUTE("https://{base_url}/routes"),
	STATISTICS("https://{base_url}/statistics"),
	TRAINING_PLAN("https://{base_url}/training-plans");

	private final String url;

	ShareType(String url)
	{
		this.url = url;
	}

	@Override
	public String getUrl()
	{
		return url;
	}
}
