/*
 * Contract for a Now card source: its card type, whether to show it, its time window, period, sync
 * action and state, and building the card.
 */
package com.dradatro.android.notification.googleNow.cards;

import com.google.api.services.now.model.Card;

import java.util.Calendar;

public interface CardSource {

    int getCardType();

    boolean hasRecordInRange();

    boolean isEligible();

    Calendar getStartTime();

    Calendar getEndTime();

    BaseCard.Period getPeriod();

    BaseCard.Action getAction();

    void updateState();

    Card buildCard();

    boolean shouldShow();

}
