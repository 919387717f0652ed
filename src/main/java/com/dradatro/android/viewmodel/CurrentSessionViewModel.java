/*
 * Holds the live state of one workout session as bindable observables, covering time, distance,
 * speed, heart rate, cadence, elevation, weather, workout type and story-run playback, and derives
 * pace, averages, calories and heart-rate zone from them. Sensor and service code push readings
 * through the update methods, which store each value on the calling thread and then post a
 * notifyChanged to the UI thread only while the attached activity is alive and started, unless the
 * call forces notification. An activity must be attached through setActivity or updateActivity
 * before resetValues, refreshValues, the stop action or the activity-backed computed values run,
 * because they dereference it without a null check. resetValues clears plain fields at once and
 * the observables on the UI thread. The stop action zeroes the calorie high-water mark before
 * firing the sensor-flush and stop events.
 */
package com.dradatro.android.viewmodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.ble.internal.sensor.data.BikeDataNew;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.common.util.WindUtils;
import com.dradatro.android.common.util.WindUtils.WindDirection;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.CadenceZoneStatistics;
import com.dradatro.android.data.GradientData;
import com.dradatro.android.data.HeartRateZoneChangedData;
import com.dradatro.android.data.HeartRateZoneStatistics;
import com.dradatro.android.data.HeartRateZoneStatistics.HrZone;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.bolt.DashboardDataChangedEvent;
import com.dradatro.android.events.bolt.OnSessionResetEvent;
import com.dradatro.android.events.heartrate.HeartRateZoneChangedEvent;
import com.dradatro.android.events.sensor.ReceiveRemainingSensorValuesEvent;
import com.dradatro.android.events.system.StopSessionEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.util.AppConstants;
import com.dradatro.android.util.CalorieCalculator;
import com.dradatro.android.util.WorkoutIntervalExpander;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.util.binding.DependentCalculatedObservable;
import com.dradatro.android.util.binding.ValueObservable;

import de.greenrobot.event.EventBus;

