// Stand-in for the fitness store of Google Play services: the sessions and data that apps of this device inserted, kept in memory.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The store lives in memory for this process only, keyed by package name with no account involved,
 * so its data is lost when the process ends; Google Fit keeps data on its servers for the
 * signed-in account.
 */
public final class FitnessStore {
    static final int API_NOT_CONNECTED = 17;
    private static final String AGGREGATOR = "com.google.android.gms";
    private static final FitnessStore INSTANCE = new FitnessStore();

    private static final class Stored {
        final Session session;
        final List<DataSet> dataSets;
        final List<DataPoint> aggregates;

        Stored(Session session, List<DataSet> dataSets, List<DataPoint> aggregates) {
            this.session = session;
            this.dataSets = dataSets;
            this.aggregates = aggregates;
        }
    }

    private final List<Stored> sessions = new ArrayList<Stored>();

    private FitnessStore() {
    }

    public static FitnessStore get() {
        return INSTANCE;
    }

    /** Every session in the store, of all apps. */
    public synchronized List<Session> getSessions() {
        List<Session> result = new ArrayList<Session>();
        for (Stored stored : sessions) {
            result.add(stored.session);
        }
        return result;
    }

    /**
     * getSessions and clear have no counterpart in the fitness APIs; they see and reset the
     * sessions of all apps and skip the connection check that the API classes make.
     */
    public synchronized void clear() {
        sessions.clear();
    }

    synchronized void insert(String packageName, SessionInsertRequest request) {
        Session session = request.getSession();
        session.setAppPackageName(packageName);
        for (Iterator<Stored> it = sessions.iterator(); it.hasNext(); ) {
            Session other = it.next().session;
            if (packageName.equals(other.getAppPackageName()) && session.getIdentifier().equals(other.getIdentifier())) {
                it.remove();
            }
        }
        sessions.add(new Stored(session, new ArrayList<DataSet>(request.getDataSets()), new ArrayList<DataPoint>(request.getAggregateDataPoints())));
    }

    synchronized SessionReadResult read(String packageName, SessionReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        List<Session> found = new ArrayList<Session>();
        Map<Session, List<DataSet>> dataSets = new HashMap<Session, List<DataSet>>();
        for (Stored stored : sessions) {
            Session session = stored.session;
            String owner = session.getAppPackageName();
            if (!request.includeSessionsFromAllApps() && !packageName.equals(owner)) {
                continue;
            }
            if (request.getExcludedPackages().contains(owner)) {
                continue;
            }
            if (request.getSessionId() != null && !request.getSessionId().equals(session.getIdentifier())) {
                continue;
            }
            if (session.getStartTime(TimeUnit.MILLISECONDS) > end || session.getEndTime(TimeUnit.MILLISECONDS) < start) {
                continue;
            }
            found.add(session);
            List<DataSet> sets = new ArrayList<DataSet>();
            for (DataType type : request.getDataTypes()) {
                sets.addAll(dataSetsOf(stored, type));
            }
            dataSets.put(session, sets);
        }
        return new SessionReadResult(new Status(0), found, dataSets);
    }

    synchronized void delete(String packageName, DataDeleteRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        for (Iterator<Stored> it = sessions.iterator(); it.hasNext(); ) {
            Stored stored = it.next();
            if (!packageName.equals(stored.session.getAppPackageName())) {
                continue;
            }
            if (request.deleteAllSessions() && stored.session.getStartTime(TimeUnit.MILLISECONDS) >= start
                    && stored.session.getEndTime(TimeUnit.MILLISECONDS) <= end) {
                it.remove();
            } else if (request.deleteAllData()) {
                List<DataSet> kept = new ArrayList<DataSet>();
                for (DataSet set : stored.dataSets) {
                    DataSet copy = DataSet.create(set.getDataSource());
                    for (DataPoint point : set.getDataPoints()) {
                        long t = point.getTimestamp(TimeUnit.MILLISECONDS);
                        if (t < start || t > end) {
                            copy.add(point);
                        }
                    }
                    kept.add(copy);
                }
                stored.dataSets.clear();
                stored.dataSets.addAll(kept);
            }
        }
    }

    /** The points of one type within the session, one set per source; summaries are computed when none was inserted. */
    private List<DataSet> dataSetsOf(Stored stored, DataType type) {
        long start = stored.session.getStartTime(TimeUnit.MILLISECONDS);
        long end = stored.session.getEndTime(TimeUnit.MILLISECONDS);
        Map<DataSource, DataSet> bySource = new LinkedHashMap<DataSource, DataSet>();
        for (DataPoint point : stored.aggregates) {
            if (point.getDataType().equals(type)) {
                add(bySource, point);
            }
        }
        for (DataSet set : stored.dataSets) {
            if (!set.getDataType().equals(type)) {
                continue;
            }
            for (DataPoint point : set.getDataPoints()) {
                long t = point.getTimestamp(TimeUnit.MILLISECONDS);
                if (t >= start && t <= end) {
                    add(bySource, point);
                }
            }
        }
        List<DataSet> result = new ArrayList<DataSet>(bySource.values());
        if (result.isEmpty()) {
            DataSet summary = summarize(stored, type);
            if (summary != null) {
                result.add(summary);
            }
        }
        return result;
    }

