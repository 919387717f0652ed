/*
 * Shows one training plan for purchase: its name, its start date in the full date style of the
 * device locale, and a buy button labelled with the store price when one is known. The plan and
 * the start date both come from the fragment arguments. Neither button starts a purchase itself:
 * each sets a result on the hosting activity and finishes it, so the caller acts on the result
 * code.
 */
package com.dradatro.android.fragments.bolt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.data.TrainingPlan;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.AppConstants;

import java.text.DateFormat;
import java.util.Date;

/**
 * The purchase sheet of a training plan: the plan, its start date and price. Buying ends the sheet
 * with result 113 and the start date ("date"); asking for gold ends it with result 112.
 */
public class TrainingPlanPurchaseSheetFragment extends Fragment {
    /**
     * The two buttons are told apart only by these codes, so they must stay distinct.
     */
    private static final int RESULT_PURCHASE = 113;
    private static final int RESULT_GOLD = 112;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_training_plan_purchase_sheet, container, false);
        // The arguments must hold the plan under the purchase fragment's key, or plan.name below
        // throws on null.
        final TrainingPlan plan = (TrainingPlan) getArguments().getSerializable(TrainingPlanShopPurchaseFragment.BUNDLE_TRAINING_PLAN_PURCHASE);
        // A missing "date" reads as 0, the epoch. The value is final because the buy listener
        // captures it and sends it back.
        final long startDate = getArguments().getLong("date");

        ((TextView) root.findViewById(R.id.training_plan_purchase_sheet_name)).setText(plan.name);
        ((TextView) root.findViewById(R.id.training_plan_purchase_sheet_start_date)).setText(DateFormat.getDateInstance(DateFormat.FULL).format(new Date(startDate)));
        // Maps the plan's in-app purchase key to a package and asks the store for that package's
        // price. When the price is null, the button falls back to the plain purchase label.
        String price = PurchaseStore.getInstance(getActivity()).getPrice(AppConstants.TrainingPlanPackages.getTrainingPlanPackage(getActivity(), plan.inAppPurchaseKey));
        ((TextView) root.findViewById(R.id.training_plan_purchase_sheet_buy)).setText(price != null ? getString(R.string.purchase_with_price, price) : getString(R.string.purchase));

        root.findViewById(R.id.training_plan_purchase_sheet_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // Returns the same start date the sheet showed, under the same "date" key it was
                // read from.
                result.putExtra("date", startDate);
                getActivity().setResult(RESULT_PURCHASE, result);
                getActivity().finish();
            }
        });
        root.findViewById(R.id.training_plan_purchase_sheet_gold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty intent, not null, so the result always carries an intent.
                getActivity().setResult(RESULT_GOLD, new Intent());
                getActivity().finish();
            }
        });
        return root;
    }
}
