/*
 * Fills a single Card through chained setters; each setter writes its field straight into the card
 * and returns the builder.
 */
package com.dradatro.android.common.notification.googleNow;

import android.content.Context;

import com.google.api.services.now.model.Card;

/**
 * Builds a plain text card: title, text, the link it opens, logo, justification and the time it
 * shows.
 */
public class GenericCardBuilder {
    protected final Context context;
    /**
     * There is one card per builder, and build returns this same object, so setters called after
     * build still change the card already handed out. Subclasses write this card directly.
     */
    protected final Card card = new Card();

    public GenericCardBuilder(Context context) {
        this.context = context;
    }

    public GenericCardBuilder setTitle(String title) {
        card.setTitle(title);
        return this;
    }

    public GenericCardBuilder setText(String text) {
        card.setText(text);
        return this;
    }

    public GenericCardBuilder setCardAction(String url) {
        card.setAction(url);
        return this;
    }

    public GenericCardBuilder setLogo(String url) {
        card.setLogo(url);
        return this;
    }

    public GenericCardBuilder setJustification(String justification) {
        card.setJustification(justification);
        return this;
    }

    /**
     * Start and end are always set as a pair.
     */
    public GenericCardBuilder addStartEndTime(long startTime, long endTime) {
        card.setStartTime(startTime);
        card.setEndTime(endTime);
        return this;
    }

    public Card build() {
        return card;
    }
}
