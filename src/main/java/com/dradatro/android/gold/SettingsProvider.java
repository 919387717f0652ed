/*
 * Declares one accessor for the implementer's BillingHelper.
 */
package com.dradatro.android.gold;

import com.dradatro.android.billing.BillingHelper;

public interface SettingsProvider {
    BillingHelper getSettings();
}
