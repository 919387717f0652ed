/*
 * Screen with a single button that forwards a connect request to whatever hosts it, and sets the
 * action bar title while creating its view. The host is found on attach: the activity if it
 * implements ConnectHitoeListener, otherwise the parent fragment.
 */
package com.dradatro.android.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.mountainbike.lite.R;

public class HitoeConnectFragment extends Fragment
{
    private ConnectHitoeListener listener;

    public interface ConnectHitoeListener
    {
        void onConnectRequested();
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        // The activity is checked first, so a parent fragment that also implements the interface
        // is used only when the activity does not.
        if(activity instanceof  ConnectHitoeListener)
        {
            this.listener = (ConnectHitoeListener)activity;
        }
        else if (getParentFragment() instanceof ConnectHitoeListener)
        {
            this.listener = (ConnectHitoeListener)getParentFragment();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final View root = inflater.inflate(R.layout.heart_rate_connect_hitoe, container, false);

        ActionBar actionBar = getActivity().getActionBar();
        // The action bar may be null when the activity has none, so it is only configured when
        // present.
        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setTitle(R.string.docomo_hitoe_connect_info_ab_title);
        }

        root.findViewById(R.id.connect_hitoe_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View view)
            {
                // If no listener was found on attach, the button does nothing.
                if(listener != null)
                {
                    listener.onConnectRequested();
                }
            }
        });

        return root;
    }
}
