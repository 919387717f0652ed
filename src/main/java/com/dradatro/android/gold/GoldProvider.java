/*
 * Keeps one process-wide object that loads benefit metadata in the background and serves gold
 * SKUs. The first getInstance call creates it, and its constructor starts MetadataLoader on the
 * shared thread pool at once. When loading succeeds, the result is stored in metadata and posted
 * as a sticky EventBus event. Until then, getCategory and getBenefit return null. The monthly and
 * yearly SKUs are read lazily from the project configuration and cached until invalidate drops
 * them.
 */
package com.dradatro.android.gold;

import android.content.Context;
import android.os.AsyncTask;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.gold.model.BenefitCategory;
import com.dradatro.android.gold.model.BenefitData;
import com.dradatro.android.gold.model.GoldBenefit;
import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.gold.events.GoldSkusChangedEvent;

import de.greenrobot.event.EventBus;

public class GoldProvider {
    private static GoldProvider instance;
    private BenefitData metadata;
    private String monthlySku;
    private String yearlySku;

    /**
     * Runs loadGoldConfig off the main thread, while onPostExecute runs on the main thread, so
     * metadata is only written there.
     */
    private final class MetadataLoader extends AsyncTask {
        private Context context;

        public MetadataLoader(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            return GoldNavigation.loadGoldConfig(this.context);
        }

        @Override
        protected void onPostExecute(Object data) {
            super.onPostExecute((BenefitData) data);
            if (data != null) {
                GoldProvider.this.metadata = (BenefitData) data;
                // Posted sticky so that subscribers registering after the load still receive the
                // metadata.
                EventBus.getDefault().postSticky(GoldProvider.this.metadata);
                return;
            }
            Logger.LogFacade.error("GoldProvider", "Error loading json metadata");
        }
    }

    private GoldProvider(Context context) {
        new MetadataLoader(context.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * The second null check, inside the lock, stops two threads that both passed the first check
     * from each creating an instance and starting a loader.
     */
    public static GoldProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (GoldProvider.class) {
                if (instance == null) {
                    instance = new GoldProvider(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The next getInstance builds a new instance and starts a fresh load. A loader that is already
     * running still completes against the old instance and posts its sticky event.
     */
    public static void clearInstance() {
        instance = null;
    }

    public final BenefitCategory getCategory(String key) {
        // Null while the load is still running or after it failed.
        if (this.metadata == null) {
            return null;
        }
        return this.metadata.categoriesByKey.get(key);
    }

    public final GoldBenefit getBenefit(String key) {
        if (this.metadata == null) {
            return null;
        }
        return this.metadata.findBenefit(key);
    }

    public static String[] getAllGoldSkus2() {
        return ApplicationStatus.getInstance().getProjectConfiguration().getAllGoldSkus();
    }

    // 0 selects the yearly SKU, any other value the monthly one
    public final String getGoldSku(int duration) {
        if (duration == 0) {
            // Cached after the first read. If the configuration returns null, it is queried again
            // on the next call.
            if (this.yearlySku == null) {
                this.yearlySku = ApplicationStatus.getInstance().getProjectConfiguration().getGoldSkuYearly();
            }
            return this.yearlySku;
        }
        if (this.monthlySku == null) {
            this.monthlySku = ApplicationStatus.getInstance().getProjectConfiguration().getGoldSkuMonthly();
        }
        return this.monthlySku;
    }

    /**
     * Linear scan over the configured SKUs, which are fetched again on every call. A null sku
     * never matches, because equals is called on each configured value.
     */
    public final boolean isGoldSku(String sku) {
        boolean z = false;
        for (String goldsku : getAllGoldSkus2()) {
            if (goldsku.equals(sku)) {
                z = true;
                break;
            }
        }
        return z;
    }

    public final BenefitData getMetadata() {
        return this.metadata;
    }

    /**
     * The next getGoldSku reads the configuration again. Loaded metadata is kept.
     */
    public final void invalidate() {
        this.monthlySku = null;
        this.yearlySku = null;
        EventBus.getDefault().post(new GoldSkusChangedEvent());
    }
}
