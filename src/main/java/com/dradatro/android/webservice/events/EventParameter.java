package com.dradatro.android.webservice.events;

import com.dradatro.android.webservice.WebServiceInterceptor;

/**
 * A named value reported with an event.
 */
public class EventParameter extends WebServiceInterceptor.EventParameter
{
	public EventParameter(String name, Object value)
	{
		super(name, value);
	}
}
