/*
 * Each method delegates one-to-one to WebserviceRequestBuilder and returns the handler it builds,
 * with no checks of its own. The start handler's response type is Integer. The update and end
 * handlers both take an int session id, the same GPS, heart rate, speed and altitude lists, and
 * the current session view model. The end request's response type is Void, so it carries no result
 * back.
 */
package com.dradatro.android.util.async;

import at.dradatro.server.comm.resources.data.sportsession.LocationUpdateResponse;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionStartRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.LocationUpdateRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionEndRequest;

import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SpeedData;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.webservice.RequestHandler;

import java.util.List;

/**
 * The live session's request builder: start, location update and end of a live session.
 */
public final class WebserviceDataWrapper
{
	/**
	 * shareOnlyWithFriends is a boxed Boolean, so a null passes through distinct from false;
	 * routeId and fbAccessToken go on unchecked.
	 */
	public static RequestHandler<RunSessionStartRequest, Integer> getLiveSessionStartRequest(boolean allowCheering, String fbAccessToken, boolean isManual,
		Boolean shareOnlyWithFriends, int sportTypeId, long startTime, String routeId)
	{
		return WebserviceRequestBuilder.runSessionStart(allowCheering, fbAccessToken, isManual, shareOnlyWithFriends, sportTypeId, startTime, routeId);
	}

	public static RequestHandler<LocationUpdateRequest, LocationUpdateResponse> getLiveSessionUpdateRequest(int sessionId, List<SessionGpsData> gpsData,
		List<HeartRateDataNew> heartRateData, List<SpeedData> speedData, List<AltitudeData> altitudeData, CurrentSessionViewModel vm)
	{
		return WebserviceRequestBuilder.locationUpdate(sessionId, gpsData, heartRateData, speedData, altitudeData, vm);
	}

	/**
	 * Takes the same arguments as the update request; only the built request type and the Void
	 * response differ.
	 */
	public static RequestHandler<RunSessionEndRequest, Void> getLiveSessionEndRequest(int sessionId, List<SessionGpsData> gpsData,
		List<HeartRateDataNew> heartRateData, List<SpeedData> speedData, List<AltitudeData> altitudeData, CurrentSessionViewModel vm)
	{
		return WebserviceRequestBuilder.runSessionEnd(sessionId, gpsData, heartRateData, speedData, altitudeData, vm);
	}
}
