/*
 * Builds an empty-state view whose button does one of four things. newInstance stores three
 * resource ids and the ButtonAction's name in the arguments. onCreateView turns the name back into
 * the enum, takes the button label from getButtonText and, on a click, passes the same value to
 * onButtonClicked. That method goes back, opens the navigator on a drawer section, or opens the
 * web site.
 */
package com.dradatro.android.fragments.bolt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.common.util.AppUtils;
import com.dradatro.android.mountainbike.lite.R;

/**
 * Shown in place of an empty list: an icon, a title, a text and a button that leads where the
 * user can fill the list.
 */
public class EmptyStateFragment extends Fragment {

    /**
     * Where the button leads: back, to the session screen, to the routes or to the web site.
     */
    public enum ButtonAction {
        BACK, SESSION_MAIN, ROUTE_SEARCH, VISIT_DRADATRO
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";
    private static final String ARG_ICON = "icon";
    /**
     * The action is stored as the enum's name and read back with valueOf, which throws for any
     * name that is not a ButtonAction constant.
     */
    private static final String ARG_ACTION = "action";

    /** drawer ids of the session and the routes sections */
    private static final int ITEM_SESSION = 101;
    private static final int ITEM_ROUTES = 103;

    /**
     * action must not be null, because its name() is taken here.
     */
    public static EmptyStateFragment newInstance(int titleResId, int textResId, int iconResId, ButtonAction action) {
        EmptyStateFragment fragment = new EmptyStateFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleResId);
        args.putInt(ARG_TEXT, textResId);
        args.putInt(ARG_ICON, iconResId);
        args.putString(ARG_ACTION, action.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_state, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.fragment_empty_state_title)).setText(args.getInt(ARG_TITLE));
        ((TextView) view.findViewById(R.id.fragment_empty_state_text)).setText(args.getInt(ARG_TEXT));
        ((ImageView) view.findViewById(R.id.fragment_empty_state_icon)).setImageResource(args.getInt(ARG_ICON));
        // Final, so the click listener below can use the value read from the arguments.
        final ButtonAction action = ButtonAction.valueOf(args.getString(ARG_ACTION));
        Button button = (Button) view.findViewById(R.id.fragment_empty_state_button);
        button.setText(getButtonText(action));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(action);
            }
        });
        return view;
    }

    /**
     * BACK has no case of its own and gets the back label from the default branch, as would any
     * constant added later without a case.
     */
    private static int getButtonText(ButtonAction action) {
        switch (action) {
            case SESSION_MAIN:
                return R.string.empty_state_start_session;
            case ROUTE_SEARCH:
                return R.string.empty_state_find_routes;
            case VISIT_DRADATRO:
                return R.string.empty_state_visit_web;
            default:
                return R.string.empty_state_back;
        }
    }

    private void onButtonClicked(ButtonAction action) {
        // A click can arrive after the fragment has left its activity, and then there is nothing
        // to navigate with.
        if (getActivity() == null) {
            return;
        }
        switch (action) {
            case BACK:
                getActivity().onBackPressed();
                break;
            case SESSION_MAIN:
                // Both section buttons start NavigatorActivity with a drawer item id from the
                // constants above, instead of changing fragments here.
                startActivity(NavigatorActivity.createIntent(getActivity(), ITEM_SESSION));
                break;
            case ROUTE_SEARCH:
                startActivity(NavigatorActivity.createIntent(getActivity(), ITEM_ROUTES));
                break;
            case VISIT_DRADATRO:
                AppUtils.startUrlActivity(getActivity(), AppUtils.processMobileUrl(getActivity(), "http://{base_url}"), null);
                break;
        }
    }
}
