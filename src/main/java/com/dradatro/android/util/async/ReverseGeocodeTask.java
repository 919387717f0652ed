/*
 * Looks up a locality name for fixed coordinates on a background thread and hands it to an
 * optional AddressListener when done, calling onNoAddress when the lookup gives null or an empty
 * string.
 */
package com.dradatro.android.util.async;

import android.content.Context;
import android.os.AsyncTask;

import com.dradatro.android.common.util.GeocodeUtil;

public final class ReverseGeocodeTask extends AsyncTask
{
	private final Context context;
	private final double latitude;
	private final double longitude;
	private AddressListener listener;

	@Override
	protected final Object doInBackground(final Object[] dummy)
	{
		// The params are ignored; the coordinates come from the constructor.
		return GeocodeUtil.getLocalityName(this.context, this.latitude, this.longitude);
	}

	@Override
	protected final void onPostExecute(final Object result)
	{
		String address = (String) result;
		if (this.listener != null)
		{
			if (address != null && !address.equals(""))
				this.listener.onAddress(address);
			else
				this.listener.onNoAddress();
		}
	}

	public ReverseGeocodeTask(final Context context, final double latitude, final double longitude)
	{
		this(context, latitude, longitude, null);
	}

	private ReverseGeocodeTask(final Context context, final double latitude, final double longitude, final AddressListener listener)
	{
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.listener = null;
	}

	/**
	 * Must be set before the task finishes, or the result is dropped.
	 */
	public final void setListener(final AddressListener listener)
	{
		this.listener = listener;
	}

	public static interface AddressListener
	{
		void onAddress(String address);

		void onNoAddress();
	}
}
