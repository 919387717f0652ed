/*
 * Shows a welcome screen with a blurred background picture and one button that closes the hosting
 * activity.
 */
package com.dradatro.android.fragments.bolt;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.common.ui.helpers.BlurHelper;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.DradatroUtils;

/**
 * The background field is filled by ButterKnife.bind in onCreateView and cleared by
 * ButterKnife.unbind in onDestroyView.
 */
public class BoltWelcomeFragment extends Fragment {

    @Bind(R.id.fragment_welcome_bolt_background) protected ImageView background;

    /**
     * The host must be an ActionBarActivity with a support action bar, which is hidden while this
     * screen is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_bolt, container, false);
        ((ActionBarActivity)getActivity()).getSupportActionBar().hide();
        ButterKnife.bind(this, view);

        // The picture is decoded at full size, and the background shows a blurred version of it.
        Bitmap srcBmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_emotion_dradatro);
        background.setImageBitmap(new BlurHelper().blur(srcBmp, 6));
        // The decoded source bitmap is recycled only after the blurred result has been put into
        // the view.
        srcBmp.recycle();

        // Phones are locked to portrait; tablets keep whatever orientation they had.
        if (!DradatroUtils.isTablet(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return view;
    }

    /**
     * Starting simply ends the activity, returning control to whatever launched it.
     */
    @OnClick(R.id.fragment_welcome_bolt_btn_lets_go)
    protected void letsGo() {
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The image is cleared before unbinding, because unbinding sets the background field to
        // null.
        background.setImageBitmap(null);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }
}
