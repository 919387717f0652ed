/*
 * Card base adding a currentMonth flag that subclasses set to mark which comparison their card
 * describes.
 */
package com.dradatro.android.notification.googleNow.cards;

import android.content.Context;

public abstract class FlaggedCard extends BaseCard {
    protected boolean currentMonth;

    public FlaggedCard(Context context) {
        super(context);
    }
}
