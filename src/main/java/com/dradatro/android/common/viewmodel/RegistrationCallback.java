package com.dradatro.android.common.viewmodel;

/**
 * Told whether a registration made the account.
 */
public interface RegistrationCallback {

    void registrationDone(boolean success);
}