import gueei.binding.DependentObservable;
import gueei.binding.Observable;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.IntegerObservable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CurrentSessionViewModel {

	/**
	 * Runs on the UI thread through performStopButtonAction and carries the discard flag through
	 * to the StopSessionEvent it fires.
	 */
	private final class BoltStopRunnable implements Runnable {

		private final boolean discard;

		public BoltStopRunnable(boolean discard) {
			this.discard = discard;
		}

		/**
		 * Zeroes the calorie bookkeeping first, so the calories.get() below starts from a
		 * high-water mark of 0 rather than from the finished session's value.
		 */
		public final void run() {
			caloriesOld = 0;
			caloriesDistance = 0.0f;
			duration.notifyChanged();
			// The result is discarded; the call is made only for its effect on the calories
			// observable after the reset above.
			calories.get();

			// The request for remaining sensor values is fired before the stop event, so listeners
			// can deliver their last readings while the session is still open.
			EventManager.getInstance().fire(new ReceiveRemainingSensorValuesEvent());
			EventManager.getInstance().fire(new StopSessionEvent(discard));
		}
	}

	/**
	 * Used by the private setOnUiThread overload: update is called on the caller's thread with
	 * false, and refreshUI is posted to the UI thread only when the activity is alive and started
	 * or notification is forced.
	 */
	public interface UpdateUiDelegate {
		/**
		 * update your data on UI Thread
		 */
		void update(boolean activityRunning);

		/**
		 * Notify changed
		 */
		void refreshUI();
	}

	public enum GpsStatus {
		Green,
		Orange,
		Red
	}

	/**
	 * Source for user weight and gender, wheel circumference, sport type, and heart-rate and
	 * cadence zone settings; it is read lazily at several points, not only at construction.
	 */
	private final DradatroSettingsViewModel settings;

	/**
	 * Starts Red; in this class only setScreenShot changes it.
	 */
	public GpsStatus gpsStatus = GpsStatus.Red;

	public final ValueObservable<Boolean> sessionPaused;
	public final Observable<Integer> internalSessionId;
	public final ValueObservable<Long> duration;
	public final ValueObservable<Float> distance;
	/**
	 * Both are registered with duration as their only dependency and read distance directly inside
	 * calculateValue.
	 */
	public final DependentCalculatedObservable<Float> avgPace, avgSpeed;
	public final ValueObservable<Float> maxSpeed;
	public final ValueObservable<Integer> heartRate;
	public final ValueObservable<HrZone> heartRateZone;
	/**
	 * Built lazily by getHrZonesStatistics from the current zone settings and set to null by
	 * resetValues, so each new session picks up changed settings.
	 */
	private HeartRateZoneStatistics hrZonesStatistics;
	public final ValueObservable<Integer> cadence, avgCadence, maxCadence, wheelCircumference, crankRevolutions;
	private CadenceZoneStatistics cadenceStatistics;
	public final ValueObservable<String> indoorNote;
	public final Observable<Workout> workout;
	public final Observable<Integer> intervalWorkoutIndex;
	public final Observable<Float> intervalWorkoutPercentage;

	public Integer avgHeartRate;
	public final DependentCalculatedObservable<Integer> calories;
	/**
	 * Written with the distance value when calories is calculated with a null argument, and zeroed
	 * by resetValues and the stop action.
	 */
	private float caloriesDistance;
	/**
	 * Highest calorie value computed so far in the session; calories never reports less than this
	 * until resetValues or the stop action sets it back to 0.
	 */
	public int caloriesOld = 0;
	public final ValueObservable<Float> elevation, elevationGain, elevationLoss;
	/**
	 * Plain doubles with no observers; resetValues zeroes them on the UI thread.
	 */
	public double gpsElevationGain, gpsElevationLoss;
	public final ValueObservable<Float> speed;
	public final DependentCalculatedObservable<Float> pace;
	public final DependentObservable<String> currentUserName;
	public final ValueObservable<Boolean> isLiveSession, sessionRunning;
	public final Observable<Integer> sportType;
	public final Observable<Integer> workoutTypeId;
	public final Observable<WorkoutType.Type> workoutType;
	public final Observable<WorkoutType.SubType> workoutSubType;
	public final Observable<Double> workoutSubTypeData1;
	public final Observable<Integer> workoutSubTypeData2;
	public final Observable<Integer> workoutSubTypeData3;
	public final ValueObservable<String> workoutName;
	public final DependentObservable<Integer> sportTypeIcon;
	public final DependentObservable<Integer> workoutTypeIcon;

	public Integer maxHeartRate;
	public final ValueObservable<Integer> relativeHumidity;
	public final ValueObservable<Float> windSpeed;
	public final ValueObservable<WindDirection> windDirection;
	public final ValueObservable<Integer> windDirectionDegree;
	public final ValueObservable<Float> temperature, sensorQuality;

	public final ValueObservable<Calendar> sunRise, sunSet;
	public final ValueObservable<Integer> condition;
	public DependentObservable<String> startButtonText;

	public final ValueObservable<Calendar> currentTime;

	public final BooleanObservable customizeParameters;
	public final ValueObservable<Boolean> isStartButtonEnabled;
	public final ValueObservable<Integer> currentGradient;
	public final ValueObservable<Float> currentRateOfClimb;

	public final ValueObservable<Long> storyRunPlaybackProgress;
	public final ValueObservable<Integer> storyRunProgress;
	public final ValueObservable<Long> storyRunDuration, storyRunTotalTime;
	public final ValueObservable<Boolean> storyRunAlreadyFinished;
	public final ValueObservable<String> storyRunKey;
	public final ValueObservable<String> storyRunLanguage;
	public final ValueObservable<String> storyRunAudioFile;
	public final ValueObservable<String> storyRunName;
	public final ValueObservable<Boolean> storyRunSeekForwardAvailable, storyRunSeekBackAvailable;
	public final BooleanObservable storyRunSeekEnabled;

	/**
	 * Start at the opposite extremes of short (max at Short.MIN_VALUE, min at Short.MAX_VALUE),
	 * and resetValues restores the same extremes.
	 */
	public final ValueObservable<Short> maxElevation, minElevation;

	public final ValueObservable<Boolean> shuffleEnabled;
	public final Observable<Integer> ghostRunSessionId;

	/**
	 * Field initializers run before the constructor body, so this observable already exists when
	 * startButtonText registers it as a dependency.
	 */
	public Observable<RouteViewModel> routeViewModel = new Observable<RouteViewModel>(RouteViewModel.class, null);
	public final ArrayList<LatLng> gpsTraceLatLng;
	public Location lastLocation;
	public LocationData lastValidLocation;
	public BikeDataNew lastValidBikeData;
	public HeartRateDataNew lastValidHeartRate;
	public Location lastLocationForGeoTag;
	/**
	 * Set by updateWeather; while true, condition.get() ignores its stored value.
	 */
	private boolean isNight = false;
	public final Observable<Integer> storyRunId = new Observable<Integer>(Integer.class, 0);
	public String locationName = null;
	/**
	 * startTime, pauseTime and endTime use -1 as "not set", and resetValues restores -1.
	 */
	private long startTime = -1L;
	private int pauseTime = -1;
	private long endTime = -1L;
	private int numOfGeoTaggedPhotos = 0;
	private boolean powersongUsed;
	private int serverSessionId = -1;
	private boolean isSessionInvalid;
	private boolean isHeartRateSensorConnected = false;
	private int heartRateBatteryStatus;
	public boolean heartRateBatteryDialogShown;

	private boolean isSpeedAndCadenceSensorConnected = false;

	private String indoorSessionProvider;
	/**
	 * Set from setSessionPaused as the inverse of its manual flag; resetValues clears it.
	 */
	public boolean isInAutoPause = false;

	private BaseActivity activity;
	private SplitTableViewModel splitTableViewModel;
	private TimeTickReceiver timeTickReceiver;

	/**
	 * Builds every observable with its default, or sentinel, value. Several computed observables
	 * capture settings, activity and sibling fields by reference, and those fields are read when a
	 * value is calculated, not when it is built.
	 */
	public CurrentSessionViewModel(final DradatroSettingsViewModel settings) {
		this.settings = settings;
		// locked, scSensorTracked and the two heart-rate tracking flags are declared further down,
		// but Java runs their initializers before this body, so these assignments only restate
		// their defaults.
		locked = false;
		heartRateBatteryStatus = -1;
		heartRateBatteryDialogShown = false;
		sessionPaused = new ValueObservable<Boolean>(Boolean.class, false);
		internalSessionId = new gueei.binding.Observable<Integer>(Integer.class, -1);
		duration = new ValueObservable<Long>(Long.class, 0L);
		distance = new ValueObservable<Float>(Float.class, 0f);
		// Average pace is duration divided by distance in thousands: a duration of 1734000 and a
		// distance of 5610 give 1734000 / 5.61 ≈ 309091. A zero distance yields 0 instead of
		// dividing by zero.
		avgPace = new DependentCalculatedObservable<Float>(Float.class, duration) {
			@Override
			public Float calculateValue(Object... args) throws Exception {

				long intDuration = (Long) args[0];
				return distance.get() == 0 ? 0f : intDuration / (distance.get() / 1000f);
			}
		};
		avgSpeed = new DependentCalculatedObservable<Float>(Float.class, duration) {
			@Override
			public Float calculateValue(Object... args) throws Exception {
				long intDuration = (Long) args[0];
				// distance is truncated to a long before the call, so 5610.7 is passed as 5610.
				return LocationDistanceUtil.calculateAverageSpeed(distance.get().longValue(), intDuration);
			}

		};
		maxSpeed = new ValueObservable<Float>(Float.class, 0f);

		heartRate = new ValueObservable<Integer>(Integer.class, 0);
		// Overrides get() so that each read classifies the current heartRate into a zone and
		// updates the throttling counters. Reading the zone therefore has side effects, and the
		// event timing depends on how often get() is called, whether by updateHeartRate or by
		// bound views.
		heartRateZone = new ValueObservable<HrZone>(HrZone.class, HrZone.Invalid) {
			private HrZone currentZone = HrZone.Invalid, lastZone = HrZone.Invalid, lastZoneEventFired = HrZone.Invalid;
			private long currentZoneValuesCount = 0L, currentZoneStartTimestamp = 0L;

			@Override
			public HrZone get() {
				// Reads heartRate live, so heartRate must be updated before this getter runs,
				// which is the order updateHeartRate keeps.
				final int value = heartRate.get();

				currentZone = getHrZonesStatistics().getHeartRateZone(value);

				// An Invalid zone returns early without touching lastZone or the counters, so
				// invalid readings between two readings of the same zone neither reset its count
				// nor its start time.
				if (currentZone == HrZone.Invalid) {
					return currentZone;
				} else {

					// A new zone restarts the count at 0 and stamps its start time; only repeated
					// readings of the same zone advance the counter.
					if (currentZone != lastZone) {
						currentZoneValuesCount = 0;
						currentZoneStartTimestamp = System.currentTimeMillis();
					} else {
						++currentZoneValuesCount;
						final long now = System.currentTimeMillis();
						// we throttle the notification events for HR zone
						// changed events here - only if zone was recolved
						// at least 10 times AND at least 15 seconds have
						// passed
						if (currentZoneValuesCount >= 10L && now - currentZoneStartTimestamp > 15000L && lastZoneEventFired != currentZone) {
							Logger.LogFacade.verbose("HeartBeat", "HR Zone changed!: " + currentZone + ", lastZone : " + lastZoneEventFired + ", count: "
									+ currentZoneValuesCount);
							final HrZone previousZone = lastZoneEventFired;
							// lastZoneEventFired is updated before the filter below, so a TooLow
							// or TooHigh zone, or a zone reached while no session is running,
							// counts as handled and is not retried until the zone changes.
							lastZoneEventFired = currentZone;

							// The event is fired only for in-range zones while a session is
							// running, and it carries the previous reported zone plus the current
							// distance and duration truncated to int.
							if (lastZoneEventFired != HrZone.Invalid && currentZone != HrZone.TooLow && currentZone != HrZone.TooHigh
									&& currentZone != HrZone.Invalid && isSessionRunning()) {
								EventManager.getInstance().fire(new HeartRateZoneChangedEvent(new HeartRateZoneChangedData(currentZone, previousZone, now, distance
										.get().intValue(), duration.get().intValue())));
							}
						} else {
							Logger.LogFacade.verbose("HeartBeat", "HR Zone not yet fired, " + "currentZoneValuesCount : " + currentZoneValuesCount
									+ ", time: " + (now - currentZoneStartTimestamp));
						}
					}

					lastZone = currentZone;
					return currentZone;
				}
			}
		};

		cadence = new ValueObservable<Integer>(Integer.class, 0);
		avgCadence = new ValueObservable<Integer>(Integer.class, 0);
		maxCadence = new ValueObservable<Integer>(Integer.class, 0);
		// The wheel circumference setting is stored as a string and parsed here; a value that is
		// not an integer string throws NumberFormatException from the constructor.
		wheelCircumference = new ValueObservable<Integer>(Integer.class, Integer.parseInt(settings.getGeneralSettings().wheelCircumference.get()));
		crankRevolutions = new ValueObservable<Integer>(Integer.class, 0);
		scSensorTracked = false;
		gpsTraceLatLng = new ArrayList<LatLng>();

		workout = new Observable<Workout>(Workout.class, null);
		intervalWorkoutIndex = new Observable<Integer>(Integer.class, 0);
		intervalWorkoutPercentage = new Observable<Float>(Float.class, Float.valueOf(0f));

		avgHeartRate = 0;
		// Recalculated from distance. The formula uses avgSpeed, duration, weight, sport type and
		// gender, and the result is clamped so that it never drops below the session's previous
		// highest value.
		calories = new DependentCalculatedObservable<Integer>(Integer.class, distance) {
			@Override
			public Integer calculateValue(Object... args) throws Exception {
				Integer _calories = 0;
				try {
					// only calculate calories with formula if the indoor session provider is not lifeFitness
					if (!"lifeFitness".equals(indoorSessionProvider)) {
						final float weight = settings.getUserSettings().weight.get();
						// gender is true only for "m" in any case; any other value counts as
						// false, and a null gender string throws and lands in the catch below.
						final boolean gender = settings.getUserSettings().gender.get().equalsIgnoreCase("m");

						if (args[0] != null) {
							int result = LocationDistanceUtil
									.calculateCalories(avgSpeed.get(), duration.get(), weight, sportType.get(), gender);
							// Keeps calories monotonic: if the formula gives 120 and later 118,
							// both reads return 120 because caloriesOld stays at 120.
							if (result > caloriesOld) {
								caloriesOld = result;
								_calories = caloriesOld;
							} else {
								_calories = caloriesOld;
							}
						} else {
							// With a null dependency argument the distance is recorded and
							// _calories stays at its initial 0.
							caloriesDistance = distance.get();
						}
					} else {
						// Reads back the observable's own current value, mapping null to 0.
						setDirty(false);
						Integer caloriesValue = this.get();
						_calories = caloriesValue == null ? 0 : caloriesValue;
					}
				} catch (Exception e) {
					Logger.LogFacade.info("dradatro", "currentSessionViewModel::constructor, calories::caluclatevalue", e);
					_calories = null;
				}
				return _calories;
			}
		};

		// -32768 marks "no elevation yet" at construction, while resetValues sets elevation to 0.
		elevation = new ValueObservable<Float>(Float.class, -32768f);
		elevationGain = new ValueObservable<Float>(Float.class, 0f);
		elevationLoss = new ValueObservable<Float>(Float.class, 0f);
		speed = new ValueObservable<Float>(Float.class, 0f);
		// Pace is 3600000 divided by speed, so a speed of 12 gives 300000.
		pace = new DependentCalculatedObservable<Float>(Float.class, speed) {
			@Override
			public Float calculateValue(Object... args) throws Exception {
				// The speed is truncated to int only for the zero test, so any speed below 1, such
				// as 0.5, gives a pace of 0 instead of a very large number.
				int pace = (int) ((float)args[0]);
				// caclulate pace only if speed has been set to a value other than 0
				return pace == 0 ? 0F : 3600000f/(float)args[0];
			}
		};
		// Recomputed from the first and last name settings; both must be non-empty strings to form
		// "first last".
		currentUserName = new DependentObservable<String>(String.class, settings.getUserSettings().firstName, settings.getUserSettings().lastName) {
			@Override
			public String calculateValue(Object... args) throws Exception {
				String result;
				if (args.length == 2 && args[0] instanceof String && args[1] instanceof String && args[0] != null && !args[0].equals("") && args[1] != null
						&& !args[1].equals("")) {
					result = args[0] + " " + args[1];
				} else {
					// Falls back to a localized "not logged in" text, which needs an attached
					// activity at evaluation time.
					result = activity.getString(R.string.user_not_logged_in);
				}
				return result;
			}
		};
		isLiveSession = new ValueObservable<Boolean>(Boolean.class, false);
		sessionRunning = new ValueObservable<Boolean>(Boolean.class, false);
		// Takes the sport type from settings once; later setting changes are not followed by this
		// observable.
		sportType = new Observable<Integer>(Integer.class, settings.getGeneralSettings().sportType.get());
		workoutTypeId = new IntegerObservable(0);

		// Every set of a workout type clears the subtype and its three data values, and it clears
		// the workout unless the new type is Interval or TrainingPlan. A subtype must therefore be
		// set after the type, not before.
		workoutType = new Observable<WorkoutType.Type>(WorkoutType.Type.class, WorkoutType.Type.BasicWorkout) {
			@Override
			protected void doSetValue(final WorkoutType.Type newValue, final java.util.Collection originators) {
				// The subtype observables are assigned further down in the constructor, so this
				// override relies on no set happening before construction completes.
				super.doSetValue(newValue, originators);
				workoutSubType.set(null);
				workoutSubTypeData1.set(-1.0);
				workoutSubTypeData2.set(-1);
				workoutSubTypeData3.set(-1);
				if (WorkoutType.Type.Interval != newValue && WorkoutType.Type.TrainingPlan != newValue) {
					workout.set(null);
				}
			}
		};

		workoutSubType = new Observable<WorkoutType.SubType>(WorkoutType.SubType.class, null);
		workoutSubTypeData1 = new Observable<Double>(Double.class);
		workoutSubTypeData2 = new Observable<Integer>(Integer.class);
		workoutSubTypeData3 = new Observable<Integer>(Integer.class);
		workoutName = new ValueObservable<String>(String.class, null);
		// Maps the sport type to an icon resource; this needs an attached activity, which is
		// passed to WorkoutResourceMapper.
		sportTypeIcon = new DependentObservable<Integer>(Integer.class, sportType) {

			@Override
			public Integer calculateValue(Object... args) throws Exception {
				return WorkoutResourceMapper.getSportIcon(((Integer) args[0]).intValue(), activity);
			}
		};

		workoutTypeIcon = new DependentObservable<Integer>(Integer.class, workoutType, workoutSubType) {

			@Override
			public Integer calculateValue(Object... args) throws Exception {
				// An icon specific to the workout is used only when both a type and a subtype are
				// present; for example BasicWorkout with a null subtype falls through to the
				// generic session icon.
				if (args != null && args[0] != null && args[0] instanceof WorkoutType.Type && args[1] != null && args[1] instanceof WorkoutType.SubType) {
					return Integer.valueOf(WorkoutResourceMapper.getWorkoutIcon(((WorkoutType.Type) args[0]), (WorkoutType.SubType) args[1]));
				}

				return Integer.valueOf(R.drawable.ic_session);
			}
		};

		maxHeartRate = 0;
		// Weather fields start at sentinels (-1 for humidity, wind speed and direction degree,
		// -300 for temperature, notSet for direction), and resetValues restores the same values
		// for all of them except temperature.
		relativeHumidity = new ValueObservable<Integer>(Integer.class, -1);
		windSpeed = new ValueObservable<Float>(Float.class, -1f);
		windDirection = new ValueObservable<WindDirection>(WindUtils.WindDirection.class, AppConstants.NotSetDefaults.notSet);
		windDirectionDegree = new ValueObservable<Integer>(Integer.class, -1);

		temperature = new ValueObservable<Float>(Float.class, -300f);
		sensorQuality = new ValueObservable<Float>(Float.class, -1f);
		sunRise = new ValueObservable<Calendar>(Calendar.class);
		sunSet = new ValueObservable<Calendar>(Calendar.class);

		// While isNight is set, get() returns the fixed code 5 whatever updateWeather stored; the
		// stored value is used again once isNight is cleared.
		condition = new ValueObservable<Integer>(Integer.class, 0) {
			@Override
			public Integer get() {
				if (isNight) {
					return 5;
				}
				return super.get();
			}
		};

		// Shows the start-route text when a route view model is set and the start-workout text
		// otherwise; it needs an attached activity.
		startButtonText = new DependentObservable<String>(String.class, routeViewModel) {
			@Override
			public String calculateValue(Object... args) throws Exception {
				return args[0] != null ? activity.getString(R.string.start_route) : activity.getString(R.string.start_workout);
			}
		};

		// Kept current by TimeTickReceiver once a minute after setActivity has registered the
		// receiver.
		currentTime = new ValueObservable<Calendar>(Calendar.class, Calendar.getInstance());

		customizeParameters = new gueei.binding.observables.BooleanObservable(false);
		isStartButtonEnabled = new ValueObservable<Boolean>(Boolean.class, true);

		hrGeneralSensorTracked = false;
		hrDeviceSensorTracked = false;

		currentGradient = new ValueObservable<Integer>(Integer.class, 0);
		currentRateOfClimb = new ValueObservable<Float>(Float.class, null);

		storyRunPlaybackProgress = new ValueObservable<Long>(Long.class, 0L);
		storyRunProgress = new ValueObservable<Integer>(Integer.class, 0);
		storyRunDuration = new ValueObservable<Long>(Long.class, 0L);
		storyRunTotalTime = new ValueObservable<Long>(Long.class, 0L);
		storyRunAlreadyFinished = new ValueObservable<Boolean>(Boolean.class, false);
		storyRunKey = new ValueObservable<String>(String.class, null);
		storyRunLanguage = new ValueObservable<String>(String.class, null);
		storyRunAudioFile = new ValueObservable<String>(String.class, null);
		storyRunName = new ValueObservable<String>(String.class, null);
		storyRunSeekForwardAvailable = new ValueObservable<Boolean>(Boolean.class, false);
		storyRunSeekBackAvailable = new ValueObservable<Boolean>(Boolean.class, false);
		storyRunSeekEnabled = new BooleanObservable(false);

		maxElevation = new ValueObservable<Short>(Short.class, Short.MIN_VALUE);
		minElevation = new ValueObservable<Short>(Short.class, Short.MAX_VALUE);

		shuffleEnabled = new ValueObservable<Boolean>(Boolean.class, false);
		// Starts as null, meaning no ghost-run session.
		ghostRunSessionId = new ValueObservable<Integer>(Integer.class, null);

		indoorNote = new ValueObservable<String>(String.class, "");
	}

	public int getHeartRateBatteryStatus() {
		return this.heartRateBatteryStatus;
	}

	public void setHeartRateBatteryStatus(int heartRateBatteryStatus) {
		this.heartRateBatteryStatus = heartRateBatteryStatus;
	}

	/**
	 * Copies only the workout type fields that are non-null into a fresh WorkoutType; data1 is
	 * narrowed from double to float on the way.
	 */
	public String getWorkoutName (final Context ctx) {
		WorkoutType workoutTypeObj = new WorkoutType();

		if (workoutType.get() != null)
			workoutTypeObj.setWorkoutType(workoutType.get());

		if (workoutSubType.get() != null)
			workoutTypeObj.setSubType(workoutSubType.get());

		if (workoutSubTypeData1.get() != null)
			workoutTypeObj.setSubTypeData1(workoutSubTypeData1.get().floatValue());

		if (workoutSubTypeData2.get() != null)
			workoutTypeObj.setSubTypeData2(workoutSubTypeData2.get().intValue());

		return workoutTypeObj.getWorkoutString(ctx);
	}

	public void setActivity(BaseActivity activity) {
		// The old receiver is unregistered while this.activity still points to the activity it was
		// registered with; swapping the order would try to unregister it from the new activity.
		unregisterTimeTickReceiver();

		this.activity = activity;
		getSplitTableViewModel().setActivity(activity);

		timeTickReceiver = new TimeTickReceiver();
		// Registers a new time-tick receiver on each call, which is why the previous one is
		// removed first.
		activity.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	/**
	 * Swaps the activity reference without touching the time-tick receiver, which stays registered
	 * with the previous activity.
	 */
	public void updateActivity(NavigatorActivity activity) {
		this.activity = activity;
		getSplitTableViewModel().setActivity(activity);
	}

	/**
	 * Playback progress is the time left, and the percentage is the elapsed share: a duration of
	 * 600000 and an offset of 150000 give 450000 and (600000 − 450000) / 600000 × 100 = 25. A zero
	 * duration makes the float division NaN, which the int cast turns into 0.
	 */
	public void updateStoryRunModelValues(long duration, long timeOffset, boolean activityRunning) {
		final long playBackProgress = duration - timeOffset;
		storyRunPlaybackProgress.setAndNotifyIfFocused(playBackProgress, activityRunning);
		storyRunProgress.setAndNotifyIfFocused((int) (((float) (duration - playBackProgress)) / duration * 100), activityRunning);
	}

	/**
	 * Plain fields are cleared at once on the calling thread, and the observables are reset in a
	 * runnable posted to the UI thread, so readers may briefly see the old observable values
	 * alongside the cleared fields.
	 */
	public void resetValues() {
		serverSessionId = -1;
		isSessionInvalid = false;
		hrGeneralSensorTracked = false;
		hrDeviceSensorTracked = false;
		hrZonesStatistics = null;
		caloriesDistance = 0.0f;
		gpsTraceLatLng.clear();
		numOfGeoTaggedPhotos = 0;
		gradientData = null;
		scSensorTracked = false;
		isInAutoPause = false;
		heartRateBatteryStatus = -1;
		heartRateBatteryDialogShown = false;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				Logger.LogFacade.info("dradatro", "CurrentSessionViewModel: reset values");

				storyRunSeekEnabled.set(false);
				storyRunProgress.set(0);
				storyRunId.set(0);
				storyRunAlreadyFinished.set(false);
				storyRunSeekBackAvailable.set(false);
				storyRunPlaybackProgress.set(0L);
				storyRunSeekForwardAvailable.set(false);
				storyRunSeekBackAvailable.set(false);
				isStartButtonEnabled.set(true);

				// A LifeFitness session keeps its workout, type and subtype across a reset.
				if (!isLifeFitnessSession()) {
					workout.set(null);
					workoutSubType.set(null);
					workoutSubTypeData1.set(-1.0);
					workoutSubTypeData2.set(-1);
					// Setting the type runs the workoutType override, which clears the subtype and
					// data values again and drops the workout because BasicWorkout is neither
					// Interval nor TrainingPlan.
					workoutType.set(WorkoutType.Type.BasicWorkout);
					workoutTypeId.set(0);
				}
				intervalWorkoutIndex.set(0);
				intervalWorkoutPercentage.set(Float.valueOf(0f));

				routeViewModel.set(null);
				lastLocationForGeoTag = null;
				startTime = -1L;
				pauseTime = -1;
				endTime = -1L;
				caloriesOld = 0;
				gpsElevationGain = 0.0;
				gpsElevationLoss = 0.0;

				internalSessionId.set(-1);
				duration.set(0L);
				distance.set(0f);

				avgHeartRate = 0;

				// Set directly after caloriesOld was zeroed above, so the next calculation starts
				// a fresh high-water mark.
				calories.set(0);

				elevationGain.set(0f);
				elevation.set(0f);
				elevationLoss.set(0f);

				speed.set(0f);
				avgSpeed.set(0F);
				pace.set(0f);
				avgPace.set(0F);

				maxHeartRate = 0;
				heartRate.set(0);
				heartRateZone.set(HrZone.Invalid);
				currentGradient.set(0);
				currentRateOfClimb.set(null);

				sessionPaused.set(false);

				windDirection.set(AppConstants.NotSetDefaults.notSet);
				windDirectionDegree.set(-1);
				windSpeed.set(-1f);
				relativeHumidity.set(-1);
				minElevation.set(Short.MAX_VALUE);
				maxElevation.set(Short.MIN_VALUE);

				indoorNote.set("");

				cadence.set(-1);
				avgCadence.set(0);
				maxCadence.set(0);
				wheelCircumference.set(Integer.parseInt(settings.getGeneralSettings().wheelCircumference.get()));
				crankRevolutions.set(0);

				// Posted only after every value is reset, so handlers of either event see the
				// cleared state; the dashboard event is sticky and is also delivered to later
				// subscribers.
				EventBus.getDefault().postSticky(new DashboardDataChangedEvent());
				EventBus.getDefault().post(new OnSessionResetEvent());
			}
		});
	}

	/**
	 * Notifies all bound views about changed data, does not modify data
	 */
	public void refreshValues() {
		// Unlike refreshStaticValues, there is no check for a missing or finishing activity here.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				duration.notifyChanged();
				distance.notifyChanged();

				heartRate.notifyChanged();
				elevation.notifyChanged();
				elevationGain.notifyChanged();
				elevationLoss.notifyChanged();
				minElevation.notifyChanged();
				maxElevation.notifyChanged();

				isLiveSession.notifyChanged();
				sessionRunning.notifyChanged();
				sessionPaused.notifyChanged();

				condition.notifyChanged();
				sunRise.notifyChanged();
				sunSet.notifyChanged();
				temperature.notifyChanged();
				relativeHumidity.notifyChanged();
				windDirection.notifyChanged();
				windDirectionDegree.notifyChanged();
				windSpeed.notifyChanged();

				currentGradient.notifyChanged();
				currentRateOfClimb.notifyChanged();

				indoorNote.notifyChanged();

				cadence.notifyChanged();
			}
		});

	}

	/**
	 * Notifies bound views about changed weather values, does not modify data
	 */
	public void refreshStaticValues() {
		// Skips notification entirely when no activity is attached or it is finishing.
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					condition.notifyChanged();
					sunRise.notifyChanged();
					sunSet.notifyChanged();
					temperature.notifyChanged();
					relativeHumidity.notifyChanged();
					windDirection.notifyChanged();
					windDirectionDegree.notifyChanged();
					windSpeed.notifyChanged();
				}
			});
		}
	}

	/**
	 * Both values are set on the calling thread with no UI-thread hop and no activity check.
	 */
	public void updateDuration(Long duration, Float rateOfClimb) {
		this.duration.set(duration);
		currentRateOfClimb.set(rateOfClimb);
	}

	public void updateLiveSessionIcon(Boolean isLiveSession) {
		// Forced, so the live-session flag is notified even when the activity is not started.
		setOnUiThread(this.isLiveSession, isLiveSession, true);
	}

	public void updateDistance(Float distance) {
		this.distance.set(distance);
	}

	/**
	 * Cadence is always stored, while the average, maximum and crank values are stored only when
	 * non-null. Only cadence and average are notified again on the UI thread.
	 */
	public void updateCadence(final Integer newCadence, final Integer newMaxCadence, final Integer newAvgCadence, final Integer newCrankRevolutions) {
		setOnUiThread(new UpdateUiDelegate() {

			@Override
			public void update(boolean activityRunning) {
				cadence.setAndNotifyIfFocused(newCadence, activityRunning);

				if(newAvgCadence != null) {
					avgCadence.setAndNotifyIfFocused(newAvgCadence, activityRunning);
				}

				if(newMaxCadence != null) {
					maxCadence.set(newMaxCadence);
				}

				if (newCrankRevolutions != null) {
					crankRevolutions.set(newCrankRevolutions);
				}

				// The wheel circumference is re-read from settings on every cadence update, so a
				// settings change takes effect with the next reading.
				wheelCircumference.set(Integer.parseInt(settings.getGeneralSettings().wheelCircumference.get()));

			}

			@Override
			public void refreshUI() {
				cadence.notifyChanged();
				avgCadence.notifyChanged();
			}

		}, false);
	}

	/**
	 * maxSpeed only ever rises here: a reading of 14 over a maximum of 12 raises it to 14, and a
	 * later reading of 10 leaves it at 14. A null speed throws on unboxing in the comparison.
	 */
	public void updateSpeed(Float speed) {
		this.speed.setAndNotifyIfFocused(speed, false);
		if (speed > maxSpeed.get()) {
			maxSpeed.setAndNotifyIfFocused(speed, false);
		}
	}

	/**
	 * Used where calories come from outside, as in the lifeFitness branch of calories.
	 */
	public void updateCalories(final int cal) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				calories.set(cal);
			}
		});
	}

	/**
	 * Same as updateSpeed's first step but forced to notify, and it leaves maxSpeed untouched.
	 */
	public void forceUpdateSpeed(Float speed) {
		setOnUiThread(this.speed, speed, true);
	}

	public void updateSensorQuality(Float sensorQuality) {
		setOnUiThread(this.sensorQuality, sensorQuality, false);
	}

	public void updateWorkoutIntervalStatus(final int index, final float percentage) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				intervalWorkoutIndex.set(index);
				intervalWorkoutPercentage.set(percentage);
			}
		});
	}

	public void updateElevation(final Float elevation) {
		setOnUiThread(new UpdateUiDelegate() {

			@Override
			public void update(boolean activityRunning) {
				CurrentSessionViewModel.this.elevation.setAndNotifyIfFocused(elevation, activityRunning);
			}

			@Override
			public void refreshUI() {
				CurrentSessionViewModel.this.elevation.notifyChanged();
			}
		}, false);
	}

	/**
	 * Current elevation is stored on every call, while gain, loss, gradient and min/max are stored
	 * only while a session is running or paused, so readings before the start do not reach the
	 * session totals.
	 */
	public void updateElevation(final Float elevation, final Float elevationGain, final Float elevationLoss, final int grade, final short minElevation,
			final short maxElevation) {
		setOnUiThread(new UpdateUiDelegate() {

			@Override
			public void update(boolean activityRunning) {
				CurrentSessionViewModel.this.elevation.setAndNotifyIfFocused(elevation, activityRunning);

				if (sessionRunning.get() || sessionPaused.get()) {
					if (elevationGain != null) {
						CurrentSessionViewModel.this.elevationGain.setAndNotifyIfFocused(elevationGain, activityRunning);
					}
					if (elevationLoss != null) {
						CurrentSessionViewModel.this.elevationLoss.setAndNotifyIfFocused(elevationLoss, activityRunning);
					}
					CurrentSessionViewModel.this.currentGradient.setAndNotifyIfFocused(grade, activityRunning);
					CurrentSessionViewModel.this.maxElevation.setAndNotifyIfFocused(maxElevation, activityRunning);
					CurrentSessionViewModel.this.minElevation.setAndNotifyIfFocused(minElevation, activityRunning);
				}
			}

			@Override
			public void refreshUI() {
				CurrentSessionViewModel.this.elevation.notifyChanged();
				if (elevationGain != null) {
					CurrentSessionViewModel.this.elevationGain.notifyChanged();
				}
				if (elevationLoss != null) {
					CurrentSessionViewModel.this.elevationLoss.notifyChanged();
				}
				CurrentSessionViewModel.this.currentGradient.notifyChanged();
				// min/max are notified again only when an elevation was passed, even though they
				// are stored whenever the session is running or paused.
				if (elevation != null) {
					CurrentSessionViewModel.this.maxElevation.notifyChanged();
					CurrentSessionViewModel.this.minElevation.notifyChanged();
				}
			}
		}, false);
	}

	/**
	 * Forces a recalculation of calories, average pace and average speed on the calling thread;
	 * nothing is notified on the UI thread because refreshUI is empty.
	 */
	public void updatePaceCaloriesSpeed() {
		setOnUiThread(new UpdateUiDelegate() {

			@Override
			public void update(boolean activityRunning) {
				calories.update(false);
				avgPace.update(false);
				avgSpeed.update(false);
			}

			@Override
			public void refreshUI() {

			}
		}, false);
	}

	public void updateHeartRate(final Integer newValue, final Integer newMaxHeartRate, final Integer newAvgHeartRate) {
		setOnUiThread(new UpdateUiDelegate() {

			@Override
			public void update(boolean activityRunning) {

				// heartRate is stored first because the heartRateZone getter reads it; the getter
				// runs once per reading, which advances the zone throttle by one step.
				heartRate.setAndNotifyIfFocused(newValue, activityRunning);
				HrZone zone = heartRateZone.get();
				heartRateZone.setAndNotifyIfFocused(zone, activityRunning);
				if (newMaxHeartRate != null) {
					maxHeartRate = newMaxHeartRate;
				}
				if (newAvgHeartRate != null) {
					avgHeartRate = newAvgHeartRate;
				}
			}

			@Override
			public void refreshUI() {
				heartRate.notifyChanged();
				heartRateZone.notifyChanged();
			}
		}, false);
	}

	public void updateWeather(final Calendar aSunRise, final Calendar aSunSet, final Float aTemperature, final int weatherCondition, boolean isNightAux,
			final Integer aRelativeHumidity, final Float aWindSpeed, final int aWindDirectionDegree) {
		// isNight is set on the calling thread before the delegate runs, so condition's getter
		// already sees it when the delegate stores the new condition.
		isNight = isNightAux;

		setOnUiThread(new UpdateUiDelegate() {

			@Override
			public void update(boolean activityRunning) {
				sunRise.setAndNotifyIfFocused(aSunRise, activityRunning);
				sunSet.setAndNotifyIfFocused(aSunSet, activityRunning);
				temperature.setAndNotifyIfFocused(aTemperature, activityRunning);
				condition.setAndNotifyIfFocused(weatherCondition, activityRunning);
				relativeHumidity.setAndNotifyIfFocused(aRelativeHumidity, activityRunning);
				windDirectionDegree.setAndNotifyIfFocused(aWindDirectionDegree, activityRunning);
				// The direction enum is derived from the same degree value, so the two wind fields
				// never disagree after this call.
				windDirection.setAndNotifyIfFocused(WindDirection.fromDegrees(aWindDirectionDegree), activityRunning);
				windSpeed.setAndNotifyIfFocused(aWindSpeed, activityRunning);
			}

			@Override
			public void refreshUI() {

				sunRise.notifyChanged();
				sunSet.notifyChanged();
				temperature.notifyChanged();
				condition.notifyChanged();
				relativeHumidity.notifyChanged();
				windDirection.notifyChanged();
				windDirectionDegree.notifyChanged();
				windSpeed.notifyChanged();
			}
		}, true);
	}

	public boolean isNight() {
		return isNight;
	}

	/**
	 * Set a value, then set it on Ui Thread if activity is not null, not finishing and is started or if forceNotify is set to true. Always call this
	 * method from UiThread!
	 * 
	 * @param field
	 * @param value
	 * @param forceNotify
	 *            true if it should notify, false if it should only set onUiThread if activity is started
	 */
	private <T> void setOnUiThread(final ValueObservable<T> field, final T value, boolean forceNotify) {
		field.setAndNotifyIfFocused(value, false);

		// The value has already been stored above; this only decides whether views hear about it.
		// With no activity, or a finishing one, the value is kept but never notified from here.
		if (activity != null && !activity.isFinishing() && (activity.isStarted() || forceNotify)) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					field.notifyChanged();
				}
			});
		}
	}

	/**
	 * update your data in run method and notify availability to Ui thread with this class. Call this method always from UiThread!
	 * 
	 * @param runnable
	 * @param forceNotify
	 */
	private void setOnUiThread(final UpdateUiDelegate runnable, boolean forceNotify) {
		// update runs synchronously on the caller's thread with activityRunning false, and only
		// refreshUI is deferred to the UI thread, under the same conditions as the overload above.
		runnable.update(false);

		if (activity != null && !activity.isFinishing() && (activity.isStarted() || forceNotify)) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					runnable.refreshUI();
				}
			});
		}
	}

	/**
	 * Playback progress is the remaining time and the percentage is the elapsed share, rounded: a
	 * total of 120000 and an offset of 30000 give 90000 and round(30000 / 120000 × 100) = 25.
	 * Seeking back is reset to unavailable and seek is disabled until the session runs.
	 */
	public void setStoryRun(int id, String storyRunKey, long totalTime, long timeOffset, String name, String language, String audioFile) {
		storyRunId.set(id);
		storyRunLanguage.set(language);
		this.storyRunKey.set(storyRunKey);
		storyRunDuration.set((long) totalTime);
		storyRunTotalTime.set((long) totalTime);
		storyRunAudioFile.set(audioFile);
		storyRunName.set(name);
		storyRunSeekBackAvailable.set(false);
		storyRunSeekEnabled.set(false);
		storyRunPlaybackProgress.set(totalTime - timeOffset);
		storyRunProgress.set(Math.round((float) timeOffset / totalTime * 100f));
	}

	public void setStoryRun(int id, long totalTime, String storyRunKey, String name, String language, String audioFile) {
		// Starts from the beginning: an offset of 0 gives playback progress equal to the total
		// time and 0 percent.
		setStoryRun(id, storyRunKey, totalTime, 0, name, language, audioFile);
	}

	public void resetStoryRun() {
		// Clearing the id alone is enough to end story-run mode, since isStoryRunningSession and
		// updateStoryRunProgress test only the id.
		storyRunId.set(0);
	}

	public boolean isSessionRunning() {
		return (sessionRunning == null ? false : sessionRunning.get());
	}

	public void setSessionRunning(Boolean isRunning) {
		setOnUiThread(sessionRunning, isRunning, true);

		// Seeking in a story run is enabled exactly while the session runs.
		storyRunSeekEnabled.set(isRunning);
	}

	public boolean isSessionPaused() {
		return (sessionPaused == null ? false : sessionPaused.get());
	}

	public void setSessionPaused(Boolean paused, boolean manual) {
		setOnUiThread(sessionPaused, paused, true);
		// isInAutoPause is set to the inverse of manual whether pausing or resuming, and seeking
		// is disabled while paused.
		isInAutoPause = !manual;

		storyRunSeekEnabled.set(!paused);
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setPauseTime(int pauseTime) {
		this.pauseTime = pauseTime;
	}

	public int getPauseTime() {
		return pauseTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		// Rounds up to a whole thousand: 12345 becomes 13000, and 12000 stays 12000.
		this.endTime = (long) Math.ceil(endTime / 1000.0) * 1000;
	}

	public int getNumOfGeoTaggedPhotos() {
		return numOfGeoTaggedPhotos;
	}

	public void setNumOfGeoTaggedPhotos(int mNumOfGeoTaggedPhotos) {
		this.numOfGeoTaggedPhotos = mNumOfGeoTaggedPhotos;
	}

	public void setServerSessionId(int serverSessionId) {
		this.serverSessionId = serverSessionId;
	}

	public int getServerSessionId() {
		return this.serverSessionId;
	}

	public void setRouteViewModel(RouteViewModel routeViewModel) {
		this.routeViewModel.set(routeViewModel);
	}

	public void setSessionInvalid(boolean isSessionInvalid) {
		this.isSessionInvalid = isSessionInvalid;
	}

	public boolean isSessionInvalid() {
		return this.isSessionInvalid;
	}

	public void unregisterTimeTickReceiver() {
		if (activity != null && timeTickReceiver != null) {
			try {
				activity.unregisterReceiver(timeTickReceiver);
			} catch (IllegalArgumentException e) {
				// receiver was not registered
			} finally {
				// The reference is dropped even when Android reports the receiver as not
				// registered, so a later call does nothing.
				timeTickReceiver = null;
			}
		}
	}

	/**
	 * Created on first use from the current heart-rate zone settings; the heartRateZone getter and
	 * updateHrStatistics share this instance.
	 */
	public HeartRateZoneStatistics getHrZonesStatistics() {
		if (hrZonesStatistics == null) {
			hrZonesStatistics = new HeartRateZoneStatistics(settings.getHeartRateZoneSettings());
		}
		return hrZonesStatistics;
	}

	public void updateHrStatistics(HeartRateDataNew data) {
		getHrZonesStatistics().addHeartRateData(data);
	}

	/**
	 * Created on first use from the cadence zone settings; resetValues does not null this
	 * instance, so it carries over between sessions.
	 */
	public CadenceZoneStatistics getCadenceStatistics() {
		if (cadenceStatistics == null) {
			cadenceStatistics = new CadenceZoneStatistics(settings.getCadenceZoneSettings());
		}

		return cadenceStatistics;
	}

	public void updateCadenceStatistics(BikeDataNew data) {
		getCadenceStatistics().addBikeData(data);
	}

	/**
	 * Fills the session with fixed demo values, marks it running and live, and pushes the result
	 * to the remote-control model.
	 */
	public void setScreenShot() {

		Calendar sunriseTime = new GregorianCalendar();
		sunriseTime.set(2012, 5, 31, 7, 52);
		Calendar sunsetTime = new GregorianCalendar();
		sunsetTime.set(2012, 5, 31, 17, 3);

		setSessionRunning(true);

		// Passes false for night, so condition shows the stored weather code rather than the night
		// code.
		updateWeather(sunriseTime, sunsetTime, 16.2f, 1, false, 50, 5.0f, 1);
		currentUserName.set("Sam Sample");
		distance.set(5610f);
		duration.set(1734000l);
		heartRate.set(142);
		calories.set(413);
		speed.set(11.62f);
		elevation.set(240f);
		isLiveSession.set(true);
		gpsStatus = GpsStatus.Green;
		cadence.set(103);
		currentGradient.set(2);

		sendRemoteDataEvent();
	}

	/**
	 * Mixes fixed numbers for average heart rate, elevation gain, elevation loss and temperature
	 * with the live observable values, and sets the remote screen state to a running session
	 * before handing over the data.
	 */
	private void sendRemoteDataEvent() {

		RemoteControlSessionData sessionData = new RemoteControlSessionData();
		sessionData.setAvgHeartrate(160);
		sessionData.setAvgPace(avgPace.get());
		sessionData.setAvgSpeed(avgSpeed.get());
		sessionData.setCalories(calories.get());
		sessionData.setDistance(distance.get());
		sessionData.setDuration(duration.get());
		sessionData.setElevation(elevation.get());
		sessionData.setElevationGain(126f);
		sessionData.setElevationLoss(80f);
		sessionData.setTemperature(22f);
		sessionData.setHeartrate(heartRate.get());
		sessionData.setLiveSession(isLiveSession.get());
		sessionData.setMaxSpeed(maxSpeed.get());
		sessionData.setMaxHeartrate(maxHeartRate);
		sessionData.setMetric(ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric());
		sessionData.setCelsius(ViewModel.getInstance().getSettingsViewModel().getUserSettings().isCelsius());
		sessionData.setPace(pace.get());
		sessionData.setSpeed(speed.get());
		sessionData.setSportType(sportType.get());
		sessionData.setCadence(cadence.get());
		sessionData.setAvgCadence(avgCadence.get());
		sessionData.setMaxCadence(maxCadence.get());
		sessionData.setWheelCircumference(wheelCircumference.get());
		sessionData.setCrankRevolutions(crankRevolutions.get());

		DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.MAIN_SESSION_RUNNING);
		DradatroViewModel.getInstance().getRemoteControlViewModel().setSessionData(sessionData);
	}

	private boolean hrGeneralSensorTracked, hrDeviceSensorTracked;

	/**
	 * @return true if a general or a device heart rate sensor is tracked.
	 */
	public boolean isHrSensorTracked() {
		// True when either kind of heart-rate sensor is tracked; the two flags are set
		// independently through setHrSensorTracked.
		return hrGeneralSensorTracked || hrDeviceSensorTracked;
	}

	/**
	 * @return will be true for a device sensor connected.
	 */
	public boolean isHrDeviceSensorTracked() {
		return hrDeviceSensorTracked;
	}

	/**
	 * The second flag selects which of the two tracking fields is written; the other keeps its
	 * value.
	 */
	public void setHrSensorTracked(boolean hrSensorTracked, boolean isGeneralSensor) {
		if (isGeneralSensor) {
			hrGeneralSensorTracked = hrSensorTracked;
		} else {
			hrDeviceSensorTracked = hrSensorTracked;
		}
	}

	private boolean scSensorTracked;

	public boolean isScSensorTracked() {
		return scSensorTracked;
	}

	public void setScSensorTracked(boolean scSensorTracked) {
		this.scSensorTracked = scSensorTracked;
	}

	public void setStartButtonEnabled(boolean enabled) {
		setOnUiThread(isStartButtonEnabled, enabled, true);
	}

	public void setIndoorSessionProvider(String indoorSessionProvider) {
		this.indoorSessionProvider = indoorSessionProvider;
	}

	public String getIndoorSessionProvider() {
		return indoorSessionProvider;
	}

	public void setHeartRateSensorConnected(boolean isHeartRateSensorConnected) {
		this.isHeartRateSensorConnected = isHeartRateSensorConnected;
	}

	public boolean isHeartRateSensorConnected() {
		return isHeartRateSensorConnected;
	}

	public void setSpeedAndCadenceSensorConnected(boolean isSpeedAndCadenceSensorConnected) {
		this.isSpeedAndCadenceSensorConnected = isSpeedAndCadenceSensorConnected;
	}

	public boolean isSpeedAndCadenceSensorConnected() {
		return isSpeedAndCadenceSensorConnected;
	}

	public void performStopButtonAction(boolean discard) {
		// The stop sequence in BoltStopRunnable is posted to the UI thread rather than run on the
		// caller's thread.
		activity.runOnUiThread(new BoltStopRunnable(discard));
	}

	/**
	 * gradient data
	 */
	private GradientData gradientData = null;

	/**
	 * Created on demand; resetValues sets it to null, so the next session starts with fresh
	 * gradient data.
	 */
	public GradientData getGradientData() {
		if (gradientData == null) {
			gradientData = new GradientData();
		}

		return gradientData;
	}

	public void setGradientData(GradientData data) {
		gradientData = data;
	}

	/**
	 * All three must hold: the provider string, the Indoor type and the LifeFitness subtype.
	 */
	public boolean isLifeFitnessSession() {
		return "lifeFitness".equals(indoorSessionProvider) && workoutType.get() == WorkoutType.Type.Indoor
				&& workoutSubType.get() == WorkoutType.SubType.LifeFitness;
	}

	public boolean isStoryRunningSession() {
		return storyRunId != null && storyRunId.get() != 0;
	}

	private boolean locked = false;

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Re-posts the current progress values and derives the seek flags from the percentage: forward
	 * is available below 100, back above 0. It does nothing when no story run is set.
	 */
	public void updateStoryRunProgress() {
		if (storyRunId.get() != 0) {
			setOnUiThread(storyRunPlaybackProgress, storyRunPlaybackProgress.get(), false);
			setOnUiThread(storyRunProgress, storyRunProgress.get(), false);
			setOnUiThread(storyRunSeekForwardAvailable, (storyRunProgress.get() != 100), true);
			setOnUiThread(storyRunSeekBackAvailable, (storyRunProgress.get() > 0), true);
		}
	}

	/**
	 * Sets progress to 100 and playback to 0 before updateStoryRunProgress, which then leaves seek
	 * forward unavailable and seek back available.
	 */
	public void storyRunSongCompleted() {
		storyRunAlreadyFinished.set(true);
		setOnUiThread(storyRunSeekForwardAvailable, false, true);
		setOnUiThread(storyRunPlaybackProgress, 0L, true);
		setOnUiThread(storyRunProgress, 100, true);
		updateStoryRunProgress();
	}

	/**
	 * Hands sport type, calories, duration, peak elevation, temperature and humidity to
	 * CalorieCalculator and returns its result unchanged. Before any data arrives these are
	 * sentinel values, such as Short.MIN_VALUE for maxElevation, -300 for temperature and -1 for
	 * humidity.
	 */
	public int getDehydration() {
		CalorieCalculator calorieCalculator = CalorieCalculator.getInstance();
		int dehydration = calorieCalculator.calculateCalories(sportType.get(), calories.get(), duration.get(), maxElevation.get(), temperature.get(),
				relativeHumidity.get());
		return dehydration;
	}

	public void setTrainingPlanActivity(Workout planActivity) {
		// The intervals field of the passed Workout is replaced by its expanded list before the
		// workout is published.
		planActivity.intervals = WorkoutIntervalExpander.expandIntervals(planActivity.intervals);
		workout.set(planActivity);
	}

	public void setPowersongUsed(boolean powersongUsed) {
		this.powersongUsed = powersongUsed;
	}

	public boolean getPowersongUsed() {
		return powersongUsed;
	}

	public SplitTableViewModel getSplitTableViewModel() {
		if(splitTableViewModel == null) {
			// Built on first use and shared with every activity passed to setActivity or
			// updateActivity.
			splitTableViewModel = new SplitTableViewModel(true);
		}

		return splitTableViewModel;
	}

	/**
	 * Writes to the instance held by DradatroViewModel, not necessarily the enclosing one.
	 * Android sends ACTION_TIME_TICK once a minute.
	 */
	public class TimeTickReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Filters on the action string; compareTo returning 0 means the two strings are equal.
			if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
				DradatroViewModel.getInstance().getCurrentSessionViewModel().currentTime.set(Calendar.getInstance());
			}
		}
	}
}
