/*
 * Uploads locally stored sessions to the Google Fit Sessions API on this service's worker thread,
 * then marks the sessions it handled as synced in the session database. onHandleIntent loads the
 * sessions due since the configured sync start and builds a GoogleApiClient. All uploading happens
 * in onConnected, where each session becomes a SessionInsertRequest made of the session, the data
 * sets from createDataSets and three aggregate points, and is inserted asynchronously. A shared
 * counter goes up once per session, whether it was inserted, rejected, skipped or threw, and
 * reaching the list size triggers the disconnect and the database update. The static isSyncing
 * flag stops runs from overlapping and is cleared on completion, connection loss or failure.
 */
package com.dradatro.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.compuware.CompuwareLog;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.util.ActivityTypes;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.bolt.SessionSummary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FitnessApiSyncSessionService extends IntentService
{
	/**
	 * Built anew for each handled intent; the callbacks and onDestroy read this field, so it
	 * refers to the client most recently built by this instance.
	 */
	private GoogleApiClient googleApiClient = null;
	/**
	 * Static so that it guards across service instances in this process. It is cleared when every
	 * session has been counted, on connection suspension or failure, on an empty session list, and
	 * in onDestroy when this instance's client is neither connecting nor connected.
	 */
	private static boolean isSyncing = false;

	public FitnessApiSyncSessionService()
	{
		super("FitnessAPISyncSessionsService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Unless the Google Fit connection is enabled in user settings the intent is ignored, and
		// the flag is neither checked nor changed.
		if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isGoogleFitApiConnected.get())
		{
			// onHandleIntent returns as soon as connect() is called, so another intent can arrive
			// while the first run's callbacks are still pending; the flag makes that second intent
			// return here.
			if (isSyncing)
			{
				LogFacade.warn("FitnessAPISyncSessionsService", "onHandleIntent, already syncing");
				return;
			}

			isSyncing = true;

			long syncStart = ViewModel.getInstance().getSettingsViewModel().getUserSettings().googleFitSyncStart.get().longValue();

			// Sessions are selected by the current user id and the sync start from settings; this
			// list is the fixed total that the counter in onConnected is compared against.
			final List<SessionSummary> sessions = SessionDatabase.getInstance(getApplicationContext()).getSessionsForGoogleFitSync(ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().longValue(), syncStart);

			if (sessions == null || sessions.isEmpty())
			{
				LogFacade.info("FitnessAPISyncSessionsService", "No sessions for google fit upload");
				// No client is built on this path, so no callback would ever clear the flag; it
				// must be reset here.
				isSyncing = false;
				return;
			}

			googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(Fitness.SESSIONS_API)
					.useDefaultAccount()
					.addScope(Fitness.SCOPE_ACTIVITY_READ_WRITE)
					.addScope(Fitness.SCOPE_BODY_READ_WRITE)
					.addScope(Fitness.SCOPE_LOCATION_READ_WRITE)
					.addConnectionCallbacks(
							new GoogleApiClient.ConnectionCallbacks()
							{
								@Override
								public void onConnected(Bundle bundle)
								{
									LogFacade.info("FitnessAPISyncSessionsService", "Connected!!!");

									// A one-element array, so the anonymous result callbacks can
									// increment a count through a final reference.
									final int[] counter = {0};
									// Collects the sessions to mark as synced: those the API
									// accepted and those skipped for having no positive duration.
									final List<SessionSummary> syncedSessions = new ArrayList<SessionSummary>();

									for (final SessionSummary summary : sessions)
									{
										try
										{
											SessionInsertRequest request = null;
											// A session whose end is not after its start gets no
											// request, so it takes the else branch below.
											if (summary.getEndTime() > summary.getStartTime())
											{
												DradatroConfiguration projectConfiguration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();

												String dataSourceName = projectConfiguration.getAppname(getApplicationContext());

												// The name is the sport type text plus the locale
												// date-time of the start, and the identifier is the
												// server session id as a string; the description
												// joins the note and location name with "@".
												Session session = new Session.Builder()
														.setName(SportTypes.getTypeNameText(getApplicationContext(), summary.getSportType()) + " " + (SimpleDateFormat.getDateTimeInstance().format(new Date(summary.getStartTime()))))
														.setIdentifier("" + summary.getServerSessionId())
														.setDescription(summary.getAdditionalInfoNote() + "@" + summary.getLocationName())
														.setStartTime(summary.getStartTime(), TimeUnit.MILLISECONDS)
														.setEndTime(summary.getEndTime(), TimeUnit.MILLISECONDS)
														.setActivity(ActivityTypes.getActivityName(summary.getSportType()))
														.build();

												boolean hasSpeedAndPace = summary.hasTracesLoaded();

												// The local session id is used to look up the stored
												// GPS samples, while the server id only names the
												// session.
												List<DataSet> dataSets = createDataSets(summary.getSessionId(), dataSourceName, summary);

												SessionInsertRequest.Builder builder = new SessionInsertRequest.Builder();
												builder.setSession(session);

												for (DataSet dataSet : dataSets)
												{
													builder.addDataSet(dataSet);
												}

												DataSource distanceSource = new DataSource.Builder()
														.setAppPackageName(getApplicationContext())
														.setDataType(DataType.AGGREGATE_SPEED_SUMMARY)
														.setName(dataSourceName)
														.setType(DataSource.TYPE_DERIVED)
														.build();

												// Speed summary fields are average, max and min in
												// m/s. Dividing by 3.6 converts km/h, e.g. 36 km/h
												// becomes 10 m/s, and the minimum is sent as 0.
												builder.addAggregateDataPoint(
														DataPoint.create(distanceSource)
																.setTimeInterval(summary.getStartTime(), summary.getEndTime(), TimeUnit.MILLISECONDS)
																.setFloatValues(summary.getAvgSpeed() / 3.6f, summary.getMaxSpeed() / 3.6f, 0)
												);

												DataSource heartRateSource = new DataSource.Builder()
														.setAppPackageName(getApplicationContext())
														.setDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY)
														.setName(dataSourceName)
														.setType(DataSource.TYPE_DERIVED)
														.build();

												// Heart rate summary over the whole session as
												// average, max and a minimum of 0.
												builder.addAggregateDataPoint(
														DataPoint.create(heartRateSource)
																.setTimeInterval(summary.getStartTime(), summary.getEndTime(), TimeUnit.MILLISECONDS)
																.setFloatValues(summary.getAvgHeartRate(), summary.getMaxHeartRate(), 0)
												);

												DataSource caloriesSource = new DataSource.Builder()
														.setAppPackageName(getApplicationContext())
														.setDataType(DataType.TYPE_CALORIES_EXPENDED)
														.setName(dataSourceName)
														.setType(DataSource.TYPE_DERIVED)
														.build();

												// Calories are one value spanning the full session
												// interval.
												builder.addAggregateDataPoint(
														DataPoint.create(caloriesSource)
																.setTimeInterval(summary.getStartTime(), summary.getEndTime(), TimeUnit.MILLISECONDS)
																.setFloatValues(summary.getCalories())
												);

												request = builder.build();
											}

											if (request != null)
											{
												// The insert is asynchronous, so the loop finishes
												// before the results arrive; completion is therefore
												// detected inside the callback through the shared
												// counter.
												Fitness.SessionsApi.insertSession(googleApiClient, request).setResultCallback(new ResultCallback()
												{
													@Override
													public void onResult(Result result)
													{
														if (((Status) result).isSuccess())
														{
															LogFacade.debug("FitnessAPISyncSessionsService", "Session was inserted to google fit: " + summary.getServerSessionId());
															syncedSessions.add(summary);
														}
														else
														{
															LogFacade.debug("FitnessAPISyncSessionsService", "Session was not inserted to google fit: " + summary.getServerSessionId());
														}

														// Successful and failed inserts both count. Only
														// when the count reaches the list size is the client
														// disconnected and the successful sessions marked as synced.
														counter[0] = counter[0] + 1;

														LogFacade.debug("FitnessAPISyncSessionsService", "session count: " + counter[0] + ", summary size: " + sessions.size());

														if (counter[0] == sessions.size())
														{
															googleApiClient.disconnect();
															LogFacade.debug("FitnessAPISyncSessionsService", "ALL sessions have benn inserted");
															// Only sessions in syncedSessions are marked, so a
															// rejected insert is not marked here.
															SessionDatabase.getInstance(getApplicationContext()).markSessionsSyncedToGoogleFit(syncedSessions);
															isSyncing = false;
														}
													}
												});
											}
											else
											{
												// A skipped session is treated like a success: it is
												// added to the synced list and counted, and it can
												// also be the last one to complete the run.
												syncedSessions.add(summary);
												counter[0] = counter[0] + 1;

												if (counter[0] == sessions.size())
												{
													googleApiClient.disconnect();
													LogFacade.debug("FitnessAPISyncSessionsService", "ALL sessions have benn inserted");
													SessionDatabase.getInstance(getApplicationContext()).markSessionsSyncedToGoogleFit(syncedSessions);
													isSyncing = false;
												}
											}
										}
										catch (Exception e)
										{
											LogFacade.error("FitnessAPISyncSessionsService", "Could not sync session", e);

											CompuwareLog.reportError("Google.Fit.Sync.Error", e);

											// A session that threw while being built is still
											// counted, so the total can reach the list size, but
											// it is not added to the synced list.
											counter[0] = counter[0] + 1;

											if (counter[0] == sessions.size())
											{
												googleApiClient.disconnect();
												SessionDatabase.getInstance(getApplicationContext()).markSessionsSyncedToGoogleFit(syncedSessions);
												isSyncing = false;
											}
										}
									}
								}

								@Override
								public void onConnectionSuspended(int cause)
								{
									// The cause only selects the log text; the flag is cleared for
									// every cause, and this callback does not reconnect.
									if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST)
									{
										LogFacade.info("FitnessAPISyncSessionsService", "Connection lost.  Cause: Network Lost.");
									}
									else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED)
									{
										LogFacade.info("FitnessAPISyncSessionsService", "Connection lost.  Reason: Service Disconnected");
									}
									isSyncing = false;
								}
							})
					.addOnConnectionFailedListener(
							new GoogleApiClient.OnConnectionFailedListener()
							{
								@Override
								public void onConnectionFailed(ConnectionResult result)
								{
									int errorCode = result.getErrorCode();
									// The failure is only logged; no resolution is attempted, and
									// clearing the flag lets the next intent try again.
									isSyncing = false;

									LogFacade.info("FitnessAPISyncSessionsService", "Connection failed.  Reason: " + errorCode + result.toString());
								}
							})
					.build();

			googleApiClient.connect();
		}
	}

	@Override
	public void onDestroy()
	{
		// IntentService stops itself once its intents are handled, so this can run while insert
		// callbacks are still pending. In that case the callbacks clear the flag.
		if (googleApiClient != null && !(googleApiClient.isConnected() || googleApiClient.isConnecting()))
		{
			isSyncing = false;
		}
		super.onDestroy();
	}

	/**
	 * Builds up to three data sets for one session: location samples, distance deltas and activity
	 * segments. The last two come from the stored GPS samples, and either one is dropped when it
	 * ends up with no points.
	 */
	private List<DataSet> createDataSets(int sessionId, String dataSourceName, SessionSummary summary)
	{
		List<SessionGpsData> gpsData = SessionDatabase.getInstance(getApplicationContext()).getSessionGpsData((long) sessionId);

		List<DataSet> dataSets = new ArrayList<DataSet>();


		// Location samples are added only when both first coordinates are non-zero. A zero
		// latitude or longitude skips this set.
		if (summary.getFirstLatitude() != 0 && summary.getFirstLongitude() != 0)
		{
			DataSource locationSamplesSource = new DataSource.Builder()
					.setAppPackageName(getApplicationContext())
					.setDataType(DataType.TYPE_LOCATION_SAMPLE)
					.setName(dataSourceName)
					.setType(DataSource.TYPE_DERIVED)
					.build();

			// Holds two points at the first coordinates, one at the start time and one at the end
			// time; the accuracy and altitude fields are 0.
			DataSet locationSamplesDataSet = DataSet.create(locationSamplesSource);

			// Start point
			DataPoint dp = locationSamplesDataSet.createDataPoint();
			dp = dp.setTimestamp(summary.getStartTime(), TimeUnit.MILLISECONDS);
			dp = dp.setFloatValues(summary.getFirstLatitude(), summary.getFirstLongitude(), 0, 0);
			locationSamplesDataSet.add(dp);
			// End point
			dp = locationSamplesDataSet.createDataPoint();
			dp = dp.setTimestamp(summary.getEndTime(), TimeUnit.MILLISECONDS);
			dp = dp.setFloatValues(summary.getFirstLatitude(), summary.getFirstLongitude(), 0, 0);
			locationSamplesDataSet.add(dp);
			dataSets.add(locationSamplesDataSet);
		}

		DataSource distanceDeltaSource = new DataSource.Builder()
				.setAppPackageName(getApplicationContext())
				.setDataType(DataType.TYPE_DISTANCE_DELTA)
				.setName(dataSourceName)
				.setType(DataSource.TYPE_DERIVED)
				.build();


		DataSet distanceDeltaDataSet = DataSet.create(distanceDeltaSource);

		DataSource activitySegmentSource = new DataSource.Builder()
				.setAppPackageName(getApplicationContext())
				.setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
				.setName(dataSourceName)
				.setType(DataSource.TYPE_DERIVED)
				.build();
		DataSet activitySegmentDataSet = DataSet.create(activitySegmentSource);

		// With fewer than two GPS samples no intervals can be formed. The session gets one
		// distance point spanning the whole session, only when its distance is positive, and one
		// activity segment spanning the whole session.
		if (gpsData.size() < 2)
		{
			if (summary.getDistance() > 0)
			{
				// create single dist delta data point.
				distanceDeltaDataSet = DataSet.create(distanceDeltaSource); //set flush
				DataPoint dp = distanceDeltaDataSet.createDataPoint();
				dp = dp.setTimeInterval(summary.getStartTime(), summary.getEndTime(), TimeUnit.MILLISECONDS);
				dp = dp.setFloatValues(summary.getDistance());
				distanceDeltaDataSet.add(dp);
			}
			DataPoint dp = activitySegmentDataSet.createDataPoint();
			dp = dp.setTimeInterval(summary.getStartTime(), summary.getEndTime(), TimeUnit.MILLISECONDS);
			dp.getValue(Field.FIELD_ACTIVITY).setActivity(ActivityTypes.getActivityName(summary.getSportType()));
			activitySegmentDataSet.add(dp);
		}
		else
		{
			// Samples are walked in the order the database returns them; the distances are
			// cumulative, so each delta is the difference from the previous sample. For example,
			// 120 then 150 at timestamps 10000 and 15000 gives a 30 point over those 5 seconds.
			SessionGpsData prevGpsLoc = null;
			long fromActivityStart = 0;
			String detectedActivity = ActivityTypes.getActivityName(summary.getSportType());
			boolean wasPaused = false;
			for (SessionGpsData gpsDat : gpsData)
			{
				if (prevGpsLoc != null)
				{
					float distDelta = gpsDat.getDistance() - prevGpsLoc.getDistance();
					DataPoint dp = distanceDeltaDataSet.createDataPoint();
					dp = dp.setTimeInterval(prevGpsLoc.getSystemTimestamp(), gpsDat.getSystemTimestamp(), TimeUnit.MILLISECONDS);
					dp = dp.setFloatValues(distDelta);
					distanceDeltaDataSet.add(dp);
					LogFacade.debug("FitnessAPISyncSessionsService", "DataDist time diff\t" + (gpsDat.getSystemTimestamp() - prevGpsLoc.getSystemTimestamp()) + "\t distDelta\t" + distDelta);
				}
				else
				{
					// The first sample carries the distance covered before it, added from the
					// session start only when the sample lies after the start.
					if (gpsDat.getSystemTimestamp() - summary.getStartTime() > 0)
					{
						// Distance from the session start to the first point.
						float distDelta = gpsDat.getDistance();
						DataPoint dp = distanceDeltaDataSet.createDataPoint();
						dp = dp.setTimeInterval(summary.getStartTime(), gpsDat.getSystemTimestamp(), TimeUnit.MILLISECONDS);
						dp = dp.setFloatValues(distDelta);
						distanceDeltaDataSet.add(dp);
						LogFacade.debug("FitnessAPISyncSessionsService", "DataDist time diff\t" + (gpsDat.getSystemTimestamp() - summary.getStartTime()) + "\t distDelta\t" + distDelta);
					}
				}

				if (prevGpsLoc == null)
				{ //first entry detected
					fromActivityStart = summary.getStartTime();
				}
				else if (prevGpsLoc != null)
				{
					boolean isPause = false;
					// A pause is assumed when wall-clock time advanced more than run time. For
					// example, timestamps 60000 apart with run times 20000 apart give delta 40000.
					long timeDiff = gpsDat.getSystemTimestamp() - prevGpsLoc.getSystemTimestamp();
					long timeDiff2 = gpsDat.getRunTime() - prevGpsLoc.getRunTime();
					if (timeDiff2 < timeDiff)
					{
						//pausemode probably
						long delta = timeDiff - timeDiff2;
						LogFacade.debug("FitnessAPISyncSessionsService", "Pause");
						LogFacade.debug("FitnessAPISyncSessionsService", "delta: " + delta);
						isPause = true;
					}

					if (isPause)
					{
						LogFacade.debug("FitnessAPISyncSessionsService", "is pause");
						long delta = timeDiff - timeDiff2;
						//insert activity before
						if (!wasPaused)
						{
							LogFacade.debug("FitnessAPISyncSessionsService", "!was pause mode");
							DataPoint dp = activitySegmentDataSet.createDataPoint();
							dp = dp.setTimeInterval(fromActivityStart, gpsDat.getSystemTimestamp() - delta, TimeUnit.MILLISECONDS);
							dp.getValue(Field.FIELD_ACTIVITY).setActivity(ActivityTypes.getActivityName(summary.getSportType()));
							activitySegmentDataSet.add(dp);
						}
						// For timestamp 100000 and delta 40000 this gives a sport segment ending
						// at 60000, an unknown segment from 60000 to 100000, and a new running
						// start at 100000.
						detectedActivity = "unknown";
						wasPaused = true;
						//insert unknown
						fromActivityStart = gpsDat.getSystemTimestamp();
						DataPoint dpNuns = activitySegmentDataSet.createDataPoint();
						dpNuns = dpNuns.setTimeInterval(fromActivityStart - delta, gpsDat.getSystemTimestamp(), TimeUnit.MILLISECONDS);
						dpNuns.getValue(Field.FIELD_ACTIVITY).setActivity(detectedActivity);
						activitySegmentDataSet.add(dpNuns);
					}
					else
					{
						// A normal interval ends the paused state, so the next pause closes the
						// running segment again; the running segment keeps its start, and only its
						// label goes back to the sport type.
						wasPaused = false;
						LogFacade.debug("FitnessAPISyncSessionsService", "not paused change detectedActivity");
						detectedActivity = ActivityTypes.getActivityName(summary.getSportType());
					}
				}

				prevGpsLoc = gpsDat;
			}

			if (prevGpsLoc != null)
			{
				// Adds the distance after the last sample, found as the session total minus the
				// last cumulative distance.
				if ((summary.getEndTime() - prevGpsLoc.getSystemTimestamp()) > 0)
				{
					float distDelta = summary.getDistance() - prevGpsLoc.getDistance();
					DataPoint dp = distanceDeltaDataSet.createDataPoint();
					dp = dp.setTimeInterval(prevGpsLoc.getSystemTimestamp(), summary.getEndTime(), TimeUnit.MILLISECONDS);
					dp = dp.setFloatValues(distDelta);
					distanceDeltaDataSet.add(dp);
					LogFacade.debug("FitnessAPISyncSessionsService", "DataDist time diff\t" + (summary.getEndTime() - prevGpsLoc.getSystemTimestamp()) + "\t distDelta\t" + distDelta);
				}
			}

			// Closes the last segment up to the session end, labelled with the sport type or
			// "unknown" if the last interval was a pause.
			if (fromActivityStart < summary.getEndTime())
			{
				DataPoint dp = activitySegmentDataSet.createDataPoint();
				dp = dp.setTimeInterval(fromActivityStart, summary.getEndTime(), TimeUnit.MILLISECONDS);
				dp.getValue(Field.FIELD_ACTIVITY).setActivity(detectedActivity);
				activitySegmentDataSet.add(dp);
			}
		}

		// Empty sets are left out of the request.
		if (distanceDeltaDataSet.getDataPoints().size() > 0)
		{
			dataSets.add(distanceDeltaDataSet);
			LogFacade.debug("FitnessAPISyncSessionsService", "DistDelta DataSet DataPoint size: " + distanceDeltaDataSet.getDataPoints().size());
		}

		if (activitySegmentDataSet.getDataPoints().size() > 0)
		{
			dataSets.add(activitySegmentDataSet);
			LogFacade.debug("FitnessAPISyncSessionsService", "ActivitySegment DataSet DataPoint size: " + activitySegmentDataSet.getDataPoints().size());
		}

		return dataSets;
	}
}
