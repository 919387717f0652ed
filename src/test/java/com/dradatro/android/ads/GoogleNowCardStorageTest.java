/*
 * Drives GoogleNowCardStorage with a fixed card source and explicit dates to check the stored id
 * and the state computed from the card's time window. Before any info is stored, the card is idle.
 * After storeCardInfo, the state depends on where the given time falls against the start and end
 * times. clearCard removes the id again.
 */
package com.dradatro.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dradatro.android.notification.googleNow.cards.BaseCard;
import com.dradatro.android.notification.googleNow.cards.CardSource;
import com.dradatro.android.util.GoogleNowCardStorage;
import com.google.api.services.now.model.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The state a card is in follows from its stored trigger times and today's date.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleNowCardStorageTest {

    /** A daily card from 12:00 to 20:00 on 10 March. */
    private static final class DailyCard implements CardSource {
        /**
         * A fixed type number; the card's other answers are also constant, so only the date passed
         * to getCardState varies.
         */
        public int getCardType() { return 99; }
        public boolean hasRecordInRange() { return true; }
        public boolean isEligible() { return true; }
        /**
         * The window runs from 12:00 to 20:00 on the 10th, as built by at.
         */
        public Calendar getStartTime() { return at(10, 12); }
        public Calendar getEndTime() { return at(10, 20); }
        public BaseCard.Period getPeriod() { return BaseCard.Period.day; }
        public BaseCard.Action getAction() { return BaseCard.Action.update; }
        public void updateState() { }
        public Card buildCard() { return null; }
        public boolean shouldShow() { return true; }
    }

    private static Calendar at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes the minutes, seconds and milliseconds left over from the current
        // time, so equal arguments give equal instants.
        c.clear();
        c.set(2024, Calendar.MARCH, day, hour, 0, 0);
        return c;
    }

    @Test
    public void stateFollowsTriggersAndDate() {
        Context context = RuntimeEnvironment.getApplication();
        CardSource card = new DailyCard();

        // Nothing is stored yet, so even a time before the window counts as idle.
        assertEquals(BaseCard.State.idle, GoogleNowCardStorage.getCardState(context, card, at(10, 9)));
        assertNull(GoogleNowCardStorage.getCardId(context, card));

        GoogleNowCardStorage.storeCardInfo(context, card, "card1");
        assertEquals("card1", GoogleNowCardStorage.getCardId(context, card));
        // 09:00 falls before the window, 15:00 inside it and 21:00 after it; 09:00 on the 11th is
        // a later day, which is idle again.
        assertEquals(BaseCard.State.scheduledInFuture, GoogleNowCardStorage.getCardState(context, card, at(10, 9)));
        assertEquals(BaseCard.State.active, GoogleNowCardStorage.getCardState(context, card, at(10, 15)));
        assertEquals(BaseCard.State.expired, GoogleNowCardStorage.getCardState(context, card, at(10, 21)));
        assertEquals(BaseCard.State.idle, GoogleNowCardStorage.getCardState(context, card, at(11, 9)));

        GoogleNowCardStorage.clearCard(context, card);
        assertNull(GoogleNowCardStorage.getCardId(context, card));
    }
}
