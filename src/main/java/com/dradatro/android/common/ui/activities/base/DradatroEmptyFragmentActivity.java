package com.dradatro.android.common.ui.activities.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.dradatro.android.common.R;

/**
 * A screen with the toolbar and one fragment: the one named by createIntent, or the one a
 * subclass supplies. The intent's extras become the fragment's arguments.
 */
public class DradatroEmptyFragmentActivity extends BaseActivity {

    public static final String EXTRA_FRAGMENT_CLASS = "fragmentClass";
    private static final String TAG_FRAGMENT = "fragment_content";

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(context, DradatroEmptyFragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(null);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            Fragment fragment = getFragment();
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, TAG_FRAGMENT).commit();
            }
        }
    }

    /**
     * The fragment to show; by default createFragment's.
     */
    protected Fragment getFragment() {
        return createFragment();
    }

    /**
     * The fragment named in the intent, with the intent's extras as arguments.
     */
    protected Fragment createFragment() {
        String className = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        if (className == null) {
            return null;
        }
        Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : null;
        return Fragment.instantiate(this, className, arguments);
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
