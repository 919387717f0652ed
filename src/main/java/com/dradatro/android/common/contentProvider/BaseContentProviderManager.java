package com.dradatro.android.common.contentProvider;

/**
 * Base of the content provider managers: runs operations, one at a time, and keeps a simple
 * transaction state around them.
 */
public abstract class BaseContentProviderManager {

    private boolean inTransaction;

    protected synchronized void execute(ContentProviderManagerOperation<?> operation) {
        operation.execute();
    }

    public void begin() {
        inTransaction = true;
    }

    public void commit() {
        inTransaction = false;
    }

    public void rollback() {
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public abstract class ContentProviderManagerOperation<T> {

        private T result;

        public abstract void execute();

        protected void setResult(T result) {
            this.result = result;
        }

        public T getResult() {
            return result;
        }
    }
}
