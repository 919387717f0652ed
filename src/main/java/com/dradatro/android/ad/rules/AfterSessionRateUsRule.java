/*
 * Decides when to ask for an app rating after a session, and shows the prompt. Eligibility comes
 * from the rate-dialog setting plus a version-keyed behaviour count. When satisfied, it builds a
 * dialog whose dismissal finishes the queued task. The dialog's display and its rate button are
 * tracked under the after_session placement, and the rate button opens the store page for the pro
 * or free build. Showing the dialog also records the behaviour id that getRequestedIds returns.
 */
package com.dradatro.android.ad.rules;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.view.View;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.util.PackageUtil;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.fragments.bolt.BeautifulDialog;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.DradatroAppSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

public final class AfterSessionRateUsRule extends BehaviourRule {

	/**
	 * Label sent with both analytics events this rule tracks.
	 */
	final private String placement = "after_session";
	BaseActivity activity;
	BaseFragment fragment;

	public AfterSessionRateUsRule(final BaseActivity activity, final BaseFragment fragment)
	{
		this.activity = activity;
		this.fragment = fragment;
	}

	public final boolean evaluateInternally(final LongSparseArray<BehaviourRecord> behaviour)
	{
		// The key is the base id plus the app's major version shifted left 16 bits, so each major
		// version has its own count.
		BehaviourRecord record = behaviour.get(33554434 + (((long)PackageUtil.getMajorVersion(this.activity)) << 16));
		DradatroAppSettings appSettings = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings();
		boolean result = false;
		// A null setting rejects the rule, and so does a setting of false.
		if (appSettings.showRateDialog.get() != null) {
			if (appSettings.showRateDialog.get().booleanValue()) {
				result = false;
				// The count must be 1 or leave remainder 5 when divided by 6, and must not exceed
				// 25. Counts 1, 5, 11, 17 and 23 pass, 29 fails the limit, and 6 fails the first
				// test.
				if (record.getCount() != 6 && (record.getCount() % 6 == 5 || record.getCount() == 1)) {
					result = record.getCount() > 25? false:true;
				}
			}

			return result;
		}

		return false;

	}

	public final void onSatisfied(final TaskQueue.TaskCallback callback) {
		String name = ApplicationStatus.getInstance().getProjectConfiguration().getAppname(this.activity);
		this.fragment.getFragmentManager().beginTransaction();
		Resources res = this.activity.getResources();
		BeautifulDialog dialog = new BeautifulDialog.Builder(this.activity).setBackgroundImageDrawable
				(res.getDrawable(R.drawable.img_rate_us_dialog)).setTopTextValue(res.getString(R.string.rate_us_text_1, name)).setBottomTextValue(res.getString(R.string.rate_us_text_2, name)).setOnDismissListener(new DialogInterface.OnDismissListener() {
			public final void onDismiss(DialogInterface dialog) {
				callback.onFinished(true);
			}
		}).setOnShowListener(new DialogInterface.OnShowListener() {
			public final void onShow(DialogInterface dialog) {
				TrackingReporterProvider.getTrackingReporter2().trackEvent(AfterSessionRateUsRule.this.activity, "app_rating", "show", AfterSessionRateUsRule.this.placement, null);
			}
		}).setLeftButtonText(res.getString(R.string.rate_it_later)).setRightButtonText(res.getString(R.string.rate_it)).setOnRightButtonClickListener(new View.OnClickListener() {
			public final void onClick(final View v) {
				TrackingReporterProvider.getTrackingReporter2().trackEvent(AfterSessionRateUsRule.this.activity, "app_rating", "click", AfterSessionRateUsRule.this.placement, null);
				// The package id in the market URI is chosen by the pro flag.
				Uri rateUsUri = Uri.parse((ApplicationStatus.getInstance().getProjectConfiguration().isPro()) ? "market://details?id=com.example.app.pro" : "market://details?id=com.example.app");
				// Starting the activity throws when nothing can handle the intent; the exception
				// is logged instead of escaping the click handler.
				try {
					Intent rateUsIntent = new Intent("android.intent.action.VIEW", rateUsUri);
					AfterSessionRateUsRule.this.activity.startActivity(rateUsIntent);
				} catch (Exception exception) {
					LogFacade.error("AfterSessionRateUsRule", "Failed to launch play store", exception);
				}

			}
		}).build();
		dialog.show();
		// Recorded right after show() rather than on dismissal, so the showing counts even if no
		// button is tapped.
		BehaviourReporter.recordBehaviour(117440512L, this.activity);
	}

	public final Long[] getRequestedIds()
	{
		return new Long[] {117440512L};
	}

	public final void destroy()
	{

	}
}
