package com.dradatro.android.premium;

import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.contentProvider.trainingPlan.WorkoutRepository;
import com.dradatro.android.gold.GoldProvider;
import com.dradatro.android.gold.manager.GoldState;

import java.lang.reflect.Field;

/**
 * Drops the premium singletons, which keep the previous test's application.
 */
final class Singletons {
    private Singletons() {
    }

    static void reset() throws Exception {
        for (Class<?> type : new Class<?>[] { PurchaseStore.class, WorkoutRepository.class, GoldState.class }) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        GoldProvider.clearInstance();
    }
}
