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
     * Sums the time of the first data set's segments whose activity field is 4, and the result
     * becomes the session pause. A null or empty list gives 0. Only the first data set is read.
     */
    private static long getActivitySegmentDuration(List<DataSet> list)
    {
        long l = 0L;
        if (list != null && list.size() > 0)
        {
            LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("Activity Segment DataPoint size: ").append(list.get(0).getDataPoints().size()).toString());
            for (DataPoint datapoint : list.get(0).getDataPoints())
            {
                // segments of activity type 4 are summed up as pause time
                l = getPointFieldValue(datapoint, Field.FIELD_ACTIVITY, false).intValue() != 4 ? l : l + (datapoint.getEndTime(TimeUnit.MILLISECONDS) - datapoint.getStartTime(TimeUnit.MILLISECONDS));
            }
        }
        return l;
    }

    /**
     * Walks the heart-rate samples and GPS points together, so both must be sorted by ascending
     * timestamp. GPS points are removed from the front of the list as they are passed, so the
     * caller must pass a copy.
     */
    private static void assignDistanceToHeartRate(List<HeartRateDataNew> list, ArrayList<SessionGpsData> arraylist, SessionSummary sessionsummary)
    {
        // The starting anchor sits at session start with distance 0, so samples before the first
        // GPS point are interpolated up from zero.
        SessionGpsData sessiongpsdata = new SessionGpsData(new Location(""), 0, 0.0F, sessionsummary.getStartTime(), 0.0F, 0.0F, 0L);
        Iterator<HeartRateDataNew> iterator = list.iterator();
        while (iterator.hasNext()) 
        {
            HeartRateDataNew heartratedatanew = iterator.next();
            boolean flag = false;
            while (!flag) 
            {
                if (arraylist.size() > 0)
                {
                    SessionGpsData sessiongpsdata2 = arraylist.get(0);
                    // Every point older than the sample is used up, and the last one becomes the
                    // lower anchor. The loop then checks the next point against the same sample.
                    if (heartratedatanew.getTimestamp() > sessiongpsdata2.getSystemTimestamp())
                    {
                        arraylist.remove(0);
                        sessiongpsdata = sessiongpsdata2;
                    } else
                    if (heartratedatanew.getTimestamp() < sessiongpsdata2.getSystemTimestamp())
                    {
                        // If both anchors share a timestamp, interpolation would divide by zero,
                        // so the sample keeps the distance it already has.
                        if (sessiongpsdata2.getSystemTimestamp() - sessiongpsdata.getSystemTimestamp() > 0L)
                        {
                            heartratedatanew.setDistance(interpolateDistance(sessiongpsdata2, sessiongpsdata, heartratedatanew));
                        }
                        flag = true;
                    } else
                    {
                        LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("set distance equal timestamp: ").append(sessiongpsdata2.getDistance()).toString());
                        // Equal timestamps copy the point's distance, truncated to whole meters.
                        heartratedatanew.setDistance((int)sessiongpsdata2.getDistance());
                        flag = true;
                    }
                } else
                {
                    // no more GPS points: interpolate towards the session end
                    LogFacade.debug("GoogleFitImportHelper", "in fake pos");
                    // The upper anchor is built from the summary's end time and total distance, so
                    // the summary distance must already be set.
                    heartratedatanew.setDistance(interpolateDistance(new SessionGpsData(new Location(""), 0, sessionsummary.getDistance(), sessionsummary.getEndTime(), 0.0F, 0.0F, 0L), sessiongpsdata, heartratedatanew));
                    flag = true;
                }
            }
        }
    }

    /**
     * Takes average and maximum from the first point of the first data set only, truncated to int.
     * Other fields are ignored. A null or empty list leaves the summary unchanged.
     */
    private static void applyHeartRateSummary(List<DataSet> list, SessionSummary sessionsummary)
    {
        if (list != null)
        {
            if (list.size() > 0 && ((DataSet)list.get(0)).getDataPoints().size() > 0)
            {
                LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("HeartRate DataSet DataPoint size: ").append(((DataSet)list.get(0)).getDataPoints().size()).toString());
                DataPoint datapoint = (DataPoint)((DataSet)list.get(0)).getDataPoints().get(0);
                Iterator iterator = datapoint.getDataType().getFields().iterator();
                do
                {
                    if (!iterator.hasNext())
                    {
                        break;
                    }
                    Field field = (Field)iterator.next();
                    LogFacade.info("GoogleFitImportHelper", (new StringBuilder()).append("\tField: ").append(field.getName()).append(" Value: ").append(((DataPoint)((DataSet)list.get(0)).getDataPoints().get(0)).getValue(field)).toString());
                    if (field.equals(Field.FIELD_AVERAGE))
                    {
                        sessionsummary.setAvgHeartRate((int)datapoint.getValue(field).asFloat());
                    } else
                    if (field.equals(Field.FIELD_MAX))
                    {
                        sessionsummary.setMaxHeartRate((int)datapoint.getValue(field).asFloat());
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
     * Fit reports speed in m/s, and the factor 3.6 turns it into km/h, e.g. 5 m/s becomes 18 km/h.
     * A null or empty list leaves the summary unchanged.
     */
    private static void applySpeedSummary(List<DataSet> list, SessionSummary sessionsummary)
    {
        if (list != null && list.size() > 0 && ((DataSet)list.get(0)).getDataPoints().size() > 0)
        {
            DataPoint datapoint = (DataPoint)((DataSet)list.get(0)).getDataPoints().get(0);
            Iterator iterator = datapoint.getDataType().getFields().iterator();
            while (iterator.hasNext()) 
            {
                Field field = (Field)iterator.next();
                LogFacade.info("GoogleFitImportHelper", (new StringBuilder()).append("\tField: ").append(field.getName()).append(" Value: ").append(datapoint.getValue(field)).toString());
                if (field.equals(Field.FIELD_AVERAGE))
                {
                    sessionsummary.setAvgSpeed(datapoint.getValue(field).asFloat() * 3.6F);
                } else
                if (field.equals(Field.FIELD_MAX))
                {
                    sessionsummary.setMaxSpeed(datapoint.getValue(field).asFloat() * 3.6F);
                }
            }
        }
    }

    /**
     * The list must not be null. One sample is made for every BPM field in every point of every
     * data set. The offset is measured from session start l, e.g. 5,000,000,000 ns with start
     * 1,000 ms gives timestamp 5,000 ms and offset 4,000.
     */
    private static List<HeartRateDataNew> extractHeartRateData(List<DataSet> list, long l)
    {
        ArrayList<HeartRateDataNew> arraylist = new ArrayList<HeartRateDataNew>();
        Iterator<DataSet> iterator = list.iterator();
        while (iterator.hasNext()) 
        {
            Iterator<DataPoint> iterator1 = iterator.next().getDataPoints().iterator();
            while (iterator1.hasNext()) 
            {
                DataPoint datapoint = iterator1.next();
                Iterator<Field> iterator2 = datapoint.getDataType().getFields().iterator();
                while (iterator2.hasNext()) 
                {
                    Field field = iterator2.next();
                    LogFacade.info("GoogleFitImportHelper", (new StringBuilder()).append("\tField: ").append(field.getName()).append(" Value: ").append(datapoint.getValue(field)).toString());
                    if (field.equals(Field.FIELD_BPM))
                    {
                        // Dividing by 1,000,000 turns nanoseconds into milliseconds. The offset is
                        // cast to int, which holds up to about 24.8 days.
                        arraylist.add(new HeartRateDataNew((int)datapoint.getValue(field).asFloat(), datapoint.getTimestampNanos() / 0xf4240L, (int)(datapoint.getTimestampNanos() / 0xf4240L - l), 0, -1L));
                    }
                }
            }
        }
        return arraylist;
    }

    /**
     * Speed and distance-delta points are paired with location points by index, not by timestamp.
     * Distance adds up in f, so every GPS point carries the distance so far. With no locations,
     * the summary gets zero distance and elevation.
     */
    private static void extractLocationData(List<SessionGpsData> list, List<AltitudeData> list1, List<SpeedData> list2, SessionReadResult sessionreadresult, SessionSummary sessionsummary, Session session)
    {
        List<DataSet> list3 = sessionreadresult.getDataSet(session, DataType.TYPE_LOCATION_SAMPLE);
        List<DataSet> list4 = sessionreadresult.getDataSet(session, DataType.TYPE_SPEED);
        List<DataSet> list5 = sessionreadresult.getDataSet(session, DataType.TYPE_DISTANCE_DELTA);
        // j is the elevation gain, i the elevation loss
        int j = 0;
        float f;
        int i;
        if (list3 != null && list3.size() > 0)
        {
            LogFacade.debug("GoogleFitImportHelper", "Location DataSet greater than 0");
            int j1 = 0;
            f = 0.0F;
            i = 0;
            Location location = null;
            while (j1 < list3.get(0).getDataPoints().size())
            {
                LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("Location DataSet DataPoint size: ").append(list3.get(0).getDataPoints().size()).toString());
                DataPoint datapoint = list3.get(0).getDataPoints().get(j1);
                Location location1 = new Location("");
                location1.setTime(datapoint.getTimestampNanos() / 0xf4240L);
                Iterator<Field> iterator = datapoint.getDataType().getFields().iterator();
                while (iterator.hasNext())
                {
                    Field field = iterator.next();
                    LogFacade.info("GoogleFitImportHelper", (new StringBuilder()).append("\tField: ").append(field.getName()).append(" Value: ").append(datapoint.getValue(field)).toString());
                    if (field.equals(Field.FIELD_LATITUDE))
                    {
                        location1.setLatitude(datapoint.getValue(field).asFloat());
                    } else
                    if (field.equals(Field.FIELD_LONGITUDE))
                    {
                        location1.setLongitude(datapoint.getValue(field).asFloat());
                    } else
                    if (field.equals(Field.FIELD_ACCURACY))
                    {
                        location1.setAccuracy(datapoint.getValue(field).asFloat());
                    } else
                    if (field.equals(Field.FIELD_ALTITUDE))
                    {
                        location1.setAltitude(datapoint.getValue(field).asFloat());
                        if (location != null)
                        {
                            // The difference is truncated toward zero before it is summed, e.g.
                            // going from 100.0 to 101.7 adds 1 to the gain.
                            int l = (int)(location1.getAltitude() - location.getAltitude());
                            if (l < 0)
                            {
                                i += Math.abs(l);
                            } else
                            {
                                j += Math.abs(l);
                            }
                        }
                    }
                }
                if (list4 != null && list4.size() > 0 && list4.get(0).getDataPoints().size() > j1)
                {
                    LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("Speed DataSet DataPoint size: ").append(list4.get(0).getDataPoints().size()).toString());
                    // Speed is only set when a speed point exists at this index. Otherwise it
                    // keeps the Location default.
                    location1.setSpeed(getFieldValue(list4, Field.FIELD_SPEED, true, j1).floatValue() * 3.6F);
                }
                if (list5 != null && list5.size() > 0 && list5.get(0).getDataPoints().size() > j1)
                {
                    LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("DistanceDelta DataSet DataPoint size: ").append(list5.get(0).getDataPoints().size()).toString());
                    f += getFieldValue(list5, Field.FIELD_DISTANCE, true, j1).floatValue();
                } else
                {
                    LogFacade.debug("GoogleFitImportHelper", "DistanceDelta DataSet DataPoint size: 0");
                }
                // Run time is milliseconds since session start, cast to int.
                SessionGpsData sessiongpsdata = new SessionGpsData(location1, (int)(location1.getTime() - sessionsummary.getStartTime()), f, location1.getTime(), j, i, -1L);
                list.add(sessiongpsdata);
                AltitudeData altitudedata = new AltitudeData(sessiongpsdata.getLocationTimestamp(), sessiongpsdata.getLocationTimestamp(), sessiongpsdata.getAltitude(), sessiongpsdata.getAltitude());
                altitudedata.setElevationGain(sessiongpsdata.getElevationGain());
                altitudedata.setElevationLoss(sessiongpsdata.getElevationLoss());
                altitudedata.setDistance(sessiongpsdata.getDistance());
                altitudedata.setDuration(sessiongpsdata.getRunTime());
                list1.add(altitudedata);
                list2.add(new SpeedData(location1.getTime(), location1.getTime(), location1.getSpeed(), f, Sensor.SourceType.SPEED_GPS));
                j1++;
                // The current point is remembered only after its fields are read, so the altitude
                // difference is always taken against the previous point.
                location = location1;
            }
            // add the distance deltas that have no matching location point
            if (list5 != null && list5.size() > 0 && list5.get(0).getDataPoints().size() > 0)
            {
                // Starts after the last location index, so it only runs when there are more deltas
                // than locations. Those deltas add to the total but create no GPS points.
                for (int i1 = list3.get(0).getDataPoints().size(); i1 < list5.get(0).getDataPoints().size(); i1++)
                {
                    LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("DistanceDelta DataSet DataPoint size: ").append(list5.get(0).getDataPoints().size()).toString());
                    f += getPointFieldValue(list5.get(0).getDataPoints().get(i1), Field.FIELD_DISTANCE, true).floatValue();
                }
            }
        } else
        {
            f = 0.0F;
            i = 0;
        }
        sessionsummary.setElevationGain(j);
        sessionsummary.setElevationLoss(i);
        sessionsummary.setDistance(f);
    }

    /**
     * Reads a field from point i of the first data set. Returns Integer 0 when the list is null or
     * empty, or i is out of range.
     */
    private static Number getFieldValue(List<DataSet> list, Field field, boolean flag, int i)
    {
        Number number;
        if (list != null && list.size() > 0 && ((DataSet)list.get(0)).getDataPoints().size() > i)
        {
            number = getPointFieldValue((DataPoint)((DataSet)list.get(0)).getDataPoints().get(i), field, flag);
        } else
        {
            number = Integer.valueOf(0);
        }
        return number;
    }

    /**
     * Returns an empty string for a null context or when the lookup throws NullPointerException.
     * An uninstalled package gets the "unknown" string resource.
     */
    public static String getAppName(Context context, String s)
    {
        String s1;
        if (context != null)
        {
            PackageManager packagemanager = context.getPackageManager();
            ApplicationInfo applicationinfo1 = null;
            s1 = "";
            try
            {
                applicationinfo1 = packagemanager.getApplicationInfo(s, 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // unknown package: fall back to the generic label below
            }
            catch (NullPointerException e)
            {
                return s1;
            }
            s1 = applicationinfo1 != null ? (String)packagemanager.getApplicationLabel(applicationinfo1) : context.getString(R.string.unknown);
        } else
        {
            s1 = "";
        }
        return s1;
    }

    /**
     * The first matching field wins. The flag picks asFloat or asInt, so it has to match the
     * field's format. A missing field gives Integer 0.
     */
    private static Number getPointFieldValue(DataPoint datapoint, Field field, boolean flag)
    {
        Number number;
        Iterator<Field> iterator = datapoint.getDataType().getFields().iterator();
        while (iterator.hasNext())
        {
            Field field1 = iterator.next();
            LogFacade.info("GoogleFitImportHelper", (new StringBuilder()).append("\tField: ").append(field1.getName()).append(" Value: ").append(datapoint.getValue(field1)).toString());
            if (field1.equals(field))
            {
                if (flag)
                {
                    number = Float.valueOf(datapoint.getValue(field1).asFloat());
                } else
                {
                    number = Integer.valueOf(datapoint.getValue(field1).asInt());
                }
                return number;
            }
        }
        number = Integer.valueOf(0);
        return number;
    }

    /**
     * Sessions whose identifier is already imported for the current user are skipped. The order
     * below matters: start time is needed by the heart-rate and location steps, and the location
     * step sets the distance used when assigning distance to heart-rate samples.
     */
    public static void importSession(Context context, Session session, SessionReadResult sessionreadresult)
    {
        SessionSummary sessionsummary = new SessionSummary();
        LogFacade.debug("GoogleFitImportHelper", (new StringBuilder()).append("Package name session: ").append(session.getAppPackageName()).append(", package name app: ").append(context.getApplicationContext().getPackageName()).toString());
        String s = session.getIdentifier();
        if (SessionDatabase.getInstance(context).isSessionImported(s, ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get()))
        {
            LogFacade.debug("GoogleFitImportHelper", "already in db");
        } else
        {
            sessionsummary.setStartTime(session.getStartTime(TimeUnit.MILLISECONDS));
            sessionsummary.setEndTime(session.getEndTime(TimeUnit.MILLISECONDS));
            sessionsummary.setSportType(ActivityTypes.getActivityTypeId(session.getActivity()));
            // Duration comes from the first point only, read as an int, and is 0 when absent.
            sessionsummary.setDuration(getDuration(sessionreadresult.getDataSet(session, DataType.AGGREGATE_ACTIVITY_SUMMARY)));
            applyHeartRateSummary(sessionreadresult.getDataSet(session, DataType.AGGREGATE_HEART_RATE_SUMMARY), sessionsummary);
            applySpeedSummary(sessionreadresult.getDataSet(session, DataType.AGGREGATE_SPEED_SUMMARY), sessionsummary);
            // Calories are truncated to int, and are 0 when no data set or point exists.
            sessionsummary.setCalories((int)getFieldValue(sessionreadresult.getDataSet(session, DataType.TYPE_CALORIES_EXPENDED), Field.FIELD_CALORIES, true, 0).floatValue());
            List<HeartRateDataNew> list = extractHeartRateData(sessionreadresult.getDataSet(session, DataType.TYPE_HEART_RATE_BPM), sessionsummary.getStartTime());
            sessionsummary.setPause(getActivitySegmentDuration(sessionreadresult.getDataSet(session, DataType.TYPE_ACTIVITY_SEGMENT)));
            ArrayList<SessionGpsData> arraylist = new ArrayList<SessionGpsData>();
            ArrayList<SpeedData> arraylist1 = new ArrayList<SpeedData>();
            ArrayList<AltitudeData> arraylist2 = new ArrayList<AltitudeData>();
            // Must run before distances are assigned, because it fills the GPS list and sets the
            // summary distance and elevation.
            extractLocationData(arraylist, arraylist2, arraylist1, sessionreadresult, sessionsummary, session);
            // Without a speed summary or calories from the other app, both are worked out as for a
            // recorded session: from distance and duration, and from the user's weight and gender.
            if (sessionsummary.getAvgSpeed() == 0)
            {
                sessionsummary.setAvgSpeed(LocationDistanceUtil.calculateAverageSpeed((long)sessionsummary.getDistance(), sessionsummary.getDuration()));
            }
            if (sessionsummary.getCalories() == 0)
            {
                sessionsummary.setCalories(LocationDistanceUtil.calculateCalories(sessionsummary.getAvgSpeed(), sessionsummary.getDuration(), ViewModel.getInstance().getSettingsViewModel().getUserSettings().weight.get(), sessionsummary.getSportType(), ViewModel.getInstance().getSettingsViewModel().getUserSettings().gender.get().equalsIgnoreCase("m")));
            }
            if (!list.isEmpty() && !arraylist.isEmpty())
            {
                // A copy is passed because points are removed from it. The full list is still
                // stored below.
                assignDistanceToHeartRate(list, (ArrayList)arraylist.clone(), sessionsummary);
            }
            // Sessions with GPS points count as basic workouts, and those without as manual
            // entries.
            if (arraylist.size() > 0)
            {
                sessionsummary.setTracesLoaded(true);
                sessionsummary.setWorkoutType(WorkoutType.Type.BasicWorkout.getCode());
            } else
            {
                sessionsummary.setWorkoutType(WorkoutType.Type.ManualEntry.getCode());
            }
            // The returned id links the stored traces to this summary.
            int i = SessionDatabase.getInstance(context).insertSession(sessionsummary);
            SessionDatabase.getInstance(context).insertSessionData(i, arraylist, list, arraylist1, arraylist2, null, null, true, session.getIdentifier(), session.getAppPackageName());
        }
    }

    public static long getDuration(List<DataSet> list)
    {
        return getFieldValue(list, Field.FIELD_DURATION, false, 0).intValue();
    }

    /**
     * Linear interpolation between the earlier anchor (second argument) and the later one (first
     * argument), truncated to int. The anchors must have different timestamps. Example: anchors at
     * 1,000 ms and 0 m and at 3,000 ms and 100 m give 50 m for a sample at 2,000 ms.
     */
    private static int interpolateDistance(SessionGpsData sessiongpsdata, SessionGpsData sessiongpsdata1, HeartRateDataNew heartratedatanew)
    {
        long l = sessiongpsdata.getSystemTimestamp();
        long l1 = sessiongpsdata1.getSystemTimestamp();
        float f = sessiongpsdata.getDistance();
        float f1 = sessiongpsdata1.getDistance();
        return (int)((f - f1) / (l - l1) * (heartratedatanew.getTimestamp() - l1) + f1);
    }
}
