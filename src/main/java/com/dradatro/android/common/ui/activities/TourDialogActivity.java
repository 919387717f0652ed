/*
 * Builds and shows a feature introduction dialog. Builder stores resource ids and options as
 * intent extras, and onCreate reads them back to fill the views. The gold section appears only
 * when both a gold intent and a gold info text are supplied; otherwise it is hidden. Both buttons
 * close the screen, and the gold button first opens the gold intent. onStart reports the screen to
 * tracking when a name was set.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.mountainbike.lite.R;

/**
 * Introduces a feature: logo, image, title and text, and, when a gold intent is given, the gold
 * info with a button to the gold screen. Built with Builder.
 */
public class TourDialogActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_IMAGE = "image";
    private static final String EXTRA_LOGO = "logo";
    private static final String EXTRA_TRACKING_NAME = "trackingName";
    private static final String EXTRA_GOLD_INFO = "goldInfo";
    private static final String EXTRA_GOLD_INTENT = "goldIntent";

    /**
     * Collects the extras in one intent for this activity; setters can be called in any order.
     */
    public static final class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, TourDialogActivity.class);
        }

        /**
         * Each int setter takes a resource id: a string for title, text and gold info, and a
         * drawable for image and logo.
         */
        public Builder setTitle(int title) {
            intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public Builder setText(int text) {
            intent.putExtra(EXTRA_TEXT, text);
            return this;
        }

        public Builder setImage(int image) {
            intent.putExtra(EXTRA_IMAGE, image);
            return this;
        }

        public Builder setLogo(int logo) {
            intent.putExtra(EXTRA_LOGO, logo);
            return this;
        }

        public Builder setTrackingName(String trackingName) {
            intent.putExtra(EXTRA_TRACKING_NAME, trackingName);
            return this;
        }

        public Builder setGoldInfo(int goldInfo) {
            intent.putExtra(EXTRA_GOLD_INFO, goldInfo);
            return this;
        }

        /**
         * The intent is stored as a parcelable extra and read back in onCreate.
         */
        public Builder setGoldIntent(Intent goldIntent) {
            intent.putExtra(EXTRA_GOLD_INTENT, goldIntent);
            return this;
        }

        /**
         * Returns the same intent each time, so later setter calls still change an intent built
         * earlier.
         */
        public Intent build() {
            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContentView(R.layout.activity_tour_dialog);
        // Unset int extras are read with a default of 0.
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.tour_dialog_title)).setText(intent.getIntExtra(EXTRA_TITLE, 0));
        ((TextView) findViewById(R.id.tour_dialog_text)).setText(intent.getIntExtra(EXTRA_TEXT, 0));
        ((ImageView) findViewById(R.id.tour_dialog_image)).setImageResource(intent.getIntExtra(EXTRA_IMAGE, 0));
        ((ImageView) findViewById(R.id.tour_dialog_logo)).setImageResource(intent.getIntExtra(EXTRA_LOGO, 0));

        final Intent goldIntent = intent.getParcelableExtra(EXTRA_GOLD_INTENT);
        View goldContainer = findViewById(R.id.tour_dialog_gold_container);
        // Both conditions must hold. For example, a gold intent with no gold info reads 0 here,
        // and the section is hidden.
        if (goldIntent != null && intent.getIntExtra(EXTRA_GOLD_INFO, 0) != 0) {
            ((TextView) findViewById(R.id.tour_dialog_gold_info)).setText(intent.getIntExtra(EXTRA_GOLD_INFO, 0));
            findViewById(R.id.tour_dialog_gold_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the gold screen and closes this dialog so it does not remain behind
                    // it.
                    startActivity(goldIntent);
                    finish();
                }
            });
        } else {
            goldContainer.setVisibility(View.GONE);
        }
        findViewById(R.id.tour_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK simply closes the dialog.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // onStart runs every time the screen becomes visible again, so the screen is reported each
        // time.
        super.onStart();
        String trackingName = getIntent().getStringExtra(EXTRA_TRACKING_NAME);
        if (trackingName != null) {
            TrackingReporterProvider.getTrackingReporter().trackScreen(this, trackingName);
        }
    }
}
