/*
 * Hosts the leaderboard screen: a toolbar with a spinner of page types. Each selection replaces
 * the child container with a LeaderboardListFragment built from this fragment's arguments plus the
 * chosen page type. The arguments come from newInstance, or from the copy saved in
 * onSaveInstanceState when the fragment is recreated, and readArguments turns them into the
 * spinner adapter and the first selection. While the screen is shown, the activity's own action
 * bar is hidden. onDestroyView shows the action bar again and stores the last page, which a
 * currentPage argument of -1 restores.
 */
package com.dradatro.android.leaderboard.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradatro.android.leaderboard.LeaderboardResources;
import com.dradatro.android.leaderboard.view.util.LeaderboardPageType;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardFragment extends Fragment implements AdapterView.OnItemSelectedListener
{
    /**
     * Arguments shared by every page; readArguments replaces them.
     */
    private Bundle arguments;
    /**
     * Spinner position last selected, written under current_page when the view is destroyed.
     */
    private int currentPage = 0;
    private boolean spinnerAttached = false;
    private boolean flatActionBar = false;
    private boolean hasUserId = false;
    private Spinner spinner;
    private PageAdapter pageAdapter;
    private SharedPreferences preferences;
    private Intent friendsIntent;
    private Toolbar toolbar;

    /**
     * Create a new {@link com.dradatro.android.leaderboard.view.LeaderboardFragment} with all necessary config
     * parameters.
     *
     * @param args - config parameters for {@link com.dradatro.android.leaderboard.view.LeaderboardFragment}
     * @return Fragment which can push a Leaderboard
     */
    public static LeaderboardFragment newInstance(@NonNull Bundle args)
    {
        LeaderboardFragment fragment = new LeaderboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        com.dradatro.android.analytics.AnalyticsManager.getInstance().getTracker().reportScreenView(getActivity(), "leaderboard");
    }

    @Override
    @SuppressWarnings({"ConstantConditions", "RestrictedApi"})
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Starting value only; onCreateView hands readArguments either this bundle or the saved
        // copy.
        arguments = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(LeaderboardResources.LayoutRes.fragment_leaderboard, container, false);

        toolbar = (Toolbar) view.findViewById(LeaderboardResources.IdRes.toolbar);
        spinner = (Spinner) view.findViewById(LeaderboardResources.IdRes.spinner);
        setHasOptionsMenu(true);
        // Activity-level preferences, read when currentPage is -1 and written in onDestroyView.
        preferences = getActivity().getPreferences(Context.MODE_PRIVATE);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        toolbar.inflateMenu(LeaderboardResources.MenuRes.menu_leaderboard);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                boolean result = false;
                // The friends item consumes the click even when there is no friends intent.
                if (item.getItemId() == LeaderboardResources.IdRes.action_friends)
                {
                    if (friendsIntent != null)
                    {
                        startActivity(friendsIntent);
                    }
                    result = true;
                }

                return result;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });

        DrawerArrowDrawable drawerArrow = new DrawerArrowDrawable(getContext());
        drawerArrow.setColor(Color.WHITE);
        toolbar.setNavigationIcon(drawerArrow);

        // The fragment's own toolbar stands in for the activity's action bar while this view
        // exists.
        if (activity.getSupportActionBar() != null)
        {
            activity.getSupportActionBar().hide();
        }

        Bundle args;
        // A saved copy takes priority, so a recreated fragment keeps arguments that were later
        // passed to readArguments.
        if (savedInstanceState != null && savedInstanceState.containsKey("args"))
        {
            args = savedInstanceState.getBundle("args");
        }
        else
        {
            args = getArguments();
        }
        // initially read the arguments
        readArguments(args);

        return view;
    }

    @Override
    @SuppressWarnings("RestrictedApi")
    public void onDestroyView()
    {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar supportActionBar = activity.getSupportActionBar();

        if (activity.getSupportActionBar() != null)
        {
            activity.getSupportActionBar().show();
        }

        if (spinnerAttached)
        {
            ((ViewGroup) spinner.getParent()).removeView(spinner);
            supportActionBar.setDisplayShowCustomEnabled(false);
        }

        if (flatActionBar)
        {
            supportActionBar.setElevation(0);
        }

        SharedPreferences.Editor editor = preferences.edit();
        // Stored so that a later currentPage argument of -1 reopens this page.
        editor.putInt("current_page", currentPage);
        editor.apply();

        super.onDestroyView();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        LeaderboardPageType pageType = pageAdapter.getItem(position);

        LeaderboardListFragment fragment = new LeaderboardListFragment();

        // Each page gets a copy of all the arguments, with its page type added under the pageType
        // key.
        Bundle pageArgs = new Bundle(arguments);
        pageArgs.putParcelable("pageType", pageType);
        fragment.setArguments(pageArgs);
        // replace() removes the previous page's fragment, so only one page list exists at a time.
        getChildFragmentManager().beginTransaction().replace(LeaderboardResources.IdRes.fragment_container, fragment).commit();

        currentPage = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // save the arguments for later
        if (arguments != null)
        {
            // Saved so that onCreateView can restore them, including a bundle set later through
            // readArguments.
            outState.putBundle("args", arguments);
        }
    }

    public final void setMenuItemVisible(boolean visible)
    {
        // Requires the view to exist, since toolbar is assigned in onCreateView.
        toolbar.getMenu().findItem(LeaderboardResources.IdRes.action_optional).setVisible(visible);
    }

    @SuppressWarnings("RestrictedApi")
    public final void readArguments(Bundle args)
    {
        this.arguments = args;
        friendsIntent = args.getParcelable("friendsIntent");
        String userId = args.getString("userId");
        // The same rule as UserIdValidator: neither empty nor "-1".
        this.hasUserId = !TextUtils.isEmpty(userId) && !"-1".equals(userId);

        ArrayList<LeaderboardPageType> pageTypesList = args.getParcelableArrayList("pages");
        int selectedPage = args.getInt("currentPage", 0);

        // -1 means the page stored in preferences, or the first page when none is stored.
        if (selectedPage == -1)
        {
            selectedPage = preferences.getInt("current_page", 0);
        }

        pageAdapter = new PageAdapter(getActivity(), pageTypesList);

        spinner.setAdapter(pageAdapter);
        spinner.setSelection(selectedPage);
        // A page fragment is created only from onItemSelected; setting the selection alone does
        // not create one.
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Spinner adapter showing each page type's title, with one layout for the closed spinner and
     * another for its dropdown.
     */
    final class PageAdapter extends ArrayAdapter<LeaderboardPageType>
    {
        private LayoutInflater inflater;

        public PageAdapter(Context context, List<LeaderboardPageType> pageTypesList)
        {
            super(context, 0, pageTypesList);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return bindView(LeaderboardResources.LayoutRes.item_page_spinner, position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            return bindView(LeaderboardResources.LayoutRes.item_page_spinner_dropdown, position, convertView, parent);
        }

        private View bindView(int layoutId, int position, View view, ViewGroup parent)
        {
            // A recycled view is reused, and only its text is set again.
            if (view == null)
            {
                view = inflater.inflate(layoutId, parent, false);
            }
            TextView textView = (TextView) view.findViewById(LeaderboardResources.IdRes.text);
            LeaderboardPageType type = getItem(position);
            textView.setText(type.getTitle());
            return view;
        }
    }
}
