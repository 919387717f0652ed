/*
 * Shows a speed and cadence sensor shop page with a fixed sensor image and a single shop link,
 * binding views when the view is created and unbinding them when it is destroyed.
 */
package com.dradatro.android.fragments.bolt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.util.UrlUtils;
import com.dradatro.android.mountainbike.lite.R;

public class SessionDetailBuySpeedAndCadenceFragment extends BaseFragment {

	@Bind(R.id.fragment_session_detail_buy_heartrate_background_image)
	protected ImageView background;
	@Bind(R.id.fragment_session_detail_img_chest_strap)
	protected ImageView sensor;

	@OnClick(R.id.fragment_session_detail_buy_button)
	protected void buySensor() {
		// Unlike the heart-rate page, there is no device check here; every device gets the same
		// campaign link.
		String url = UrlUtils.processMobileUrl(
			getActivity(),
			"http://referrals.example/shop/bike" +
				"?utm_source={app_branch}.{app_feature_set}" +
				"&utm_medium=android" +
				"&utm_campaign=shop.runscs1" +
				"&utm_content=settings_speed_and_cadence"
		);
		UrlUtils.startUrlActivity(getActivity(), url, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_session_detail_buy_speedcadence, container, false);
		// This layout file differs from the heart-rate one but must contain the same three ids,
		// because the generated binder looks views up by those ids.
		ButterKnife.bind(this, view);

		background.setImageResource(R.drawable.img_emotion_running_red_blurred);
		sensor.setImageResource(R.drawable.ic_settings_cadence);

		return view;
	}

	@Override
	public void onDestroyView() {
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The background is set again on each resume, which relies on the view being bound; that
		// holds from onCreateView until onDestroyView.
		background.setImageResource(R.drawable.img_emotion_running_red_blurred);
	}
}
