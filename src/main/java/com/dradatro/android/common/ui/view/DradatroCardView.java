package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * A card whose shadow insets are known, so a neighbour can be laid out against its visible edge.
 */
public class DradatroCardView extends CardView {

    public DradatroCardView(Context context) {
        super(context);
    }

    public DradatroCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DradatroCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Space the card's shadow takes below its content.
     */
    public int getBottomInset() {
        return getPaddingBottom() - getContentPaddingBottom();
    }
}
