package com.dradatro.android.premium;

import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.contentProvider.trainingPlan.WorkoutRepository;
import com.dradatro.android.gold.GoldProvider;
import com.dradatro.android.gold.manager.GoldState;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * Drops the premium singletons and the event bus, which keep the previous test's application.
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
        // the bus posts to the main looper it was made on; each test has a fresh one
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
