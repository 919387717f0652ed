/*
 * Builds, in code, a card with a message about missing Play Services and a button that opens the
 * store page of the Google Play services package. onCreateView assembles a vertical LinearLayout
 * holding the text and a centred button; the click handler tries the store app first and then the
 * web store.
 */
package com.dradatro.android.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.mountainbike.lite.R;

public final class PlayServicesFragment extends BaseFragment {

    public static PlayServicesFragment newInstance() {
        return new PlayServicesFragment();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built without XML; the padding and margins here are raw pixel values, not
        // density-independent units.
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundResource(R.drawable.card_background);
        rootView.setPadding(32, 32, 32, 0);

        // msg
        TextView message = new TextView(getActivity());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, 0, 0, 16);
        message.setLayoutParams(textParams);
        message.setText(R.string.no_play_services);
        rootView.addView(message);

        // button: get play services, opens play store
        Button getButton = new Button(getActivity());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        getButton.setLayoutParams(buttonParams);
        getButton.setText(R.string.get_play_services);
        rootView.addView(getButton);

        getButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String playServicesPackage = "com.google.android.gms";
                try {
                    // The market scheme needs an installed store app; without one, startActivity
                    // throws ActivityNotFoundException and the web address is tried instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + playServicesPackage)));
                } catch (ActivityNotFoundException e) {
                    try {
                        // If no app handles the web link either, the exception is ignored and the
                        // click has no effect.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + playServicesPackage)));
                    } catch (ActivityNotFoundException e2) {

                    }
                }

            }
        });

        return rootView;
    }
}
