/*
 * Shows a single settings fragment full-screen in the activity's content view. The fragment is
 * chosen by class name from the intent that createIntent builds, and the overview fragment is used
 * when the intent names none. Back presses go first to that fragment when it implements
 * BackPressedListener. Fragments can show and hide a progress dialog through this activity.
 */
package com.dradatro.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dradatro.android.common.ui.drawer.BackPressedListener;

/**
 * Hosts one settings screen: the fragment named in the intent, the settings overview without one.
 */
public class SettingsActivity extends AppCompatActivity {
    private static final String EXTRA_FRAGMENT = "fragment";
    /**
     * Fully qualified class name, because Fragment.instantiate takes a name rather than a class;
     * used when the intent carries no fragment name.
     */
    private static final String OVERVIEW = "com.dradatro.android.fragments.settings.SettingsOverviewPreferenceFragment";

    private ProgressDialog progress;

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragment back from the fragment manager, so replacing it
        // here again would throw away that fragment's state.
        if (savedInstanceState == null) {
            String fragmentName = getIntent().getStringExtra(EXTRA_FRAGMENT);
            // The whole extras bundle, the fragment name included, becomes the fragment's
            // arguments.
            Fragment fragment = Fragment.instantiate(this, fragmentName != null ? fragmentName : OVERVIEW, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    /**
     * The screen shown first gets the back press (a zone screen closes its open picker with it).
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The listener returns true when it consumed the press, and then the activity stays open.
        if (fragment instanceof BackPressedListener && ((BackPressedListener) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public void showProgress() {
        // The null check keeps repeated calls from stacking dialogs; hideProgress clears the field
        // so the next call opens a fresh one.
        if (progress == null) {
            progress = ProgressDialog.show(this, null, null, true);
        }
    }

    public void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }
}
