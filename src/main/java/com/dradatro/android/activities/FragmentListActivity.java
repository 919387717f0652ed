/*
 * Shows a queue of fragments one at a time in the base content container. The queue comes from the
 * launching intent and the rest of it is kept across recreation. Each entry is a FragmentExtra
 * holding a fragment class name and its argument bundle. showNextFragment pops the head and
 * replaces the current fragment with it. On a fresh start the first entry is shown at once; after
 * recreation only the remaining queue is reloaded, because the fragment manager brings back the
 * fragment already on screen.
 */
package com.dradatro.android.activities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.mountainbike.lite.R;

import java.util.ArrayList;

/**
 * BaseActivity that handles a list of fragments that needs to be shown.
 */
public abstract class FragmentListActivity extends BaseActivity {

    /**
     * Remaining fragments in display order; index 0 is shown next.
     */
    private final ArrayList<FragmentExtra> fragments = new ArrayList<FragmentExtra>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(null);

        if (savedInstanceState == null) {
            restoreFragments(getIntent().getExtras());
            showNextFragment();
        } else {
            restoreFragments(savedInstanceState);
        }
    }

    private void restoreFragments(Bundle bundle) {
        // Clearing first means a reload replaces the queue instead of appending to it.
        fragments.clear();

        // The same key may hold a single FragmentExtra or a list; the single form is tried first
        // and the list is read only when it is absent.
        FragmentExtra fragment = bundle.getParcelable("fragmentsToShow");
        if (fragment != null) {
            fragments.add(fragment);
        } else {
            ArrayList<FragmentExtra> list = bundle.getParcelableArrayList("fragmentsToShow");
            fragments.addAll(list);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("fragmentsToShow", fragments);
    }

    /**
     * Each call consumes one entry, so subclasses move on by calling it again; with an empty queue
     * it does nothing and the current fragment stays.
     */
    protected final void showNextFragment() {
        if (!fragments.isEmpty()) {
            FragmentExtra f = fragments.remove(0);
            Fragment fragment = Fragment.instantiate(this, f.className, f.arguments);
            // Replace removes whatever the container held, so only the newest queued fragment is
            // on screen under the tag "currentFragment".
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_base_fragment_content, fragment, "currentFragment").commit();
        }
    }

    public static class FragmentExtra implements Parcelable {

        private final String className;
        private final Bundle arguments;

        public static final Creator<FragmentExtra> CREATOR = new Creator<FragmentExtra>() {

            @Override
            public FragmentExtra createFromParcel(Parcel in) {
                return new FragmentExtra(in);
            }

            @Override
            public FragmentExtra[] newArray(int size) {
                return new FragmentExtra[size];
            }
        };

        public FragmentExtra(String className) {
            this(className, null);
        }

        public FragmentExtra(String className, Bundle arguments) {
            this.className = className;
            // A null argument bundle becomes an empty one so Fragment.instantiate always receives
            // a bundle.
            if (arguments == null) {
                this.arguments = new Bundle();
            } else {
                this.arguments = arguments;
            }
        }

        /**
         * Reads the fields in the same order writeToParcel writes them; changing one order without
         * the other breaks unparcelling.
         */
        private FragmentExtra(Parcel in) {
            this.className = in.readString();
            this.arguments = in.readBundle();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(className);
            dest.writeBundle(arguments);
        }
    }
}
