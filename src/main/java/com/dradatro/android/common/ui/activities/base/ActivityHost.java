/*
 * Exposes an activity, whether it counts as started, and the task queue tied to it.
 */
package com.dradatro.android.common.ui.activities.base;

import android.app.Activity;

import com.dradatro.android.common.queue.TaskQueue;

public interface ActivityHost {
    Activity getActivity();

    boolean isStarted();

    TaskQueue getTracker();
}
