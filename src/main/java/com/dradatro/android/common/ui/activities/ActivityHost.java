package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ApplicationStatus;

/**
 * Hosts the login selection for an app, which tells whether a session is running, how far the
 * login content is inset and which background it has. While a session runs the login is skipped
 * for the main activity.
 */
public abstract class ActivityHost extends LoginSelectionActivity {

    protected abstract boolean isSessionRunning();

    protected abstract int getContentPaddingPx();

    protected abstract int getBackgroundColor();

    /**
     * Called each time the login is shown, so that a connected watch points the user at the phone.
     */
    protected void notifyWatchAttention() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(getBackgroundColor()));
        int padding = getContentPaddingPx();
        findViewById(AppResources.id.login_container).setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isSessionRunning()) {
            Intent intent = new Intent(this, ApplicationStatus.getInstance().getConfiguration().getMainActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            notifyWatchAttention();
        }
    }
}
