/*
 * Turns one Google Fit session and its read result into a stored session for the current user.
 * importSession is the entry point: it skips sessions already imported, then fills a
 * SessionSummary from the activity, heart-rate, speed, calorie and activity-segment data sets. It
 * also builds heart-rate samples and GPS, altitude and speed series from the raw data sets, and
 * computes average speed and calories when the source gave none. Heart-rate samples then get
 * distances interpolated between GPS points, and the summary and series are written to
 * SessionDatabase. The private helpers share no state and pass data only through the lists and the
 * SessionSummary they are given.
 */
package com.dradatro.android.util.fit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.result.SessionReadResult;
import com.dradatro.android.common.util.ActivityTypes;
import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SpeedData;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class GoogleFitImportHelper
{

    public GoogleFitImportHelper()
    {
    }

    /**
     * Returns pause time in milliseconds, not total duration: it sums end minus start of the
     * matching points in the first data set only, e.g. matching segments 0–60,000 ms and
     * 120,000–150,000 ms give 90,000. Null or empty input gives 0.
     */
    private static long getActivitySegmentDuration(List<DataSet> dataSets)
    {
        long pauseDuration = 0L;
        if (dataSets != null && dataSets.size() > 0)
        {
            LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("Activity Segment DataPoint size: ").append(dataSets.get(0).getDataPoints().size()).toString());
            for (DataPoint dataPoint : dataSets.get(0).getDataPoints())
            {
                // segments of activity type 4 are summed up as pause time
                pauseDuration = getPointFieldValue(dataPoint, Field.FIELD_ACTIVITY, false).intValue() != 4 ? pauseDuration : pauseDuration + (dataPoint.getEndTime(TimeUnit.MILLISECONDS) - dataPoint.getStartTime(TimeUnit.MILLISECONDS));
            }
        }
        return pauseDuration;
    }

    /**
     * Sets a distance on each heart-rate sample by walking the samples and the GPS points together
     * like a merge, so both lists must be in ascending time order. GPS points are removed from the
     * front of gpsPoints as samples pass them, which is why importSession hands over a clone.
     * previousPoint starts as a placeholder built from the session start time and zero distance,
     * so samples before the first fix are interpolated up from 0.
     */
    private static void assignDistanceToHeartRate(List<HeartRateDataNew> heartRates, ArrayList<SessionGpsData> gpsPoints, SessionSummary summary)
    {
        SessionGpsData previousPoint = new SessionGpsData(new Location(""), 0, 0.0F, summary.getStartTime(), 0.0F, 0.0F, 0L);
        Iterator<HeartRateDataNew> iterator = heartRates.iterator();
        while (iterator.hasNext()) 
        {
            HeartRateDataNew heartRate = iterator.next();
            boolean assigned = false;
            // A sample may pass several GPS points before it lands; the inner loop repeats until
            // one branch marks it assigned.
            while (!assigned) 
            {
                if (gpsPoints.size() > 0)
                {
                    SessionGpsData nextPoint = gpsPoints.get(0);
                    // This GPS point is already behind the sample: drop it and make it the lower
                    // bound for this and later samples.
                    if (heartRate.getTimestamp() > nextPoint.getSystemTimestamp())
                    {
                        gpsPoints.remove(0);
                        previousPoint = nextPoint;
                    } else
                    if (heartRate.getTimestamp() < nextPoint.getSystemTimestamp())
                    {
                        // Two bounds with the same timestamp would divide by zero in
                        // interpolateDistance, so in that case the sample keeps its current
                        // distance.
                        if (nextPoint.getSystemTimestamp() - previousPoint.getSystemTimestamp() > 0L)
                        {
                            heartRate.setDistance(interpolateDistance(nextPoint, previousPoint, heartRate));
                        }
                        assigned = true;
                    } else
                    {
                        LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("set distance equal timestamp: ").append(nextPoint.getDistance()).toString());
                        // An exact time match takes the GPS point's cumulative distance directly,
                        // truncated to an int.
                        heartRate.setDistance((int)nextPoint.getDistance());
                        assigned = true;
                    }
                } else
                {
                    // no more GPS points: interpolate towards the session end
                    LogFacade.debug("GoogleFitImportHelper", "in fake pos");
                    // The synthetic end point carries the summary's total distance and end time,
                    // so trailing samples are placed on the line from the last GPS point to the
                    // session end.
                    heartRate.setDistance(interpolateDistance(new SessionGpsData(new Location(""), 0, summary.getDistance(), summary.getEndTime(), 0.0F, 0.0F, 0L), previousPoint, heartRate));
                    assigned = true;
                }
            }
        }
    }

    /**
     * Reads only the first point of the first data set, taking FIELD_AVERAGE and FIELD_MAX as
     * floats and truncating them, e.g. 142.8 becomes 142. Null or empty input leaves the summary's
     * heart-rate values untouched.
     */
    private static void applyHeartRateSummary(List<DataSet> dataSets, SessionSummary summary)
    {
        if (dataSets != null)
        {
            if (dataSets.size() > 0 && dataSets.get(0).getDataPoints().size() > 0)
            {
                LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("HeartRate DataSet DataPoint size: ").append(dataSets.get(0).getDataPoints().size()).toString());
                DataPoint dataPoint = dataSets.get(0).getDataPoints().get(0);
                Iterator iterator = dataPoint.getDataType().getFields().iterator();
                // The do-while with break is a plain loop over the point's fields.
                do
                {
                    if (!iterator.hasNext())
                    {
                        break;
                    }
                    Field field = (Field)iterator.next();
                    LogFacade.info("GoogleFitImportHelper", (new StringBuilder()).append("\tField: ").append(field.getName()).append(" Value: ").append(dataSets.get(0).getDataPoints().get(0).getValue(field)).toString());
                    if (field.equals(Field.FIELD_AVERAGE))
                    {
                        summary.setAvgHeartRate((int)dataPoint.getValue(field).asFloat());
                    } else
                    if (field.equals(Field.FIELD_MAX))
                    {
                        summary.setMaxHeartRate((int)dataPoint.getValue(field).asFloat());
                    }
                } while (true);
            }
            return;
        } else
        {
            return;
        }
    }

    /**
     * Same pattern as applyHeartRateSummary for speed: the first point's average and max are
     * multiplied by 3.6, turning metres per second into kilometres per hour, e.g. 5.0 is stored as
     * 18.0. With nothing to read, avgSpeed is not set, and importSession checks for 0 to compute a
     * fallback.
     */
    private static void applySpeedSummary(List<DataSet> dataSets, SessionSummary summary)
    {
        if (dataSets != null && dataSets.size() > 0 && dataSets.get(0).getDataPoints().size() > 0)
        {
            DataPoint dataPoint = dataSets.get(0).getDataPoints().get(0);
            Iterator iterator = dataPoint.getDataType().getFields().iterator();
            while (iterator.hasNext()) 
            {
                Field field = (Field)iterator.next();
                LogFacade.info("GoogleFitImportHelper", (new StringBuilder()).append("\tField: ").append(field.getName()).append(" Value: ").append(dataPoint.getValue(field)).toString());
                if (field.equals(Field.FIELD_AVERAGE))
                {
                    summary.setAvgSpeed(dataPoint.getValue(field).asFloat() * 3.6F);
                } else
                if (field.equals(Field.FIELD_MAX))
                {
                    summary.setMaxSpeed(dataPoint.getValue(field).asFloat() * 3.6F);
                }
            }
        }
    }

    /**
     * The list must not be null. One sample is made for every BPM field in every point of every
     * data set. The offset is measured from session start, e.g. 5,000,000,000 ns with start
     * 1,000 ms gives timestamp 5,000 ms and offset 4,000.
     */
    private static List<HeartRateDataNew> extractHeartRateData(List<DataSet> dataSets, long startTime)
    {
        ArrayList<HeartRateDataNew> heartRates = new ArrayList<HeartRateDataNew>();
        Iterator<DataSet> dataSetIterator = dataSets.iterator();
        while (dataSetIterator.hasNext()) 
        {
            Iterator<DataPoint> pointIterator = dataSetIterator.next().getDataPoints().iterator();
            while (pointIterator.hasNext()) 
            {
                DataPoint dataPoint = pointIterator.next();
                Iterator<Field> fieldIterator = dataPoint.getDataType().getFields().iterator();
                while (fieldIterator.hasNext()) 
                {
                    Field field = fieldIterator.next();
                    LogFacade.info("GoogleFitImportHelper", (new StringBuilder()).append("\tField: ").append(field.getName()).append(" Value: ").append(dataPoint.getValue(field)).toString());
                    if (field.equals(Field.FIELD_BPM))
                    {
                        // Bpm is truncated to int, the timestamp is the point time in
                        // milliseconds, and the offset from startTime is cast to int, so it only
                        // holds for offsets up to about 24.8 days (2,147,483,647 ms). Samples are
                        // added in the order Fit returns them, which assignDistanceToHeartRate
                        // relies on being time order.
                        heartRates.add(new HeartRateDataNew((int)dataPoint.getValue(field).asFloat(), dataPoint.getTimestampNanos() / 0xf4240L, (int)(dataPoint.getTimestampNanos() / 0xf4240L - startTime), 0, -1L));
                    }
                }
            }
        }
        return heartRates;
    }

    /**
     * Speed and distance-delta points are paired with location points by index, not by timestamp.
     * Distance adds up as points are read, so every GPS point carries the distance so far. With no locations,
     * the summary gets zero distance and elevation.
     */
    private static void extractLocationData(List<SessionGpsData> gpsPoints, List<AltitudeData> altitudes, List<SpeedData> speeds, SessionReadResult readResult, SessionSummary summary, Session session)
    {
        List<DataSet> locationSets = readResult.getDataSet(session, DataType.TYPE_LOCATION_SAMPLE);
        List<DataSet> speedSets = readResult.getDataSet(session, DataType.TYPE_SPEED);
        List<DataSet> distanceSets = readResult.getDataSet(session, DataType.TYPE_DISTANCE_DELTA);
        // Gain and loss are running totals over the whole track, so each GPS and altitude entry
        // holds the totals reached at its own point.
        int elevationGain = 0;
        float distance;
        int elevationLoss;
        if (locationSets != null && locationSets.size() > 0)
        {
            LogFacade.debug("GoogleFitImportHelper", "Location DataSet greater than 0");
            int index = 0;
            distance = 0.0F;
            elevationLoss = 0;
            Location previousLocation = null;
            while (index < locationSets.get(0).getDataPoints().size())
            {
                LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("Location DataSet DataPoint size: ").append(locationSets.get(0).getDataPoints().size()).toString());
                DataPoint dataPoint = locationSets.get(0).getDataPoints().get(index);
                Location location = new Location("");
                // Fit gives nanoseconds; dividing by 1,000,000 yields the milliseconds used by
                // Location and the summary.
                location.setTime(dataPoint.getTimestampNanos() / 0xf4240L);
                Iterator<Field> iterator = dataPoint.getDataType().getFields().iterator();
                while (iterator.hasNext())
                {
                    Field field = iterator.next();
                    LogFacade.info("GoogleFitImportHelper", (new StringBuilder()).append("\tField: ").append(field.getName()).append(" Value: ").append(dataPoint.getValue(field)).toString());
                    if (field.equals(Field.FIELD_LATITUDE))
                    {
                        // Coordinates are read through asFloat, so they carry only float precision
                        // before being widened to double.
                        location.setLatitude(dataPoint.getValue(field).asFloat());
                    } else
                    if (field.equals(Field.FIELD_LONGITUDE))
                    {
                        location.setLongitude(dataPoint.getValue(field).asFloat());
                    } else
                    if (field.equals(Field.FIELD_ACCURACY))
                    {
                        location.setAccuracy(dataPoint.getValue(field).asFloat());
                    } else
                    if (field.equals(Field.FIELD_ALTITUDE))
                    {
                        location.setAltitude(dataPoint.getValue(field).asFloat());
                        if (previousLocation != null)
                        {
                            // Each step is truncated to an int before it is added, so small
                            // changes vanish: altitudes 100.0 then 100.9 add nothing, while 100.0
                            // then 102.5 add 2 to the gain.
                            int altitudeChange = (int)(location.getAltitude() - previousLocation.getAltitude());
                            if (altitudeChange < 0)
                            {
                                elevationLoss += Math.abs(altitudeChange);
                            } else
                            {
                                elevationGain += Math.abs(altitudeChange);
                            }
                        }
                    }
                }
                if (speedSets != null && speedSets.size() > 0 && speedSets.get(0).getDataPoints().size() > index)
                {
                    LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("Speed DataSet DataPoint size: ").append(speedSets.get(0).getDataPoints().size()).toString());
                    // The speed point at the same index is converted to kilometres per hour;
                    // without one, the location keeps the speed of a new Location, which is 0.
                    location.setSpeed(getFieldValue(speedSets, Field.FIELD_SPEED, true, index).floatValue() * 3.6F);
                }
                if (distanceSets != null && distanceSets.size() > 0 && distanceSets.get(0).getDataPoints().size() > index)
                {
                    LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("DistanceDelta DataSet DataPoint size: ").append(distanceSets.get(0).getDataPoints().size()).toString());
                    // Distance deltas are matched to locations by index and summed, so a
                    // location's cumulative distance includes its own delta.
                    distance += getFieldValue(distanceSets, Field.FIELD_DISTANCE, true, index).floatValue();
                } else
                {
                    LogFacade.debug("GoogleFitImportHelper", "DistanceDelta DataSet DataPoint size: 0");
                }
                // Run time is the offset from session start in milliseconds, cast to int.
                SessionGpsData gpsPoint = new SessionGpsData(location, (int)(location.getTime() - summary.getStartTime()), distance, location.getTime(), elevationGain, elevationLoss, -1L);
                gpsPoints.add(gpsPoint);
                // Each altitude entry passes its GPS point's timestamp twice and altitude twice,
                // and copies the point's running gain, loss, distance and run time.
                AltitudeData altitude = new AltitudeData(gpsPoint.getLocationTimestamp(), gpsPoint.getLocationTimestamp(), gpsPoint.getAltitude(), gpsPoint.getAltitude());
                altitude.setElevationGain(gpsPoint.getElevationGain());
                altitude.setElevationLoss(gpsPoint.getElevationLoss());
                altitude.setDistance(gpsPoint.getDistance());
                altitude.setDuration(gpsPoint.getRunTime());
                altitudes.add(altitude);
                speeds.add(new SpeedData(location.getTime(), location.getTime(), location.getSpeed(), distance, Sensor.SourceType.SPEED_GPS));
                index++;
                previousLocation = location;
            }
            // add the distance deltas that have no matching location point
            if (distanceSets != null && distanceSets.size() > 0 && distanceSets.get(0).getDataPoints().size() > 0)
            {
                // These extra deltas only raise the summary total; no GPS, altitude or speed
                // entries are made for them, so the last GPS point's distance can be below the
                // summary distance.
                for (int deltaIndex = locationSets.get(0).getDataPoints().size(); deltaIndex < distanceSets.get(0).getDataPoints().size(); deltaIndex++)
                {
                    LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("DistanceDelta DataSet DataPoint size: ").append(distanceSets.get(0).getDataPoints().size()).toString());
                    distance += getPointFieldValue(distanceSets.get(0).getDataPoints().get(deltaIndex), Field.FIELD_DISTANCE, true).floatValue();
                }
            }
        } else
        {
            distance = 0.0F;
            elevationLoss = 0;
        }
        summary.setElevationGain(elevationGain);
        summary.setElevationLoss(elevationLoss);
        summary.setDistance(distance);
    }

    /**
     * Reads a field from point index of the first data set. Returns Integer 0 when the list is null or
     * empty, or index is out of range.
     */
    private static Number getFieldValue(List<DataSet> dataSets, Field field, boolean asFloat, int index)
    {
        Number number;
        if (dataSets != null && dataSets.size() > 0 && dataSets.get(0).getDataPoints().size() > index)
        {
            number = getPointFieldValue(dataSets.get(0).getDataPoints().get(index), field, asFloat);
        } else
        {
            number = Integer.valueOf(0);
        }
        return number;
    }

    /**
     * Returns an empty string when context is null or the lookup throws NullPointerException, the
     * localized unknown string when the package is not found, and otherwise the label from
     * PackageManager.
     */
    public static String getAppName(Context context, String packageName)
    {
        String appName;
        if (context != null)
        {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            appName = "";
            try
            {
                applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // unknown package: fall back to the generic label below
            }
            catch (NullPointerException e)
            {
                return appName;
            }
            appName = applicationInfo != null ? (String)packageManager.getApplicationLabel(applicationInfo) : context.getString(R.string.unknown);
        } else
        {
            appName = "";
        }
        return appName;
    }

    /**
     * The first matching field wins. The asFloat flag picks asFloat or asInt, so it has to match the
     * field's format. A missing field gives Integer 0.
     */
    private static Number getPointFieldValue(DataPoint dataPoint, Field field, boolean asFloat)
    {
        Number number;
        Iterator<Field> iterator = dataPoint.getDataType().getFields().iterator();
        while (iterator.hasNext())
        {
            Field candidate = iterator.next();
            LogFacade.info("GoogleFitImportHelper", (new StringBuilder()).append("\tField: ").append(candidate.getName()).append(" Value: ").append(dataPoint.getValue(candidate)).toString());
            if (candidate.equals(field))
            {
                if (asFloat)
                {
                    number = Float.valueOf(dataPoint.getValue(candidate).asFloat());
                } else
                {
                    number = Integer.valueOf(dataPoint.getValue(candidate).asInt());
                }
                return number;
            }
        }
        number = Integer.valueOf(0);
        return number;
    }

    /**
     * Does nothing when the session identifier is already recorded for the logged-in user's id.
     * Otherwise the steps run in a fixed order, because later ones read values that earlier ones
     * stored in the summary.
     */
    public static void importSession(Context context, Session session, SessionReadResult readResult)
    {
        SessionSummary summary = new SessionSummary();
        LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("Package name session: ").append(session.getAppPackageName()).append(", package name app: ").append(context.getApplicationContext().getPackageName()).toString());
        String identifier = session.getIdentifier();
        if (SessionDatabase.getInstance(context).isSessionImported(identifier, ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get()))
        {
            LogFacade.debug("GoogleFitImportHelper", "already in db");
        } else
        {
            // Start and end must be set first: extractHeartRateData, extractLocationData and
            // assignDistanceToHeartRate all read them.
            summary.setStartTime(session.getStartTime(TimeUnit.MILLISECONDS));
            summary.setEndTime(session.getEndTime(TimeUnit.MILLISECONDS));
            summary.setSportType(ActivityTypes.getActivityTypeId(session.getActivity()));
            // Duration comes from the activity summary data set; the pause found from segments is
            // stored separately and not subtracted from it.
            summary.setDuration(getDuration(readResult.getDataSet(session, DataType.AGGREGATE_ACTIVITY_SUMMARY)));
            applyHeartRateSummary(readResult.getDataSet(session, DataType.AGGREGATE_HEART_RATE_SUMMARY), summary);
            applySpeedSummary(readResult.getDataSet(session, DataType.AGGREGATE_SPEED_SUMMARY), summary);
            // Calories come from the first point only, truncated to int; a missing data set gives
            // 0, which triggers the fallback below.
            summary.setCalories((int)getFieldValue(readResult.getDataSet(session, DataType.TYPE_CALORIES_EXPENDED), Field.FIELD_CALORIES, true, 0).floatValue());
            List<HeartRateDataNew> heartRates = extractHeartRateData(readResult.getDataSet(session, DataType.TYPE_HEART_RATE_BPM), summary.getStartTime());
            summary.setPause(getActivitySegmentDuration(readResult.getDataSet(session, DataType.TYPE_ACTIVITY_SEGMENT)));
            ArrayList<SessionGpsData> gpsPoints = new ArrayList<SessionGpsData>();
            ArrayList<SpeedData> speeds = new ArrayList<SpeedData>();
            ArrayList<AltitudeData> altitudes = new ArrayList<AltitudeData>();
            extractLocationData(gpsPoints, altitudes, speeds, readResult, summary, session);
            // Without a speed summary or calories from the other app, both are worked out as for a
            // recorded session: from distance and duration, and from the user's weight and gender.
            if (summary.getAvgSpeed() == 0)
            {
                // Distance and duration must already be set here, and average speed must be set
                // before calories, because the calorie estimate takes it as input.
                summary.setAvgSpeed(LocationDistanceUtil.calculateAverageSpeed((long)summary.getDistance(), summary.getDuration()));
            }
            if (summary.getCalories() == 0)
            {
                // The stored gender is compared case-insensitively with "m" to pass a male flag.
                summary.setCalories(LocationDistanceUtil.calculateCalories(summary.getAvgSpeed(), summary.getDuration(), ViewModel.getInstance().getSettingsViewModel().getUserSettings().weight.get(), summary.getSportType(), ViewModel.getInstance().getSettingsViewModel().getUserSettings().gender.get().equalsIgnoreCase("m")));
            }
            // Distances are only interpolated when both lists have entries; the clone keeps
            // gpsPoints intact for the insert below, since the helper removes points from its
            // list.
            if (!heartRates.isEmpty() && !gpsPoints.isEmpty())
            {
                assignDistanceToHeartRate(heartRates, (ArrayList)gpsPoints.clone(), summary);
            }
            // Any GPS point marks the session as a tracked workout with traces loaded; otherwise
            // it is stored as a manual entry.
            if (gpsPoints.size() > 0)
            {
                summary.setTracesLoaded(true);
                summary.setWorkoutType(WorkoutType.Type.BasicWorkout.getCode());
            } else
            {
                summary.setWorkoutType(WorkoutType.Type.ManualEntry.getCode());
            }
            // The summary is inserted first to obtain the id that links the series to it; the Fit
            // session identifier and source package are passed along with the series.
            int sessionId = SessionDatabase.getInstance(context).insertSession(summary);
            SessionDatabase.getInstance(context).insertSessionData(sessionId, gpsPoints, heartRates, speeds, altitudes, null, null, true, session.getIdentifier(), session.getAppPackageName());
        }
    }

    /**
     * Reads FIELD_DURATION from the first point of the first data set as an int; a null or empty
     * list, or a missing field, gives 0.
     */
    public static long getDuration(List<DataSet> dataSets)
    {
        return getFieldValue(dataSets, Field.FIELD_DURATION, false, 0).intValue();
    }

    /**
     * Linear interpolation by time, truncated to int: earlier point at 1,000 ms with 100, later
     * point at 3,000 ms with 300, and a sample at 2,000 ms give 100 + 200 / 2,000 × 1,000 = 200.
     * The distance difference is a float, so the division is floating-point; samples outside the
     * span extrapolate along the same line.
     */
    private static int interpolateDistance(SessionGpsData laterPoint, SessionGpsData earlierPoint, HeartRateDataNew heartRate)
    {
        long laterTime = laterPoint.getSystemTimestamp();
        long earlierTime = earlierPoint.getSystemTimestamp();
        float laterDistance = laterPoint.getDistance();
        float earlierDistance = earlierPoint.getDistance();
        return (int)((laterDistance - earlierDistance) / (laterTime - earlierTime) * (heartRate.getTimestamp() - earlierTime) + earlierDistance);
    }
}
