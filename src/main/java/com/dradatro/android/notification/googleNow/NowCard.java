package com.dradatro.android.notification.googleNow;

/**
 * The kinds of Google Now cards; each value also keys the card's stored state.
 */
public final class NowCard {
    public enum CardType {
        monthlySummaryCard(1),
        monthlyRecordCard(2);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
