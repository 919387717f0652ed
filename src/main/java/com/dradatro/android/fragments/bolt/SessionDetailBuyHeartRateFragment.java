/*
 * Shows a heart-rate sensor shop page whose strap image and shop link both depend on whether the
 * device supports Bluetooth LE. Views are bound in onCreateView and released in onDestroyView.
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

import com.dradatro.android.ble.BluetoothLEConnectionFactory;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.util.UrlUtils;
import com.dradatro.android.mountainbike.lite.R;

public class SessionDetailBuyHeartRateFragment extends BaseFragment {

	@Bind(R.id.fragment_session_detail_buy_heartrate_background_image)
	protected ImageView background;
	@Bind(R.id.fragment_session_detail_img_chest_strap)
	protected ImageView chestStrap;

	@OnClick(R.id.fragment_session_detail_buy_button)
	protected void buyChestStrap() {
		String url;
		// BLE devices get the Bluetooth LE campaign link and all others get the receiver campaign
		// link, the same split that picks the strap image in onCreateView.
		if (isBleSupported()) {
			url = UrlUtils.processMobileUrl(
				getActivity(),
				"http://referrals.example/shop/runbt" +
					"?utm_source={app_branch}.{app_feature_set}" +
					"&utm_medium=android" +
					"&utm_campaign=shop.BTLE" +
					"&utm_content=settings_heart_rate"
			);
		} else {
			url = UrlUtils.processMobileUrl(
				getActivity(),
				"http://referrals.example/shop/rundc" +
					"?utm_source={app_branch}.{app_feature_set}" +
					"&utm_medium=android" +
					"&utm_campaign=shop.receiver" +
					"&utm_content=settings_heart_rate"
			);
		}
		UrlUtils.startUrlActivity(getActivity(), url, null);
	}

	private boolean isBleSupported() {
		// Any connection type other than NOT_SUPPORTED counts as supported, so the result rests
		// only on the factory's verdict for this activity's device.
		return BluetoothLEConnectionFactory.getBLEConnectionTypeOfDevice(getActivity())
			!= BluetoothLEConnectionFactory.BLEConnectionType.NOT_SUPPORTED;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_session_detail_buy_heartrate, container, false);
		// The fields are filled here, so background and chestStrap are usable only between this
		// call and the unbind in onDestroyView.
		ButterKnife.bind(this, view);

		background.setImageResource(R.drawable.img_emotion_running_red_blurred);
		if (isBleSupported()) {
			chestStrap.setImageResource(R.drawable.hr_settings_btle_strap);
		} else {
			chestStrap.setImageResource(R.drawable.hr_settings_strap_dongle);
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		// Unbinding before super clears the view fields so they stop holding the destroyed views.
		ButterKnife.unbind(this);
		super.onDestroyView();
	}
}
