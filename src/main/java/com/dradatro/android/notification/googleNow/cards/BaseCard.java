/*
 * Base for Now card sources: it captures the current time once and loads the card's state at
 * construction. A card is shown only if it is eligible and has a record in range.
 */
package com.dradatro.android.notification.googleNow.cards;

import android.content.Context;

import java.util.Calendar;

public abstract class BaseCard implements CardSource {
    final Context context;
    final Calendar now;
    State state;

    public BaseCard(Context context) {
        this.context = context;
        now = Calendar.getInstance();
        // Runs before subclass constructor bodies, so updateState may rely only on context and
        // now.
        updateState();
    }

    public enum Period {
        day,
        week,
        month
    }

    public enum State {
        expired,
        active,
        scheduledInFuture,
        idle
    }

    public enum Action {
        update,
        delete,
        upload,
        none
    }

    @Override
    public final boolean shouldShow() {
        return isEligible() && hasRecordInRange();
    }
}
