/*
 * Congratulates the user after a completed training-plan workout and offers to share it. The rule
 * passes for any session summary whose workout type maps to TrainingPlan and whose session id is
 * not -1. onSatisfied resolves the plan and training day from the summary's workout data fields
 * and looks up the day's number within the plan. It then shows a dialog with the plan image, a
 * completion line and share and done buttons. Dismissing the dialog finishes the queued task, the
 * share button starts sharing, and showing the dialog records a behaviour id.
 */
package com.dradatro.android.ad.rules;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.widget.ImageView;

import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingDay;

import com.bumptech.glide.Glide;
import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.behaviour.BehaviourRule;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.sharing.request.ShareOptions;
import com.dradatro.android.common.ui.activities.SharingActivity;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;
import com.dradatro.android.contentProvider.trainingPlan.WorkoutRepository;
import com.dradatro.android.data.TrainingPlan;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.fragments.bolt.BeautifulDialog;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.sharing.events.TrainingPlanSessionCompletedShare;

public final class TrainingPlanCompletedRule extends BehaviourRule
{
	private final Activity activity;
	private final SessionSummary sessionSummary;
	/**
	 * Repository singleton for the activity, used for the plan, day and day-number lookups.
	 */
	private final WorkoutRepository trainingPlanProvider;

	public TrainingPlanCompletedRule(final Fragment fragment, final SessionSummary summary)
	{
		// The activity is taken once here, so the fragment must already be attached;
		// Fragment.getActivity returns null otherwise.
		this.activity = fragment.getActivity();
		this.sessionSummary = summary;
		this.trainingPlanProvider = WorkoutRepository.getInstance(this.activity);
	}

	public final void destroy()
	{
	}

	public final boolean evaluateInternally(final LongSparseArray<BehaviourRecord> longSparseArray)
	{
		boolean isTrainingPlanWorkoutType = WorkoutType.Type.TrainingPlan == WorkoutType.Type
				.getType(this.sessionSummary.getWorkoutType());
		// A session id of -1 rejects the rule even for a training-plan workout.
		boolean hasSessionId = this.sessionSummary.getSessionId() != -1;
		return isTrainingPlanWorkoutType && hasSessionId;
	}

	public final void onSatisfied(final TaskQueue.TaskCallback callback)
	{
		Resources resources;

		// The three workout data fields feed different lookups: the first is the plan id put into
		// the share event, the second finds the training day, and the third finds the plan itself.
		int trainingPlanId = (int)this.sessionSummary.getWorkoutData1();
		int workoutId = this.sessionSummary.getWorkoutData2();
		int planLookupId = this.sessionSummary.getWorkoutData3();

		final TrainingPlan trainingPlan = this.trainingPlanProvider.getTrainingPlan(planLookupId);
		TrainingDay trainingDay = this.trainingPlanProvider.getTrainingDay(workoutId);
		// The day number is looked up from the plan's referenceId and the training day's id, so
		// both lookups above must return objects for this line to run.
		int dayNumber = this.trainingPlanProvider.getDayNumber(trainingPlan.referenceId, trainingDay.getId().intValue());


		resources = this.activity.getResources();
		// The background reuses the rate-us image, and Glide loads the foreground from the plan's
		// 150px image URL. The bottom text uses "%s:\r\n%s (%s %d)": the completion label, a line
		// break, the plan name, then the day label and number in parentheses. For example,
		// dayNumber 4 ends the text with the day label followed by 4.
		new BeautifulDialog.Builder(this.activity).setBackgroundImageDrawable
				(resources.getDrawable(R.drawable.img_rate_us_dialog)).setForegroundImageLoaderCallback(new BeautifulDialog.ImageLoaderCallback() {
			public final void setDrawable(ImageView image) {
				Glide.with(TrainingPlanCompletedRule.this.activity).load(trainingPlan.getResizedImagerUrl(TrainingPlan.TrainingPlanImageSize.IMAGE_SIZE_150PX)).into(image);
			}
		}).setTopTextValue(resources.getString(R.string.congratulations)).setTopTextSize(resources.getDimension(R.dimen.text_size_xxx_large)).setBottomTextValue(String.format("%s:\r\n%s (%s %d)", new Object[] {resources.getString(R.string.you_have_completed), trainingPlan.name, resources.getString(R.string.day), Integer.valueOf(dayNumber)})).setBottomTextSize(resources.getDimension(R.dimen.text_size_large)).setLeftButtonText(resources.getString(R.string.share)).setRightButtonText(resources.getString(R.string.done)).setOnDismissListener(new DialogInterface.OnDismissListener() {
			public final void onDismiss(DialogInterface dialog) {
				// Completion is tied to dismissal rather than to a button press.
				callback.onFinished(true);
			}
		}).setOnLeftButtonClickListener(new View.OnClickListener() {
			public final void onClick(final View v) {
				ShareOptions shareOptions = new ShareOptions();
				shareOptions.setImageUrl("", true);
				shareOptions.setSubtitle("", false);
				shareOptions.thumbnailUrl = TrainingPlanCompletedRule.this.activity.getString(R.string.add_a_comment);
				shareOptions.setCaption(trainingPlan.getResizedImagerUrl(TrainingPlan.TrainingPlanImageSize.IMAGE_SIZE_150PX), false);
				shareOptions.showBackground = false;
				shareOptions.setImageHeight(TrainingPlanCompletedRule.this.sessionSummary.getAdditionalInfoFeeling(), true);
				// The event carries the plan id from the first workout data field and the server
				// session id, and goes to both the sharing service and SharingActivity.
				TrainingPlanSessionCompletedShare shareEvent = new TrainingPlanSessionCompletedShare(trainingPlanId, TrainingPlanCompletedRule.this.sessionSummary.getServerSessionId());
				shareEvent.markCompleted(true);
				Intent serviceIntent = SharingService.createIntent(TrainingPlanCompletedRule.this.activity, shareEvent);
				// The service is started with the event before the sharing screen opens.
				TrainingPlanCompletedRule.this.activity.startService(serviceIntent);
				Intent sharingIntent = new Intent(TrainingPlanCompletedRule.this.activity, SharingActivity.class);
				sharingIntent.putExtra("sharingInfo", shareEvent);
				sharingIntent.putExtra("sharingOptions", shareOptions);
				TrainingPlanCompletedRule.this.activity.startActivity(sharingIntent);
			}
		}).build().show();

		// Recorded as soon as the dialog is shown, regardless of which button is used later.
		BehaviourReporter.recordBehaviour(402653184L, this.activity);
	}

}
