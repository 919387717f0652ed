/*
 * Shows a purchase-success screen whose title, description and OK label come from intent extras.
 * OK only closes it, and an optional second button opens the gold screen and then closes this one.
 */
package com.dradatro.android.gold.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.mountainbike.lite.R;

/**
 * Welcomes a new gold user with the title and description of the intent; "showMoreButton" offers
 * the gold overview, "okButtonText" (default: ok) closes the screen.
 */
public class GoldPurchaseSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContentView(R.layout.activity_gold_purchase_success);

        ((TextView) findViewById(R.id.gold_purchase_success_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.gold_purchase_success_description)).setText(getIntent().getStringExtra("description"));

        Button ok = (Button) findViewById(R.id.gold_purchase_success_ok);
        String okText = getIntent().getStringExtra("okButtonText");
        // Without the extra, the button keeps the label set in the layout.
        if (okText != null) {
            ok.setText(okText);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View more = findViewById(R.id.gold_purchase_success_more);
        // Hidden unless the caller passed showMoreButton as true; the listener below is attached
        // anyway, but a gone view receives no clicks.
        more.setVisibility(getIntent().getBooleanExtra("showMoreButton", false) ? View.VISIBLE : View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoldNavigation.startGoldActivity(GoldPurchaseSuccessActivity.this, "gold_purchase_success", "gold_purchase_success", null);
                // Finishing after the start leaves the gold screen in place of this one on the
                // back stack.
                finish();
            }
        });
    }
}
