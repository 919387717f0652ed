// Stand-in for Google Play services' fitness SessionReadResult: the sessions read, each with its data sets.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SessionReadResult implements Result {
    private final Status status;
    private final List<Session> sessions;
    private final Map<Session, List<DataSet>> dataSets;

    public SessionReadResult(Status status, List<Session> sessions, Map<Session, List<DataSet>> dataSets) {
        this.status = status;
        this.sessions = Collections.unmodifiableList(new ArrayList<Session>(sessions));
        this.dataSets = dataSets;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public List<Session> getSessions() {
        return sessions;
    }

    public List<DataSet> getDataSet(Session session) {
        // A session that is not in this result gives an empty list here. The fitness API instead
        // throws IllegalArgumentException for a session it did not return.
        List<DataSet> sets = dataSets.get(session);
        return sets != null ? sets : Collections.<DataSet>emptyList();
    }

    /** The session's data sets of one type; empty when the session has none. */
    public List<DataSet> getDataSet(Session session, DataType dataType) {
        List<DataSet> result = new ArrayList<DataSet>();
        for (DataSet set : getDataSet(session)) {
            if (set.getDataType().equals(dataType)) {
                result.add(set);
            }
        }
        return result;
    }
}
