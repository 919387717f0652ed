package com.dradatro.android.webservice.params;

import com.dradatro.android.webservice.WebServiceInterceptor;

/**
 * A named value reported with an event.
 */
public class WebserviceParam extends WebServiceInterceptor.EventParameter
{
	public WebserviceParam(String name, Object value)
	{
		super(name, value);
	}
}
