/*
 * Adds a label-to-value map and link buttons to the card builder. Buttons are collected in a list
 * and attached to the card only when build runs.
 */
package com.dradatro.android.common.notification.googleNow;

import android.content.Context;

import com.google.api.services.now.model.Card;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds a card that lists label and value pairs, with buttons that open links.
 */
public final class MapCardBuilder<T> extends GenericCardBuilder {
    private final List<Card.Button> buttons = new ArrayList<Card.Button>();

    public MapCardBuilder(Context context) {
        super(context);
    }

    public MapCardBuilder<T> setTextValueMap(Map<String, String> values) {
        card.setTextValues(values);
        return this;
    }

    /**
     * These overrides only narrow the return type, so a chain can still reach setTextValueMap and
     * addButton afterwards. setText and setCardAction are not overridden and return the base
     * builder.
     */
    @Override
    public MapCardBuilder<T> setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public MapCardBuilder<T> setJustification(String justification) {
        super.setJustification(justification);
        return this;
    }

    @Override
    public MapCardBuilder<T> setLogo(String url) {
        super.setLogo(url);
        return this;
    }

    public MapCardBuilder<T> addButton(String text, String id, String url) {
        buttons.add(new Card.Button(text, id, url));
        return this;
    }

    @Override
    public MapCardBuilder<T> addStartEndTime(long startTime, long endTime) {
        super.addStartEndTime(startTime, endTime);
        return this;
    }

    @Override
    public Card build() {
        // With no buttons added, the card's buttons are left unset rather than set to an empty
        // list.
        if (!buttons.isEmpty()) {
            card.setButtons(buttons);
        }
        return card;
    }
}
