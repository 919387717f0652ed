/*
 * Static factories that each return a RequestHandler, which pairs how a request body is built with
 * how the server's reply string is parsed. Each factory's arguments are captured by an anonymous
 * handler and read only when createRequest runs, so view-model and settings values are taken at
 * that moment, not at factory time. Most parsers pass the reply to the inherited fromJson with a
 * response class. The session start handler reads a single id and the privacy and end handlers
 * ignore the reply. The location update and session end handlers share fillLocationUpdate, which
 * joins the session totals with the encoded GPS, heart rate and speed traces.
 */
package com.dradatro.android.util.async;

import at.dradatro.server.comm.resources.data.geolocation.GeolocationSearchRequest;
import at.dradatro.server.comm.resources.data.geolocation.GeolocationSearchResponse;
import at.dradatro.server.comm.resources.data.products.trainingplans.CategorizedTrainingPlanListRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.CategorizedTrainingPlanListResponse;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunResponse;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseTrainingPlanRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseTrainingPlanResponse;
import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingPlanDetailsRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingPlanDetailsResponse;
import at.dradatro.server.comm.resources.data.routes.RouteFlagResponse;
import at.dradatro.server.comm.resources.data.routes.RouteRateRequest;
import at.dradatro.server.comm.resources.data.routes.RouteRateResponse;
import at.dradatro.server.comm.resources.data.routes.RouteSearchRequest;
import at.dradatro.server.comm.resources.data.routes.RouteSearchResponse;
import at.dradatro.server.comm.resources.data.routes.RouteSyncRequest;
import at.dradatro.server.comm.resources.data.routes.RouteTraceResponse;
import at.dradatro.server.comm.resources.data.routes.SyncListResponse;
import at.dradatro.server.comm.resources.data.settings.PrivacySettings;
import at.dradatro.server.comm.resources.data.sportsession.LocationUpdateResponse;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionStartRequest;
import at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceData;
import at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceDataFloat;
import at.dradatro.server.comm.resources.data.sportsession.part.GpsTraceData;
import at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData;
import at.dradatro.server.comm.resources.data.sportsession.part.TraceData;
import at.dradatro.server.comm.resources.data.sportsession.v2.LocationUpdateRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailResponse;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionEndRequest;

