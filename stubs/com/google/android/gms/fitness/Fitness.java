// Stand-in for Google Play services' Fitness: the APIs and scopes of the fitness service, kept in this process's FitnessStore.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Fitness {
    public static final Api<Api.ApiOptions.NotRequiredOptions> HISTORY_API = new Api<Api.ApiOptions.NotRequiredOptions>("Fitness.HISTORY_API");
    public static final Api<Api.ApiOptions.NotRequiredOptions> SESSIONS_API = new Api<Api.ApiOptions.NotRequiredOptions>("Fitness.SESSIONS_API");

    public static final Scope SCOPE_ACTIVITY_READ = new Scope("https://www.googleapis.com/auth/fitness.activity.read");
    public static final Scope SCOPE_ACTIVITY_READ_WRITE = new Scope("https://www.googleapis.com/auth/fitness.activity.write");
    public static final Scope SCOPE_BODY_READ = new Scope("https://www.googleapis.com/auth/fitness.body.read");
    public static final Scope SCOPE_BODY_READ_WRITE = new Scope("https://www.googleapis.com/auth/fitness.body.write");
    public static final Scope SCOPE_LOCATION_READ = new Scope("https://www.googleapis.com/auth/fitness.location.read");
    public static final Scope SCOPE_LOCATION_READ_WRITE = new Scope("https://www.googleapis.com/auth/fitness.location.write");

    /**
     * These are served by FitnessStore inside this process, not by the Google Fit service that the
     * real APIs reach through Google Play services.
     */
    public static final HistoryApi HistoryApi = new HistoryApi();
    public static final SessionsApi SessionsApi = new SessionsApi();

    private Fitness() {
    }
}
