/*
 * Asks the user to rate a route with a RatingBar and passes the chosen rating to a RatingListener
 * when OK is pressed. The initial rating comes from the arguments; the OK button is enabled only
 * while the rating is above zero, checked once in onStart and again on every change of the bar.
 */
package com.dradatro.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.dradatro.android.mountainbike.lite.R;

public final class RatingFragment extends DialogFragment {

    public interface RatingListener {
        void onRatingSelected(float rating);
    }

    private RatingListener listener;

    /**
     * Holds only the initial value from the arguments; later changes are read from ratingBar.
     */
    private float rating;

    private RatingBar ratingBar;

    public static RatingFragment newInstance(float currentRating) {
        RatingFragment fragment = new RatingFragment();

        Bundle args = new Bundle();
        args.putFloat("currentRating", currentRating);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rating = getArguments().getFloat("currentRating");
    }

    @Override
    public final void onStart() {
        // The dialog's buttons exist only after super.onStart has shown the dialog, so the enable
        // check follows it.
        super.onStart();

        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(rating > 0);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_rating, null);
        ratingBar = (RatingBar) dialogView.findViewById(R.id.fragment_rating_rating);
        ratingBar.setRating(rating);
        // OK closes the dialog and reports the bar's current value, not the initial rating; Cancel
        // just closes it.
        AlertDialog ratingDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.routes_rate_this_route).setView(dialogView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onRatingSelected(ratingBar.getRating());
                }
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }).create();

        // Keeps OK in step with the bar: moving to 0 disables it, and any positive value enables
        // it.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(rating > 0);
            }
        });

        return ratingDialog;
    }

    public final void setListener(RatingListener listener) {
        this.listener = listener;
    }
}
