/*
 * Wraps the views of the view_card_info layout, looked up once in the constructor and exposed as
 * public fields for callers to fill. createView inflates a detached card with margins given in dp.
 * setVisibleElements, or its alias setType, shows or hides five of those parts from a bit mask.
 */
package com.dradatro.android.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradatro.android.mountainbike.lite.R;

/**
 * An info card (title, text, image and up to two buttons) put into a list header or a detail
 * page. Which parts show is a sum of the ELEMENT_ flags, e.g. 31 for all of them.
 */
public class CardInfoViewHolder {
    /**
     * Each flag is a separate bit, so a sum equals a bitwise OR: for example 5 is title plus
     * description, and 31 sets all five bits.
     */
    public static final int ELEMENT_TITLE = 1;
    public static final int ELEMENT_BUTTON2 = 2;
    public static final int ELEMENT_DESCRIPTION = 4;
    public static final int ELEMENT_IMAGE = 8;
    public static final int ELEMENT_BUTTON1 = 16;

    public final View root;
    public final TextView title;
    public final TextView description;
    public final ImageView image;
    /**
     * icon, value and proBadge have no flag, so setVisibleElements leaves their visibility as it
     * finds it.
     */
    public final ImageView icon;
    public final TextView value;
    public final View proBadge;
    public final Button button1;
    public final Button button2;

    /**
     * The casts require the layout to use these view types for these ids; a mismatch throws
     * ClassCastException here.
     */
    public CardInfoViewHolder(View root) {
        this.root = root;
        this.title = (TextView) root.findViewById(R.id.card_info_title);
        this.description = (TextView) root.findViewById(R.id.card_info_description);
        this.image = (ImageView) root.findViewById(R.id.card_info_image);
        this.icon = (ImageView) root.findViewById(R.id.card_info_icon);
        this.value = (TextView) root.findViewById(R.id.card_info_value);
        this.proBadge = root.findViewById(R.id.card_info_pro_badge);
        this.button1 = (Button) root.findViewById(R.id.card_info_button1);
        this.button2 = (Button) root.findViewById(R.id.card_info_button2);
    }

    /**
     * Inflates a card with the given margins in dp.
     */
    public static RelativeLayout createView(Context context, int left, int top, int right, int bottom) {
        // Inflating with a null parent drops the root's layout parameters from XML, which is why
        // explicit MATCH_PARENT by WRAP_CONTENT parameters are set next.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_card_info, null);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each margin is converted from dp to pixels: 16 dp at a density of 2 becomes 32 px.
        params.setMargins(dp(context, left), dp(context, top), dp(context, right), dp(context, bottom));
        view.setLayoutParams(params);
        return view;
    }

    public void setType(int elements) {
        setVisibleElements(elements);
    }

    public void setVisibleElements(int elements) {
        show(title, elements, ELEMENT_TITLE);
        show(button2, elements, ELEMENT_BUTTON2);
        show(description, elements, ELEMENT_DESCRIPTION);
        show(image, elements, ELEMENT_IMAGE);
        show(button1, elements, ELEMENT_BUTTON1);
    }

    private static void show(View view, int elements, int flag) {
        // GONE rather than INVISIBLE, so hidden parts take no space and the card shrinks.
        view.setVisibility((elements & flag) != 0 ? View.VISIBLE : View.GONE);
    }

    private static int dp(Context context, int value) {
        // The cast truncates, so 1 dp at a density of 1.5 gives 1 px, not 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
