package com.dradatro.android.common.queue;

/**
 * One task of a TaskQueue. It starts duration ms after its turn comes, and tells the queue through
 * the callback when it is done.
 */
public abstract class QueueTask {

    protected long duration = 0;

    public abstract void start(TaskQueue.TaskCallback callback);

    /**
     * Called when the queue drops the task before it finished.
     */
    public void cancel() {
    }

    /**
     * A blocking task consumes the back button while it runs.
     */
    public boolean isBlocking() {
        return false;
    }

    /**
     * A retryable task is started again when a permission request it caused is answered.
     */
    public boolean isRetryable() {
        return false;
    }
}
