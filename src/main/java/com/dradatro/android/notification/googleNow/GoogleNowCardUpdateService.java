package com.dradatro.android.notification.googleNow;

import android.app.IntentService;
import android.content.Intent;

import com.google.api.services.now.Now;
import com.google.api.services.now.model.Card;
import com.dradatro.android.notification.googleNow.cards.BaseCard;
import com.dradatro.android.notification.googleNow.cards.CardSource;
import com.dradatro.android.notification.googleNow.cards.MonthlyRecordCard;
import com.dradatro.android.notification.googleNow.cards.MonthlySummaryCard;
import com.dradatro.android.util.GoogleNowCardStorage;

/**
 * Started after a session sync: brings each Google Now card up to date. A card that should show is
 * built and sent, and its trigger times and id are stored; a card whose action is delete is removed
 * and its stored state cleared.
 */
public class GoogleNowCardUpdateService extends IntentService {

    public GoogleNowCardUpdateService() {
        super("GoogleNowCardUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        updateCard(new MonthlySummaryCard(this));
        updateCard(new MonthlyRecordCard(this));
    }

    private void updateCard(CardSource source) {
        // shouldShow runs the record queries that getAction relies on.
        boolean show = source.shouldShow();
        BaseCard.Action action = source.getAction();
        String cardId = GoogleNowCardStorage.getCardId(this, source);

        if (action == BaseCard.Action.delete) {
            if (cardId != null) {
                Now.deleteCard(cardId);
            }
            GoogleNowCardStorage.clearCard(this, source);
        } else if (show && (action == BaseCard.Action.update || action == BaseCard.Action.upload)) {
            Card card = source.buildCard();
            if (card != null) {
                if (cardId == null) {
                    cardId = Now.insertCard(card);
                } else {
                    Now.updateCard(cardId, card);
                }
                GoogleNowCardStorage.storeCardInfo(this, source, cardId);
            }
        }
    }
}
