/*
 * Shows a gold-membership welcome dialog at most once. The rule passes when a current session view
 * model exists, no session is running and the gold feature is available. The showGoldUserDialog
 * setting acts as a one-shot flag: onSatisfied shows the dialog only while it is true and then
 * clears it. The task is reported finished whether or not the dialog was shown.
 */
package com.dradatro.android.ad.rules;

import android.app.Activity;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.DradatroAppSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

public final class GoldWelcomeRule extends BehaviourRule
{
	private Activity activity;
	/**
	 * Inserted into the dialog title's format string.
	 */
	private String name;

	public GoldWelcomeRule(final Activity activity, final String name)
	{
		this.activity = activity;
		this.name = name;
	}

	protected final boolean evaluateInternally(final LongSparseArray<BehaviourRecord> longSparseArray)
	{
		// The view model is checked for null before isSessionRunning is called on a second lookup
		// of it.
		return DradatroViewModel.getInstance().getExistingCurrentSessionViewModel() != null &&
				!DradatroViewModel.getInstance().getExistingCurrentSessionViewModel()
				.isSessionRunning() && ((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isGoldFeatureAvailable();
	}

	public final void onSatisfied(final TaskQueue.TaskCallback callback)
	{
		DradatroAppSettings appSettings = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings();
		Setting<Boolean> showGoldDialog = appSettings.showGoldUserDialog;
		if(showGoldDialog.get()) {
			String title = String.format(this.activity.getString(R.string.gold_welcome_dialog_title), this.name);
			String content = String.format(this.activity.getString(R.string.gold_welcome_dialog_description), ApplicationStatus.getInstance().getProjectConfiguration().getAppname(this.activity));
			GoldNavigation.showWelcomeExisting(this.activity, title, content, null, true);
			// Cleared right after showing, so later satisfied runs skip the dialog.
			showGoldDialog.set(false);
		}
		// Called at once, not when the dialog closes, so the task completes while the dialog may
		// still be open.
		callback.onFinished(true);
	}

	public final void destroy()
	{

	}
}
