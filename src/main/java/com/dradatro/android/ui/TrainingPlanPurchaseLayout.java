/*
 * Configures a BottomSheetLayout for the training plan purchase screen. It turns off the floating
 * button and scrollable content, uses an initial offset of 0, and binds the sheet, scrim and image
 * views by id. showPurchaseSheet then places a TrainingPlanPurchaseSheetFragment, built with the
 * caller's arguments, into the sheet container.
 */
package com.dradatro.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dradatro.android.common.view.BottomSheetLayout;
import com.dradatro.android.fragments.bolt.TrainingPlanPurchaseSheetFragment;
import com.dradatro.android.mountainbike.lite.R;

public class TrainingPlanPurchaseLayout extends BottomSheetLayout
{

    public TrainingPlanPurchaseLayout(Context context)
    {
        super(context);
    }

    public TrainingPlanPurchaseLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TrainingPlanPurchaseLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected final int computeInitialOffset(final int sheetHeight)
    {
        // Returns 0 for any sheet height.
        return 0;
    }

    @Override
    protected final boolean hasFab()
    {
        return false;
    }

    @Override
    protected final View.OnClickListener createFabClickListener()
    {
        // Returns no listener, which pairs with hasFab returning false.
        return null;
    }

    @Override
    protected final boolean hasScrollableContent()
    {
        return false;
    }

    @Override
    protected final void bindViews()
    {
        // These ids must exist in the inflated layout; the sheet view is the same container that
        // showPurchaseSheet fills with the fragment.
        this.sheetView = findViewById(R.id.activity_training_plan_purchase_fragment_container);
        this.scrimView = findViewById(R.id.activity_training_plan_purchase_content_overlay);
        this.imageView = (ImageView) findViewById(R.id.activity_training_plan_purchase_image);

    }

    public final void showPurchaseSheet(@NonNull final FragmentManager fm, @NonNull final Bundle arguments) {
        // hasPreview is cleared before the fragment is created. commit is asynchronous, so the
        // fragment is attached on a later main-thread pass, not when this method returns.
        this.hasPreview = false;
        this.fragment = new TrainingPlanPurchaseSheetFragment();
        this.fragment.setArguments(arguments);
        fm.beginTransaction().replace(R.id.activity_training_plan_purchase_fragment_container, this.fragment).commit();
    }

}
