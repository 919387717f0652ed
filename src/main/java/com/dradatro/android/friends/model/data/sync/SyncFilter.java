/*
 * Carries the optional filter values of a friendships request; each starts as null, meaning not
 * set.
 */
package com.dradatro.android.friends.model.data.sync;

/**
 * Filters of a friendships request: filter[status], filter[initiator], filter[updated_since].
 */
public class SyncFilter {

    private String status;
    private String initiator;
    /**
     * Public unlike the other two, so it can be written directly as well as through
     * setUpdatedSince.
     */
    public Long updatedSince;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public Long getUpdatedSince() {
        return updatedSince;
    }

    public void setUpdatedSince(Long updatedSince) {
        this.updatedSince = updatedSince;
    }
}
