/*
 * Converts between JSON text and objects of T with Gson. to() returns null for empty or unparsable
 * input.
 */
package com.dradatro.android.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import com.dradatro.android.common.util.log.LogFacade;

public final class GsonDataMapper<T> implements Converter<T> {

	/**
	 * Kept because the type argument is erased at runtime and Gson needs the class.
	 */
	private Class<T> genericType;
	
	public GsonDataMapper(Class<T> genericType) {
		this.genericType = genericType;
	}

	@Override
	public T to(String from) {
		// Null or empty input returns null without calling Gson.
		if (TextUtils.isEmpty(from)) {
			return null;
		}
		else {
			try	{
				Gson gson = new Gson();
				return gson.fromJson(from, this.genericType);
			}
			catch (Exception e) {
				// Parse errors log only at verbose level and return null.
				LogFacade.verbose("GsonDataMapper", "Could not deserialize json of type " + this.genericType);
				return null;
			}
		}
	}

	@Override
	public String from(T to) {
		Gson gson = new Gson();
		return gson.toJson(to);
	}
}
