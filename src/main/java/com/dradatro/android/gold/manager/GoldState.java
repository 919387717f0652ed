/*
 * Holds the app-wide Gold membership state as one lazily created instance. It wraps the gold-user
 * and new-gold-user flags and the stored SubscriptionData, which is converted through
 * GsonDataMapper. It posts GoldStateChangedEvent on the default EventBus whenever the gold-user
 * flag changes or the state is reset. It also creates the purchase and page-tracking groups on
 * first access and keeps them for later calls.
 */
package com.dradatro.android.gold.manager;

import at.dradatro.server.comm.resources.data.user.SubscriptionData;

import com.dradatro.android.common.util.GsonDataMapper;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.gold.events.GoldStateChangedEvent;

import de.greenrobot.event.EventBus;

public final class GoldState {
    public Setting<SubscriptionData> subscription = new Setting<>(SubscriptionData.class, "subscription", null, new GsonDataMapper
            (SubscriptionData.class));
    private Setting<Boolean> goldUser = new Setting<>(Boolean.class, "IsGoldUser", false);
    private Setting<Boolean> newGoldUser = new Setting<>(Boolean.class, "IsNewGoldUser", false);
    private static GoldState instance;
    private GoldPurchaseState purchaseState;
    private GoldPageTracking pageState;

    /**
     * The instance is created on the first call and returned by every later call.
     */
    public static GoldState getInstance() {
        if (instance == null) {
            instance = new GoldState();
        }
        return instance;
    }

    public boolean isGoldUser() {
        return goldUser.get();
    }

    public void setGoldUser(final boolean isGoldUser) {
        // The event is posted only on an actual change, so setting the same value twice in a row
        // posts one event at most.
        if (goldUser.get() != isGoldUser) {
            goldUser.set(isGoldUser);
            EventBus.getDefault().post(new GoldStateChangedEvent());
        }
    }

    /**
     * Always posts the event, even if all three values were already cleared; the purchase and
     * page-tracking settings are left untouched.
     */
    public void reset() {
        goldUser.set(false);
        newGoldUser.set(false);
        subscription.set(null);
        EventBus.getDefault().post(new GoldStateChangedEvent());
    }

    public boolean isNewGoldUser() {
        return newGoldUser.get();
    }

    /**
     * Unlike setGoldUser, this stores the flag without posting any event.
     */
    public void setNewGoldUser(final boolean isNewGoldUser) {
        newGoldUser.set(isNewGoldUser);
    }

    public GoldPurchaseState getPurchaseState() {
        if(purchaseState == null) {
            purchaseState = new GoldPurchaseState();
        }
        return purchaseState;
    }

    public GoldPageTracking getPageState() {
        if(pageState == null) {
            pageState = new GoldPageTracking();
        }
        return pageState;
    }

    /**
     * Reads the stored count and writes it back plus one, then logs the new value; for example, a
     * stored 3 becomes 4 and is logged as "(=4)".
     */
    public void incrementPageCount() {
        int count = getPageState().pageCount.get();
        getPageState().pageCount.set(count + 1);
        LogFacade.verbose("Gold", "pageCount + 1  (=" + (count + 1) + ")");
    }
}
