/*
 * Decides whether to show an interstitial ad after a session, and shows it. The rule passes only
 * when the no-ads feature is locked and two counts both reach 3: a version-keyed behaviour count
 * and the user's stored session count. When satisfied, it reports the task finished at once and
 * then requests an interstitial for one of two ad-unit keys, showing it once it loads.
 */
package com.dradatro.android.ad.rules;

import android.app.Activity;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.util.PackageUtil;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.resources.ads.BaseInterstitialAdManager;
import com.dradatro.android.ads.interstitial.InterstitialProvider;
import com.dradatro.android.util.UserAwareEntryProvider;

public final class AfterSessionInterstitialAdRule extends BehaviourRule
{
	private final Activity activity;
	/**
	 * Selects the ad-unit key in onSatisfied: true picks the after-session key, false the
	 * history-details key.
	 */
	private final boolean showSessionDetails;

	public AfterSessionInterstitialAdRule(final Activity activity, final boolean showSessionDetails)
	{
		this.activity = activity;
		this.showSessionDetails = showSessionDetails;
	}

	@Override
	public final boolean evaluateInternally(final LongSparseArray<BehaviourRecord> longSparseArray)
	{
		boolean result = true;
		if (((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isNoAdsFeatureUnlocked())
		{
			result = false;
		}
		else
		{
			long user_id = ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().longValue();
			int sessionCount = SessionDatabase.getInstance(this.activity).getSessionCount(user_id);
			// The behaviour key adds the app's major version shifted left 16 bits to a base id, so
			// each major version has its own record. For example, major version 3 gives 33554434 +
			// 196608 = 33751042. A count of 2, or fewer than 3 stored sessions, rejects the rule.
			if (longSparseArray.get(33554434 + (((long)PackageUtil.getMajorVersion(this.activity)) << 16)).getCount() < 3 || sessionCount < 3)
			{
				result = false;
			}
		}
		return result;
	}

	@Override
	public final Long[] getRequestedIds()
	{
		return new Long[] {16777260L};
	}

	@Override public final void destroy()
	{
	}

	@Override
	public final void onSatisfied(final TaskQueue.TaskCallback callback) {
		// Completion is reported before the ad is requested, so the callback never learns whether
		// the ad loads, shows or fails.
		callback.onFinished(false);
		UserAwareEntryProvider userAwareEntryProvider =
				new UserAwareEntryProvider(this.activity, new UserAwareEntryProvider.EntryConfig
				(this.showSessionDetails ?
						"AD_UNIT_ID_AFTER_SESSION_SESSION_DETAILS" :
						"AD_UNIT_ID_HISTORY_DETAILS_SESSION_DETAIL"));
		userAwareEntryProvider.showInterstitial(this.activity, new BaseInterstitialAdManager.InterstitialListener() {

			@Override
			public final void onAdLoaded(InterstitialProvider provider) {
				// Loading is asynchronous, and this check keeps an ad from being shown over an
				// activity that is already closing.
				if (!AfterSessionInterstitialAdRule.this.activity.isFinishing()) {
					provider.show();
				}
			}

			@Override public final void onError(int errorCode, String message, Exception ex) {
				LogFacade.error("AfterSessionInterstitialAdRule", "onError: interstitialAdProviderError: " + errorCode + ": " + message);
			}
		});
	}
}
