/*
 * Hosts GoProFragment and feeds it options that travel as intent extras. createIntent stores the
 * configured go-pro types and the optional feature as enum name strings. onCreate turns those
 * names back into constants with Enum.valueOf and builds the fragment from them. Back presses go
 * to the fragment first, and after recreation the fragment is found again by its tag.
 */
package com.dradatro.android.activities.bolt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.fragments.bolt.GoProFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.upsell.ProFeature;

public class GoProActivity extends BaseActivity
{
    private static final String originExtraKey = null;

    private Fragment contentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initContentView(null);

        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            if (intent == null)
            {
                return;
            }
            String origin = intent.getStringExtra(originExtraKey);
            // Both flags default to true when createIntent got null for them, because a null
            // Boolean adds no extra.
            boolean showOverview = intent.getBooleanExtra("showOverview", true);
            boolean showOverviewOnBackPressed = intent.getBooleanExtra("showOverviewOnBackPressed", true);

            String showItemString = intent.getStringExtra("showItem");

            // Stays an empty array when "goProTypes" is absent, which happens when the
            // configuration has no types.
            ProFeature[] showItem = new ProFeature[0];
            String[] showItemsString = intent.getStringArrayExtra("goProTypes");

            if (showItemsString != null)
            {
                showItem = new ProFeature[showItemsString.length];
                for (int i = 0; i < showItemsString.length; i++)
                {
                    // The names come from name() in createIntent, so they map back to the same
                    // constants; Enum.valueOf throws IllegalArgumentException for a name with no
                    // matching constant.
                    showItem[i] = Enum.valueOf(ProFeature.class, showItemsString[i]);
                }
            }

            // The feature to show is null when there is no "showItem" extra; the third argument is
            // always false here.
            contentFragment = GoProFragment.newInstance(showOverview, showOverviewOnBackPressed, false, showItemString != null ? Enum.valueOf(ProFeature.class, showItemString) : null, origin, showItem);

            getSupportFragmentManager().beginTransaction().add(R.id.activity_base_fragment_content, contentFragment, "goProFragment").commit();
        }
        else
        {
            contentFragment = getSupportFragmentManager().findFragmentByTag("goProFragment");
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed runs only when the fragment is a BackPressedListener and its
        // onBackPressed returns false; in every other case, including a null fragment, the press
        // goes no further.
        if (contentFragment instanceof BackPressedListener && !((BackPressedListener) contentFragment).onBackPressed())
        {
            super.onBackPressed();
        }
    }

    /**
     * Creates an intent
     *
     * @param context    the context
     * @param showOverview whether the overview is shown
     * @param showOverviewOnBackPressed if we should show the pro overview when pressing back
     * @param showFeature    the item to show
     * @param origin which is passed as extra Intent data
     * @return intent
     */
    public static Intent createIntent(Context context, Boolean showOverview, Boolean showOverviewOnBackPressed, ProFeature showFeature, String origin)
    {
        Intent intent = new Intent(context, GoProActivity.class);
        intent.putExtra(originExtraKey, origin);
        // The types travel as a String array of enum names and are left out when the array is null
        // or empty.
        ProFeature[] availableGoProTypes = ((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getAvailableGoProTypes();
        if (availableGoProTypes != null && availableGoProTypes.length > 0)
        {
            String[] proTypesString = new String[availableGoProTypes.length];
            for (int i = 0; i < availableGoProTypes.length; i++)
            {
                proTypesString[i] = availableGoProTypes[i].name();
            }
            intent.putExtra("goProTypes", proTypesString);
        }

        // Null arguments add no extra, so onCreate's defaults (true for both flags, no feature)
        // take effect.
        if (showOverview != null)
        {
            intent.putExtra("showOverview", showOverview);
        }

        if (showFeature != null)
        {
            intent.putExtra("showItem", showFeature.name());
        }

        if (showOverviewOnBackPressed != null)
        {
            intent.putExtra("showOverviewOnBackPressed", showOverviewOnBackPressed);
        }

        // NEW_TASK lets callers holding a non-activity context start this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }
}
