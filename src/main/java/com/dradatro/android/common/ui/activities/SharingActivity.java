/*
 * Hosts the sharing bottom sheet. It fills the sheet from the intent's extras, shows it once the
 * view is ready, and finishes when the sheet is hidden. Back collapses the sheet instead of
 * closing the screen directly.
 */
package com.dradatro.android.common.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dradatro.android.common.R;
import com.dradatro.android.common.view.BottomSheetLayout;
import com.dradatro.android.common.view.ShareLayout;

/**
 * Shows the sharing sheet for the share ("sharingInfo") and its options ("sharingOptions") in the
 * intent; it closes with the sheet.
 */
public class SharingActivity extends FragmentActivity {
    private ShareLayout shareLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing);
        shareLayout = (ShareLayout) findViewById(R.id.sharing_layout);
        // Closing the sheet is the only route to finishing here.
        shareLayout.setOnHiddenListener(new BottomSheetLayout.OnHiddenListener() {
            @Override
            public void onHidden() {
                finish();
            }
        });
        // The whole extras bundle is passed on; the sheet reads the share and its options from it.
        shareLayout.showSharingOptions(getSupportFragmentManager(), getIntent().getExtras());
        // Runs after onCreate returns, once the layout is set up.
        shareLayout.post(new Runnable() {
            @Override
            public void run() {
                shareLayout.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back collapses the sheet instead of calling super.
        shareLayout.collapse();
    }
}
