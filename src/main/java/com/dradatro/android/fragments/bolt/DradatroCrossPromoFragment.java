/*
 * Each time the cross-promo screen resumes, it marks the remote-control state as needing the
 * phone's attention, and it declines to handle the back key itself.
 */
package com.dradatro.android.fragments.bolt;

import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.ui.fragments.CrossPromoFragment;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class DradatroCrossPromoFragment extends CrossPromoFragment implements BackPressedListener {
	@Override
	public void onResume() {
		super.onResume();
		DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.PHONE_ATTENTION);

	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves back handling to the caller.
		return false;
	}
}
