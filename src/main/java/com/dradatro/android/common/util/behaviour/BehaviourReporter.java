/*
 * Counts occurrences of behaviour ids in the content provider. For evaluateRules, it also checks
 * rules against the stored records and queues the satisfied ones on the host. Both methods work on
 * an AsyncTask background thread: they load records through BehaviourContentProviderManager,
 * increment the count, stamp the current time and save. evaluateRules also waits briefly for the
 * host to be started before evaluating, and turns each satisfied rule into a BehaviourAction on
 * the host's tracker.
 */
package com.dradatro.android.common.util.behaviour;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.contentProvider.behaviour.BehaviourContentProviderManager;
import com.dradatro.android.common.ui.activities.base.ActivityHost;
import com.dradatro.android.common.util.log.LogFacade;

import java.util.ArrayList;
import java.util.List;

public final class BehaviourReporter {
    /**
     * rules may be null or empty, in which case only the count for behaviourId is updated, and
     * only when the host has an activity.
     */
    public static <T> void evaluateRules(final long behaviourId, final ActivityHost host, final BehaviourRule... rules) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected final Void doInBackground(Void[] params) {
                // Holds behaviourId plus every id each rule asks for, duplicates included, so one
                // query returns all records the rules need, keyed by id.
                List<Long> behaviourIds = new ArrayList<Long>();
                behaviourIds.add(behaviourId);

                if (rules != null) {
                    for (final BehaviourRule behaviourRule : rules) {
                        for (long requestedBehaviourId : behaviourRule.getRequestedIds()) {
                            behaviourIds.add(requestedBehaviourId);
                        }
                    }
                }

                Activity activity = host.getActivity();

                // Without an activity nothing is read, counted or saved.
                if (activity != null) {
                    LongSparseArray<BehaviourRecord> ruleRecords = BehaviourContentProviderManager.getInstance(activity.getApplicationContext()).getBehaviours(behaviourIds);
                    BehaviourRecord record = ruleRecords.get(behaviourId);
                    record.incrementCount();

                    // A NullPointerException anywhere in this block is logged and skips the save
                    // below, so the raised count is then not stored.
                    try {
                        // wait max. 5 seconds for activity to be visible
                        int sleeptime = 0;

                        // Polls every 200 ms, and sleeptime is raised before each sleep. If the
                        // host never starts, the loop ends after at most 26 sleeps, about 5.2 s.
                        while (!host.isStarted() && sleeptime <= 5000) {
                            sleeptime += 200;

                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                LogFacade.error("BehaviourReporterUtil", "Error during waiting for activity to be visible", e);
                            }
                        }

                        if (rules != null) {
                            for (BehaviourRule rule : rules) {
                                if (host != null) {
                                    // If the host is still not started after the wait, the rules
                                    // are skipped and not queued, but the record is still saved.
                                    if (host.isStarted()) {
                                        if (rule.evaluate(ruleRecords)) {
                                            host.getTracker().enqueue(new BehaviourAction(rule));
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                        }

                        // The timestamp is set only after evaluation, so rules saw the already
                        // raised count but the previous timestamp of the same record object.
                        record.setTimestamp(System.currentTimeMillis());

                        BehaviourContentProviderManager.getInstance(activity.getApplicationContext()).saveBehaviour(record);

                    } catch (NullPointerException npe) {
                        LogFacade.error("BehaviourReporterUtil", "NPE during evalation of rules in BehaviourReporterUtil", npe);
                    }
                }

                return null;
            }
        }.execute();
    }

    /**
     * Counts one occurrence without evaluating any rules, and a null context makes it a no-op.
     * Only the application context is captured by the background task.
     */
    public static void recordBehaviour(final long behaviourId, final Context ctx) {
        if (ctx != null) {
            final Context appContext = ctx.getApplicationContext();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected final Void doInBackground(Void[] params) {
                    BehaviourRecord record = BehaviourContentProviderManager.getInstance(appContext).getBehaviour(behaviourId);
                    record.incrementCount();
                    record.setTimestamp(System.currentTimeMillis());
                    BehaviourContentProviderManager.getInstance(appContext).saveBehaviour(record);

                    return null;
                }
            }.execute();
        }
    }
}
