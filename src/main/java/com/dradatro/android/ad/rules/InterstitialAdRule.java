/*
 * Decides whether an interstitial ad may be shown in the navigator activity and, when the rule is
 * satisfied, loads and shows one. evaluateInternally checks the no-ads unlock, the countdown state
 * of a SessionControlFragment, a behaviour record count and the user's stored session count.
 * onSatisfied and the ad listener both call canShowInterstitial, which reads the live activity,
 * fragment and session state. Each path shown here ends by calling the task callback.
 */
package com.dradatro.android.ad.rules;

import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.fragments.bolt.SessionControlFragment;
import com.dradatro.android.resources.ads.BaseInterstitialAdManager;
import com.dradatro.android.ads.interstitial.InterstitialProvider;
import com.dradatro.android.util.UserAwareEntryProvider;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

public final class InterstitialAdRule extends BehaviourRule {
    private final NavigatorActivity activity;

    public InterstitialAdRule(NavigatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final boolean evaluateInternally(LongSparseArray<BehaviourRecord> record) {
        boolean isInInterstitialSafeState;
        boolean shouldTriggerInterstitial = false;
        // An unlocked no-ads feature turns the rule off before any other check.
        if (((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isNoAdsFeatureUnlocked()) {
            return false;
        }
        Fragment fragment = this.activity.getCurrentFragment();
        if (fragment instanceof SessionControlFragment) {
            isInInterstitialSafeState = ((SessionControlFragment) fragment).isInCountdown();
        } else {
            isInInterstitialSafeState = false;
        }
        // True only while the current SessionControlFragment is counting down; that state blocks
        // the ad.
        if (isInInterstitialSafeState) {
            return false;
        }
        int sessionCount = SessionDatabase.getInstance(this.activity).countSessions(ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().longValue());
        // Both thresholds must hold: a record count of 4 with 3 stored sessions passes, while a
        // count of 4 with 2 sessions fails.
        if (record.get(16777268L).getCount() >= 4 && sessionCount >= 3) {
            shouldTriggerInterstitial = true;
        }
        return shouldTriggerInterstitial;
    }

    @Override
    public final void onSatisfied(final TaskQueue.TaskCallback taskCallback) {
        // Checked before loading so no request is made while the screen is busy. It is checked
        // again in onAdLoaded because a session or dialog may have started while the ad was
        // loading.
        if (canShowInterstitial()) {
            new UserAwareEntryProvider(this.activity, new UserAwareEntryProvider.EntryConfig("YOUR_AD_UNIT_PATH")).showInterstitial(this.activity, new BaseInterstitialAdManager.InterstitialListener() {
                @Override
                public final void onAdLoaded(InterstitialProvider provider) {
                    if (InterstitialAdRule.this.canShowInterstitial()) {
                        provider.show();
                        taskCallback.onFinished(false);
                        return;
                    }
                    // The loaded ad is dropped, but the task still finishes with false.
                    taskCallback.onFinished(false);
                }

                @Override
                public final void onError(int errorCode, String errorMessage, Exception e) {
                    Logger.error("NavigatorActivityInterstitialAdRule", "onError: interstitialAdProviderError: " + errorCode + ": " + errorMessage);
                    // Errors finish the task with true, unlike the two other paths.
                    taskCallback.onFinished(true);
                }
            });
        } else {
            taskCallback.onFinished(false);
        }
    }

    /**
     * Returns true only when the activity is not finishing, no session is running, and the current
     * SessionControlFragment, if there is one, is neither counting down nor showing its dialog.
     */
    public final boolean canShowInterstitial() {
        boolean hasSessionRunning = false;
        if (!this.activity.isFinishing()) {
            boolean isInCountdown;
            boolean isSessionDialogShown;
            CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getExistingCurrentSessionViewModel();
            Fragment fragment = this.activity.getCurrentFragment();
            if (fragment instanceof SessionControlFragment) {
                isInCountdown = ((SessionControlFragment) fragment).isInCountdown();
            } else {
                isInCountdown = false;
            }
            if (fragment instanceof SessionControlFragment) {
                isSessionDialogShown = ((SessionControlFragment) fragment).isDialogshown();
            } else {
                isSessionDialogShown = false;
            }
            // A null view model counts as no running session.
            if ((currentSessionViewModel == null || !currentSessionViewModel.isSessionRunning()) ? false : true) {
                hasSessionRunning = true;
            }
            if (hasSessionRunning || isInCountdown || isSessionDialogShown) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final Long[] getRequestedIds() {
        return new Long[]{Long.valueOf(16777260)};
    }
}
