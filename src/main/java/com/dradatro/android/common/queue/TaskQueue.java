package com.dradatro.android.common.queue;

import android.os.Handler;

import java.util.LinkedList;

/**
 * Runs its tasks one after the other on the given handler, and only while started (its activity is
 * visible). Stopping drops what is queued.
 */
public class TaskQueue {

    public interface TaskCallback {
        /**
         * @param success whether the task did what it was for
         */
        void onFinished(boolean success);
    }

    private final Handler handler;
    private final LinkedList<QueueTask> tasks = new LinkedList<QueueTask>();
    private QueueTask current;
    private boolean started = false;

    public TaskQueue(Handler handler) {
        this.handler = handler;
    }

    public synchronized void enqueue(QueueTask task) {
        tasks.add(task);
        if (current == null) {
            runNext();
        }
    }

    public synchronized QueueTask getCurrent() {
        return current;
    }

    public synchronized void setStarted(boolean started) {
        this.started = started;
        if (started && current == null) {
            runNext();
        }
    }

    /**
     * Starts the current task again, or the next queued one if none is running.
     */
    public synchronized void runNext() {
        if (!started) {
            return;
        }
        if (current == null) {
            current = tasks.poll();
        }
        final QueueTask task = current;
        if (task != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (TaskQueue.this) {
                        if (current != task || !started) {
                            return;
                        }
                    }
                    task.start(new TaskCallback() {
                        @Override
                        public void onFinished(boolean success) {
                            synchronized (TaskQueue.this) {
                                if (current == task) {
                                    current = null;
                                    runNext();
                                }
                            }
                        }
                    });
                }
            }, task.duration);
        }
    }

    /**
     * Cancels the running task and drops the queued ones.
     */
    public synchronized void clear() {
        if (current != null) {
            current.cancel();
            current = null;
        }
        for (QueueTask task : tasks) {
            task.cancel();
        }
        tasks.clear();
    }
}
