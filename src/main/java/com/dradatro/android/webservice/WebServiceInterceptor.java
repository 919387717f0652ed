package com.dradatro.android.webservice;

import com.squareup.okhttp.OkHttpClient;

/**
 * Hooks a monitoring tool into the webservice: it may add interceptors to the HTTP client and is
 * told about actions, events and errors.
 */
public interface WebServiceInterceptor
{
	/**
	 * A named value reported with an event.
	 */
	class EventParameter
	{
		private final String name;
		private final Object value;

		public EventParameter(String name, Object value)
		{
			this.name = name;
			this.value = value;
		}

		public String getName()
		{
			return name;
		}

		public Object getValue()
		{
			return value;
		}

		@Override
		public String toString()
		{
			return name + "=" + value;
		}
	}

	void addApplicationInterceptor(OkHttpClient client);

	void addNetworkInterceptor(OkHttpClient client);

	void startup();

	void shutdown();

	void enterAction(String actionName);

	void leaveAction(String actionName);

	void reportError(String message, Throwable throwable);

	void reportEvent(String event, EventParameter... parameters);
}