import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SpeedData;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.StringUtil;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.RequestHandler;
import com.dradatro.android.webservice.Webservice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebserviceRequestBuilder extends PromoRequestBuilder {

	/**
	 * Requests a session's GPS, heart rate, speed, elevation and cadence traces in one call.
	 * createRequest ignores its params, so each call builds an identical request.
	 */
	public static RequestHandler<RunSessionDetailRequest, RunSessionDetailResponse> getRunSessionDetail()
	{
		return new RequestHandler<RunSessionDetailRequest, RunSessionDetailResponse>()
		{

			@Override
			public RunSessionDetailResponse parseResponse(String postParameters)
			{
				// fromJson, inherited from PromoRequestBuilder, maps the reply string onto the
				// given response class. The other JSON-parsing handlers below make the same call
				// with their own class.
				return WebserviceRequestBuilder.fromJson(postParameters, RunSessionDetailResponse.class);
			}

			@Override
			public RunSessionDetailRequest createRequest(Object... params)
			{
				final RunSessionDetailRequest runSessionDetailRequest = new RunSessionDetailRequest();
				runSessionDetailRequest.setIncludeGpsTrace(includeTrace(true, 1));
				runSessionDetailRequest.setIncludeHeartRateTrace(includeTrace(true, 1));
				runSessionDetailRequest.setIncludeSpeedTrace(includeTrace(true, 1));
				runSessionDetailRequest.setIncludeElevationTrace(includeTrace(true, 1));
				runSessionDetailRequest.setIncludeCadenceTrace(includeTrace(true, 1));
				return runSessionDetailRequest;
			}
		};

	}

	private static IncludeTraceData includeTrace(final boolean include, final int version)
	{
		IncludeTraceData incTrace = new IncludeTraceData();
		incTrace.setInclude(true);
		incTrace.setVersion(1);
		return incTrace;
	}

	/**
	 * The handler turns the captured start settings into a start request and parses the reply into
	 * the new session's numeric id.
	 */
	public static RequestHandler<RunSessionStartRequest, Integer> runSessionStart(final boolean allowCheering, final String fbAccessToken,
		final boolean isMannual, final Boolean shareOnlyWithFriends, final int sportTypeId, final long startTime, final String routeID)
	{

		return new RequestHandler<RunSessionStartRequest, Integer>()
		{

			@Override
			public Integer parseResponse(String postParameters)
			{
				return parseRunSessionId(postParameters);
			}

			// returns -1 if the response holds no valid session id
			private Integer parseRunSessionId(String postParameters)
			{
				int id = -1;
				try
				{
					JSONObject obj = new JSONObject(postParameters);
					// For a reply such as {"runSessionId":42} this yields 42. Malformed text or a
					// missing or non-numeric key throws JSONException, which is swallowed.
					id = obj.getInt("runSessionId");
				}
				catch (JSONException e)
				{
				}
				return id;
			}

			@Override
			public RunSessionStartRequest createRequest(Object... params)
			{
				// A fresh request object is built on each createRequest call, so the same handler
				// can be invoked again for a retry without reusing an earlier request.
				final RunSessionStartRequest runSessionStartRequest = new RunSessionStartRequest();
				runSessionStartRequest.setAllowCheering(allowCheering);
				runSessionStartRequest.setFbAccessToken(fbAccessToken);
				// Retry is false by default and is changed only by the optional first
				// createRequest argument below.
				runSessionStartRequest.setRequestRetry(false);
				runSessionStartRequest.setShareOnlyWithFriends(shareOnlyWithFriends);
				runSessionStartRequest.setSportTypeId(sportTypeId);
				runSessionStartRequest.setStartTime(startTime);
				runSessionStartRequest.setRouteId(routeID);

				// Only a non-null Boolean in params[0] is used. An empty or null array, or any
				// other type there, keeps the false default, while Boolean.TRUE marks the request
				// as a retry.
				if (params != null && params.length > 0 && params[0] != null && params[0] instanceof Boolean)
					runSessionStartRequest.setRequestRetry(((Boolean) params[0]).booleanValue());
				return runSessionStartRequest;
			}
		};
	}

	public static RequestHandler<LocationUpdateRequest, LocationUpdateResponse> locationUpdate(final int sessionId, final List<SessionGpsData> gpsData,
		final List<HeartRateDataNew> heartRateData, final List<SpeedData> speedData, final List<AltitudeData> altitudeData, final CurrentSessionViewModel vm)
	{

		// A negative id, such as the -1 the start handler returns for a reply without an id,
		// yields null instead of a handler. Callers must check for null before sending.
		if (sessionId >= 0)
		{
			return new RequestHandler<LocationUpdateRequest, LocationUpdateResponse>()
			{

				@Override
				public LocationUpdateResponse parseResponse(String postParameters)
				{
					return WebserviceRequestBuilder.fromJson(postParameters, LocationUpdateResponse.class);
				}

				@Override
				public LocationUpdateRequest createRequest(Object... params)
				{
					// The whole payload, trace encoding included, is built here, at createRequest
					// time. The factory captured the list references, not copies, so samples added
					// to those lists before this call are sent too.
					LocationUpdateRequest locationUpdateRequest = new LocationUpdateRequest();
					fillLocationUpdate(locationUpdateRequest, sessionId, gpsData, heartRateData, speedData, altitudeData, vm);
					return locationUpdateRequest;
				}
			};
		}
		else
		{
			return null;
		}

	}

	/**
	 * Sends the same payload as locationUpdate, through fillLocationUpdate, but as an end request.
	 * Any reply is ignored, and a negative sessionId again yields null.
	 */
	public static RequestHandler<RunSessionEndRequest, Void> runSessionEnd(final int sessionId, final List<SessionGpsData> gpsData,
		final List<HeartRateDataNew> heartRateData, final List<SpeedData> speedData, final List<AltitudeData> altitudeData, final CurrentSessionViewModel vm)
	{
		if (sessionId >= 0)
		{
			return new RequestHandler<RunSessionEndRequest, Void>()
			{

				@Override
				public Void parseResponse(String postParameters)
				{
					return null;
				}

				@Override
				public RunSessionEndRequest createRequest(Object... params)
				{
					RunSessionEndRequest runSessionEndRequest = new RunSessionEndRequest();
					fillLocationUpdate(runSessionEndRequest, sessionId, gpsData, heartRateData, speedData, altitudeData, vm);
					return runSessionEndRequest;
				}
			};
		}
		else
		{
			return null;
		}
	}

	/**
	 * Session totals come from the current-session view model singleton. sessionModel supplies only the
	 * heart rate and speed averages and maxima, so both must describe the same session.
	 */
	public static <T extends LocationUpdateRequest> void fillLocationUpdate(T locationUpdateRequest, final int sessionId, final List<SessionGpsData> gpsData,
		final List<HeartRateDataNew> heartRateData, final List<SpeedData> speedData, final List<AltitudeData> altitudeData, final CurrentSessionViewModel sessionModel)
	{
		// The totals below come from this singleton, not from the sessionModel argument.
		CurrentSessionViewModel vm = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		locationUpdateRequest.setCalories(vm.calories.get());
		// intValue drops any fractional part, so a distance held as 1234.9 would be sent as 1234.
		// The same holds for duration, elevation gain and elevation loss.
		locationUpdateRequest.setDistance(vm.distance.get().intValue());
		locationUpdateRequest.setDuration(vm.duration.get().intValue());
		locationUpdateRequest.setElevationGain(vm.elevationGain.get().intValue());
		locationUpdateRequest.setElevationLoss(vm.elevationLoss.get().intValue());
		locationUpdateRequest.setSessionId(sessionId);
		locationUpdateRequest.setPause(vm.getPauseTime());
		// With no GPS list, neither the time nor the GPS trace is set on the request.
		if (gpsData != null)
		{
			// The request time is the system timestamp of the last GPS sample. When there is no
			// last element, the session end time from the singleton is used instead.
			SessionGpsData lastElement = DradatroUtils.getLastElement(gpsData);
			if (lastElement != null)
			{
				locationUpdateRequest.setTime(lastElement.getSystemTimestamp());
			}
			else
			{
				locationUpdateRequest.setTime(vm.getEndTime());
			}
			GpsTraceData gpsTraceData = new GpsTraceData();
			// The count is the number of samples in the encoded trace. The trace is sent as a
			// string in format version 1.
			gpsTraceData.setCount(gpsData.size());
			gpsTraceData.setTrace(StringUtil.asString(DradatroUtils.encodeGpsTrace(gpsData)));
			gpsTraceData.setVersion(1);
			locationUpdateRequest.setGpsData(gpsTraceData);
		}

		// Heart rate average and maximum are always sent. Count, trace and version are filled only
		// when a sample list is given, so a null list still yields a heart rate object holding
		// just the two summary values.
		AvgMaxTraceData heartRate = new AvgMaxTraceData();
		heartRate.setAvg(sessionModel.avgHeartRate);
		heartRate.setMax(sessionModel.maxHeartRate);
		if (heartRateData != null)
		{
			heartRate.setCount(heartRateData.size());
			heartRate.setTrace(StringUtil.asString(DradatroUtils.encodeHeartRateTrace(heartRateData)));
			heartRate.setVersion(1);

		}
		locationUpdateRequest.setHeartRateData(heartRate);

		// The speed average and maximum are always set. The trace part follows the same null rule
		// as heart rate.
		AvgMaxTraceDataFloat speed = new AvgMaxTraceDataFloat();
		speed.setAvg(sessionModel.avgSpeed.get());
		speed.setMax(sessionModel.maxSpeed.get());
		if (speedData != null)
		{
			speed.setCount(speedData.size());
			// Unlike the other traces, speed encoding also depends on the workout type and sub
			// type and on whether a speed and cadence sensor is connected, all read from
			// sessionModel.
			speed.setTrace(StringUtil.asString(DradatroUtils.encodeSpeedTrace(
					speedData,
					sessionModel.workoutType.get(),
					sessionModel.workoutSubType.get(),
					sessionModel.isSpeedAndCadenceSensorConnected())));
			speed.setVersion(1);
		}
		locationUpdateRequest.setSpeedData(speed);

		if (altitudeData != null)
		{
			TraceData altitude = new TraceData();
			altitude.setCount(altitudeData.size());
			altitude.setTrace(StringUtil.asString(DradatroUtils.encodeAltitudeTrace(altitudeData)));
			altitude.setVersion(1);
		}

	}

	public static RequestHandler<PrivacySettings, Void> privacySettings(final boolean shareOnSocialNetworks)
	{
		// The reply is ignored. Only the request carries meaning.
		return new RequestHandler<PrivacySettings, Void>()
		{

			@Override
			public Void parseResponse(String postParameters)
			{
				return null;
			}

			@Override
			public PrivacySettings createRequest(Object... params)
			{
				PrivacySettings privacySettings = new PrivacySettings();
				// The single sharing flag is mapped to one of two community-stats privacy codes: 5
				// when sharing is on, 30 otherwise.
				privacySettings.setPrivacyCommunityStats(shareOnSocialNetworks ? 5 : 30);
				return privacySettings;

			}
		};
	}

	public static RequestHandler<RouteSyncRequest, SyncListResponse> routeSync()
	{
		return new RequestHandler<RouteSyncRequest, SyncListResponse>()
		{

			@Override
			public SyncListResponse parseResponse(String postParameters)
			{
				return WebserviceRequestBuilder.fromJson(postParameters, SyncListResponse.class);
			}

			@Override
			public RouteSyncRequest createRequest(Object... params)
			{
				RouteSyncRequest routeSyncRequest = new RouteSyncRequest();
				// The stored routes-list update time is read from the app settings when
				// createRequest runs, not when routeSync is called. The reply is parsed into a
				// SyncListResponse.
				routeSyncRequest.setRoutesUpdatedAt(DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().routesListUpdatedAt.get());
				return routeSyncRequest;
			}
		};
	}

	public static RequestHandler<Void, RouteTraceResponse> routeTrace()
	{
		// There is no request body: createRequest returns null and only the reply is parsed.
		return new RequestHandler<Void, RouteTraceResponse>()
		{

			@Override
			public RouteTraceResponse parseResponse(String postParameters)
			{
				return WebserviceRequestBuilder.fromJson(postParameters, RouteTraceResponse.class);
			}

			@Override
			public Void createRequest(Object... params)
			{
				return null;
			}
		};
	}

	public static RequestHandler<RouteRateRequest, RouteRateResponse> routeRate(final int rating)
	{
		return new RequestHandler<RouteRateRequest, RouteRateResponse>()
		{

			@Override
			public RouteRateResponse parseResponse(String postParameters)
			{
				return WebserviceRequestBuilder.fromJson(postParameters, RouteRateResponse.class);
			}

			@Override
			public RouteRateRequest createRequest(Object... params)
			{
				RouteRateRequest routeRateRequest = new RouteRateRequest();
				routeRateRequest.setRating(rating);
				// The user id is read from the user settings when the request is built and
				// narrowed to int by intValue.
				routeRateRequest.setUserId(ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().intValue());
				return routeRateRequest;

			}
		};
	}

	public static RequestHandler<RouteSearchRequest, RouteSearchResponse> routeSearch(final Integer sportTypeId, final GpsCoordinate nwCoordinate, final GpsCoordinate seCoordinate,
		final Integer distanceMax, final Integer distanceMin, final Integer elevationGainMax, final Integer elevationGainMin, final Integer page, final Integer perPage,
		final Boolean startPoint, final Boolean throughPoint, final Boolean endPoint, final String junction)
	{
		// The filter values are passed through as given, nulls included.
		return new RequestHandler<RouteSearchRequest, RouteSearchResponse>()
		{

			@Override
			public RouteSearchResponse parseResponse(String postParameters)
			{
				return WebserviceRequestBuilder.fromJson(postParameters, RouteSearchResponse.class);
			}

			@Override
			public RouteSearchRequest createRequest(Object... params)
			{
				RouteSearchRequest routeSearchRequest = new RouteSearchRequest();
				routeSearchRequest.setDistanceMax(distanceMax);
				routeSearchRequest.setDistanceMin(distanceMin);
				routeSearchRequest.setElevationGainMax(elevationGainMax);
				routeSearchRequest.setElevationGainMin(elevationGainMin);
				routeSearchRequest.setEndPoint(endPoint);
				routeSearchRequest.setJunction(junction);
				routeSearchRequest.setPage(page);
				routeSearchRequest.setPerPage(perPage);
				routeSearchRequest.setSportTypeId(sportTypeId);
				routeSearchRequest.setStartPoint(startPoint);
				routeSearchRequest.setThroughPoint(throughPoint);
				// Each corner of the bounding box is set only when its coordinate is non-null. A
				// search with only nwCoordinate therefore carries just the north-west latitude and
				// longitude.
				if (nwCoordinate != null)
				{
					routeSearchRequest.setNwLatitude(nwCoordinate.getLatitude());
					routeSearchRequest.setNwLongitude(nwCoordinate.getLongitude());
				}
				if (seCoordinate != null)
				{
					routeSearchRequest.setSeLatitude(seCoordinate.getLatitude());
					routeSearchRequest.setSeLongitude(seCoordinate.getLongitude());
				}

				return routeSearchRequest;

			}
		};
	}

	public static RequestHandler<Void, RouteFlagResponse> routeFlag()
	{
		// Like routeTrace, this sends no request body and only parses the reply.
		return new RequestHandler<Void, RouteFlagResponse>()
		{

			@Override
			public RouteFlagResponse parseResponse(String postParameters)
			{
				return WebserviceRequestBuilder.fromJson(postParameters, RouteFlagResponse.class);
			}

			@Override
			public Void createRequest(Object... params)
			{
				return null;
			}
		};
	}

	public static RequestHandler<GeolocationSearchRequest, GeolocationSearchResponse> geolocationSearch(final String query, final String language, final String countryIsoCode,
		final int maxResults)
	{
		return new RequestHandler<GeolocationSearchRequest, GeolocationSearchResponse>()
		{

			@Override
			public GeolocationSearchResponse parseResponse(String postParameters)
			{
				return WebserviceRequestBuilder.fromJson(postParameters, GeolocationSearchResponse.class);
			}

			@Override
			public GeolocationSearchRequest createRequest(Object... params)
			{
				GeolocationSearchRequest request = new GeolocationSearchRequest();
				request.setName(query);
				request.setLanguage(language);
				// The country is set only when given, and the result limit only when positive. A
				// maxResults of 0 or below leaves the limit unset, while query and language are
				// always copied, even when null.
				if (countryIsoCode != null)
					request.setCountry(countryIsoCode);
				if (maxResults > 0)
					request.setMaxResults(maxResults);
				return request;
			}

		};
	}

	public static RequestHandler<PurchaseStoryRunRequest, PurchaseStoryRunResponse> purchaseStoryRun(final String storyRunKey, final String purchaseToken, final String currency,
		final float price, final Date now)
	{

		return new RequestHandler<PurchaseStoryRunRequest, PurchaseStoryRunResponse>()
		{

			@Override
			public PurchaseStoryRunResponse parseResponse(String postParameters)
			{
				return (PurchaseStoryRunResponse) WebserviceRequestBuilder.fromJson(postParameters, PurchaseStoryRunResponse.class);
			}

			@Override
			public PurchaseStoryRunRequest createRequest(Object... params)
			{
				PurchaseStoryRunRequest request = new PurchaseStoryRunRequest();
				request.setStoryRunKey(storyRunKey);
				request.setPurchaseToken(purchaseToken);
				// The timestamp and the verification value are both computed by Webservice from
				// the same now, so both fields describe one instant. The verification is also
				// computed from the purchase token.
				request.setPurchaseTimestamp(Webservice.getPurchaseTimestamp(now));
				request.setPurchaseVerification(Webservice.getPurchaseVerification(now, purchaseToken));
				// Price and currency are sent together or not at all. A null currency, or a price
				// of 0 or below, omits both.
				if ((currency != null) && (price > 0))
				{
					request.setPrice(price);
					request.setCurrency(currency);
				}
				return request;
			}

		};
	}

	public static RequestHandler<TrainingPlanDetailsRequest, TrainingPlanDetailsResponse> trainingPlanDetails(final List<Integer> activityIds, final List<Integer> planIds)
	{
		// Both id lists go into the request as given and the reply is parsed into
		// TrainingPlanDetailsResponse.
		return new RequestHandler<TrainingPlanDetailsRequest, TrainingPlanDetailsResponse>()
		{

			@Override
			public TrainingPlanDetailsResponse parseResponse(String postParameters)
			{
				return WebserviceRequestBuilder.fromJson(postParameters, TrainingPlanDetailsResponse.class);
			}

			@Override
			public TrainingPlanDetailsRequest createRequest(Object... params)
			{
				TrainingPlanDetailsRequest request = new TrainingPlanDetailsRequest();
				request.setAvailableTrainingActivityIds(activityIds);
				request.setAvailableTrainingPlanIds(planIds);
				return request;
			}

		};
	}

	public static RequestHandler<CategorizedTrainingPlanListRequest, CategorizedTrainingPlanListResponse> categorizedTrainingPlanList(final List<Integer> sportTypes)
	{
		return new RequestHandler<CategorizedTrainingPlanListRequest, CategorizedTrainingPlanListResponse>()
		{

			@Override
			public CategorizedTrainingPlanListResponse parseResponse(String postParameters)
			{
				return WebserviceRequestBuilder.fromJson(postParameters, CategorizedTrainingPlanListResponse.class);
			}

			@Override
			public CategorizedTrainingPlanListRequest createRequest(Object... params)
			{
				CategorizedTrainingPlanListRequest request = new CategorizedTrainingPlanListRequest();
				// The sport type list is passed unchanged as the only filter.
				request.setSportTypeIds(sportTypes);
				return request;
			}

		};
	}

	public static RequestHandler<PurchaseTrainingPlanRequest, PurchaseTrainingPlanResponse> purchaseTrainingPlan(final String purchaseToken, final Date now, final Integer planId,
		final Date startDate)
	{

		return new RequestHandler<PurchaseTrainingPlanRequest, PurchaseTrainingPlanResponse>()
		{

			@Override
			public PurchaseTrainingPlanResponse parseResponse(String postParameters)
			{
				return (PurchaseTrainingPlanResponse) WebserviceRequestBuilder.fromJson(postParameters, PurchaseTrainingPlanResponse.class);
			}

			@Override
			public PurchaseTrainingPlanRequest createRequest(Object... params)
			{
				PurchaseTrainingPlanRequest request = new PurchaseTrainingPlanRequest();
				// A new SimpleDateFormat is built on every call, so no formatter instance is
				// shared between threads. It formats startDate as year-month-day in the default
				// time zone.
				request.setTrainingStartDate(new SimpleDateFormat("yyyy-MM-dd").format(startDate));
				request.setTrainingPlanId(planId);
				request.setPurchaseToken(purchaseToken);
				request.setPurchaseTimestamp(Webservice.getPurchaseTimestamp(now));
				// As in purchaseStoryRun, the timestamp and the verification both come from the
				// same now and the purchase token.
				request.setPurchaseVerification(Webservice.getPurchaseVerification(now, purchaseToken));
				return request;
			}

		};
	}
}
