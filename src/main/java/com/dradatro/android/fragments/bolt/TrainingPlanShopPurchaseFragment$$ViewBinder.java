/*
 * Connects the purchase fragment's annotated view fields and its date-click handler to views in an
 * inflated layout. `bind` looks up each required view by id, casts it to the field's type and
 * stores it on the target. It attaches one debounced listener to each of the four start-date
 * views. `unbind` clears the same nine fields so the fragment holds no views after its view is
 * gone.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

/**
 * Typed on the fragment class, so it can write the package-private view fields and call the
 * protected click handler directly.
 */
public class TrainingPlanShopPurchaseFragment$$ViewBinder<T extends TrainingPlanShopPurchaseFragment> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        // findRequiredView fails with the quoted field description if the id is absent from the
        // layout, so every id bound here must exist in the inflated layout.
        target.nameText = finder.castView(finder.findRequiredView(source, R.id.fragment_training_plan_shop_purchase_name, "field 'nameText'"), R.id.fragment_training_plan_shop_purchase_name, "field 'nameText'");
        target.sessionsText = finder.castView(finder.findRequiredView(source, R.id.fragment_training_plan_shop_purchase_sessions, "field 'sessionsText'"), R.id.fragment_training_plan_shop_purchase_sessions, "field 'sessionsText'");
        target.priceText1 = finder.castView(finder.findRequiredView(source, R.id.fragment_training_plan_shop_purchase_price_1, "field 'priceText1'"), R.id.fragment_training_plan_shop_purchase_price_1, "field 'priceText1'");
        target.priceText2 = finder.castView(finder.findRequiredView(source, R.id.fragment_training_plan_shop_purchase_price_2, "field 'priceText2'"), R.id.fragment_training_plan_shop_purchase_price_2, "field 'priceText2'");
        // Each date view is held in this local so the same lookup serves both the field assignment
        // and the click listener.
        View view;
        view = finder.findRequiredView(source, R.id.fragment_training_plan_shop_purchase_start_day_text_1, "field 'dateText1' and method 'onClickPurchaseDay'");
        target.dateText1 = finder.castView(view, R.id.fragment_training_plan_shop_purchase_start_day_text_1, "field 'dateText1'");
        // DebouncingOnClickListener drops rapid repeat taps, which keeps a double tap from
        // starting two purchase flows.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                // The clicked view is cast to TextView because onClickPurchaseDay takes a TextView
                // and picks the date from that view's id.
                target.onClickPurchaseDay(finder.<TextView>castParam(clickedView, "doClick", 0, "onClickPurchaseDay", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_training_plan_shop_purchase_start_day_text_2, "field 'dateText2' and method 'onClickPurchaseDay'");
        target.dateText2 = finder.castView(view, R.id.fragment_training_plan_shop_purchase_start_day_text_2, "field 'dateText2'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onClickPurchaseDay(finder.<TextView>castParam(clickedView, "doClick", 0, "onClickPurchaseDay", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_training_plan_shop_purchase_start_day_text_3, "field 'dateText3' and method 'onClickPurchaseDay'");
        target.dateText3 = finder.castView(view, R.id.fragment_training_plan_shop_purchase_start_day_text_3, "field 'dateText3'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onClickPurchaseDay(finder.<TextView>castParam(clickedView, "doClick", 0, "onClickPurchaseDay", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_training_plan_shop_purchase_start_day_text_4, "field 'dateText4' and method 'onClickPurchaseDay'");
        target.dateText4 = finder.castView(view, R.id.fragment_training_plan_shop_purchase_start_day_text_4, "field 'dateText4'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onClickPurchaseDay(finder.<TextView>castParam(clickedView, "doClick", 0, "onClickPurchaseDay", 0));
            }
        });
        // The icon is bound last and carries no listener; the fragment loads an image into it.
        target.icon = finder.castView(finder.findRequiredView(source, R.id.fragment_training_plan_shop_purchase_icon, "field 'icon'"), R.id.fragment_training_plan_shop_purchase_icon, "field 'icon'");
    }

    /**
     * Clears exactly the nine fields set in bind and leaves click listeners on the views
     * themselves.
     */
    @Override
    public void unbind(T target)
    {
        target.nameText = null;
        target.sessionsText = null;
        target.priceText1 = null;
        target.priceText2 = null;
        target.dateText1 = null;
        target.dateText2 = null;
        target.dateText3 = null;
        target.dateText4 = null;
        target.icon = null;
    }
}