    private static void add(Map<DataSource, DataSet> bySource, DataPoint point) {
        DataSet set = bySource.get(point.getDataSource());
        if (set == null) {
            set = DataSet.create(point.getDataSource());
            bySource.put(point.getDataSource(), set);
        }
        set.add(point);
    }

    private DataSet summarize(Stored stored, DataType type) {
        if (type.equals(DataType.AGGREGATE_ACTIVITY_SUMMARY)) {
            return activitySummary(stored);
        } else if (type.equals(DataType.AGGREGATE_HEART_RATE_SUMMARY)) {
            return valueSummary(stored, type, DataType.TYPE_HEART_RATE_BPM, Field.FIELD_BPM);
        } else if (type.equals(DataType.AGGREGATE_SPEED_SUMMARY)) {
            return valueSummary(stored, type, DataType.TYPE_SPEED, Field.FIELD_SPEED);
        }
        return null;
    }

    /** One point per activity: its time and number of segments; the whole session when it has no segments. */
    private DataSet activitySummary(Stored stored) {
        DataSet set = DataSet.create(aggregateSource(DataType.AGGREGATE_ACTIVITY_SUMMARY));
        long start = stored.session.getStartTime(TimeUnit.MILLISECONDS);
        long end = stored.session.getEndTime(TimeUnit.MILLISECONDS);
        DataPoint own = set.createDataPoint().setTimeInterval(start, end, TimeUnit.MILLISECONDS);
        own.getValue(Field.FIELD_ACTIVITY).setActivity(stored.session.getActivity());
        Map<Integer, long[]> byActivity = new LinkedHashMap<Integer, long[]>();
        byActivity.put(own.getValue(Field.FIELD_ACTIVITY).asInt(), new long[]{0, 0});
        boolean hasSegments = false;
        for (DataSet segments : dataSetsOf(stored, DataType.TYPE_ACTIVITY_SEGMENT)) {
            for (DataPoint segment : segments.getDataPoints()) {
                hasSegments = true;
                int activity = segment.getValue(Field.FIELD_ACTIVITY).asInt();
                long[] sum = byActivity.get(activity);
                if (sum == null) {
                    sum = new long[]{0, 0};
                    byActivity.put(activity, sum);
                }
                sum[0] += segment.getEndTime(TimeUnit.MILLISECONDS) - segment.getStartTime(TimeUnit.MILLISECONDS);
                sum[1]++;
            }
        }
        if (!hasSegments) {
            byActivity.put(own.getValue(Field.FIELD_ACTIVITY).asInt(), new long[]{end - start, 1});
        }
        for (Map.Entry<Integer, long[]> entry : byActivity.entrySet()) {
            if (entry.getValue()[1] == 0) {
                continue;
            }
            DataPoint point = set.createDataPoint().setTimeInterval(start, end, TimeUnit.MILLISECONDS);
            point.getValue(Field.FIELD_ACTIVITY).setInt(entry.getKey());
            point.getValue(Field.FIELD_DURATION).setInt((int) entry.getValue()[0]);
            point.getValue(Field.FIELD_NUM_SEGMENTS).setInt((int) entry.getValue()[1]);
            set.add(point);
        }
        return set;
    }

    /** Average, maximum and minimum of a sampled value; null without samples. */
    private DataSet valueSummary(Stored stored, DataType summaryType, DataType sampleType, Field field) {
        float sum = 0;
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        int count = 0;
        for (DataSet samples : dataSetsOf(stored, sampleType)) {
            for (DataPoint sample : samples.getDataPoints()) {
                float value = sample.getValue(field).asFloat();
                sum += value;
                max = Math.max(max, value);
                min = Math.min(min, value);
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        DataSet set = DataSet.create(aggregateSource(summaryType));
        set.add(set.createDataPoint()
                .setTimeInterval(stored.session.getStartTime(TimeUnit.MILLISECONDS), stored.session.getEndTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS)
                .setFloatValues(sum / count, max, min));
        return set;
    }

    private static DataSource aggregateSource(DataType type) {
        return new DataSource.Builder().setAppPackageName(AGGREGATOR).setDataType(type).setName("aggregated").setType(DataSource.TYPE_DERIVED).build();
    }
}
