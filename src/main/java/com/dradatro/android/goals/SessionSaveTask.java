/*
 * Stores the finished session in the background after sending the remote control a vibration and a
 * "finished" message. Both onPostExecute and onCancelled then run saveSession on the UI thread.
 * saveSession closes the progress dialog and registers a one-shot observer on the session's URI.
 * That observer posts a sticky share callback. saveSession then starts a sync unless the sport
 * type is excluded, opens the follow-up screen and fires SessionCompletedEvent. A blocking
 * progress dialog is shown only for sessions of at least 1000 in distance that were started from
 * an Activity.
 */
package com.dradatro.android.goals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Binder;

import com.dradatro.android.activities.AdditionalInfoActivity;
import com.dradatro.android.activities.bolt.AddManualSessionActivity;
import com.dradatro.android.activities.bolt.SessionDetailActivity;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.sharing.listener.ShareCallback;
import com.dradatro.android.common.sharing.model.ShareListenerHolder;
import com.dradatro.android.common.sharing.request.ShareRequest;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.Logger;
import com.dradatro.android.common.util.analytics.PushWooshHelper;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.smartwatch.beans.VibrationPattern;
import com.dradatro.android.service.SessionSyncService;
import com.dradatro.android.service.SyncService;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class SessionSaveTask extends AsyncTask<Void, Void, Void>
{
	private static final String LOG_TAG = SessionSaveTask.class.getName();

	private final Context context;
	private final CurrentSessionViewModel sessionViewModel;

	private boolean openDetailScreen = false;
	private ProgressDialog progressDialog;
	private final boolean showProgress;

	@Override
	protected Void doInBackground(Void... params)
	{
		// A single vibration pattern (500, 250) is queued and sent together with the finished
		// message.
		List<VibrationPattern> vibrationRegister = new LinkedList<VibrationPattern>();
		vibrationRegister.add(new VibrationPattern(500,250));

        RemoteControlViewModel remoteControlViewModel = DradatroViewModel.getInstance().getRemoteControlViewModel();
		remoteControlViewModel.sendData(vibrationRegister, 2);
		remoteControlViewModel.sendData(context.getString(R.string.remote_control_activity_finished));

		// The database write runs here, off the UI thread; the screen changes wait for saveSession
		// after it.
		SessionDatabase.getInstance(this.context).storeSession(this.sessionViewModel);

		return null;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(Void result)
	{
		super.onCancelled(result);
		// A cancelled save still goes through the same path, so the dialog is dismissed and
		// navigation still happens.
		saveSession();
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);

		saveSession();

	}

	public SessionSaveTask(Context context, CurrentSessionViewModel viewModel, boolean openDetailScreen)
	{
		this.context = context;
		this.sessionViewModel = viewModel;
		// Decided once, here. The later casts of context to Activity are only reached when this
		// instanceof check passed. For example, a session of distance 999 never shows the dialog.
		showProgress = sessionViewModel.distance.get().floatValue() >= 1000f && context instanceof Activity;
		this.openDetailScreen = openDetailScreen;
	}

	public SessionSaveTask(Context context, CurrentSessionViewModel viewModel)
	{
		this(context, viewModel, false);

	}

	@Override
	protected void onPreExecute()
	{
		// show progress dialog
		if (showProgress)
		{
			progressDialog = new ProgressDialog(context);
			// The dialog is not cancelable, so the user cannot dismiss it while the session is
			// being stored.
			progressDialog.setCancelable(false);
			progressDialog.setTitle(R.string.please_wait);
			progressDialog.setMessage(context.getString(R.string.please_wait_storing_session));
			DialogUtils.showDialog((Activity)context, progressDialog);
		}
	}

	private void saveSession()
	{
		if (showProgress)
		{
			// This mirrors the condition in onPreExecute, so it only dismisses a dialog that was
			// actually created.
			DialogUtils.dismissDialogIfAttached((Activity)context, progressDialog);
		}

		// Without a usable context, no observer, sync or navigation happens; only an error is
		// logged.
		if (this.context != null && this.context.getApplicationContext() != null)
		{
			// once the stored session changes, post a share callback for it
			final Context appContext = context.getApplicationContext();
			// The id is copied into a final local so that the anonymous observer can use it after
			// this method returns.
			final int sessionId = sessionViewModel.internalSessionId.get().intValue();
			// The observer is created without a Handler, so onChange runs on whichever thread
			// delivers the notification, not the UI thread. It unregisters itself on the first
			// change.
			appContext.getContentResolver().registerContentObserver(DradatroContentProvider.getSessionUri(sessionViewModel.internalSessionId.get().intValue()), false, new ContentObserver(null)
			{

				@Override
				public final void onChange(boolean selfChange)
				{
					super.onChange(selfChange);

					// Unregistering first makes the observer one-shot, so later changes to the
					// same session do not post further share holders.
					appContext.getContentResolver().unregisterContentObserver(this);

					// The calling identity is cleared around the database lookup and restored
					// before the holder is posted; each clear needs its matching restore.
					long identity = Binder.clearCallingIdentity();
					// The result can be null or -1, and in either case the share request keeps its
					// individual values.
					final Integer sportSessionId = SessionDatabase.getInstance(appContext).getSportSessionId(sessionId);

					ShareCallback shareCallback = new ShareCallback()
					{
						@Override
						public final void onRequestReady(ShareRequest request)
						{
							request.setPosted(false);

							// When a stored session id exists, the request points at it, and the
							// single values (times, distance, calories, elevation and so on) are
							// removed.
							if (sportSessionId != null && sportSessionId.intValue() != -1)
							{
								// link the stored session instead of sharing the single values
								request.setSportSessionId(sportSessionId);
								request.removeStartTime();
								request.removeEndTime();
								request.removeDuration();
								request.removePause();
								request.removeMaxSpeed();
								request.removeDistance();
								request.removeCalories();
								request.removeElevationGain();
								request.removeElevationLoss();
							}
						}
					};
					Binder.restoreCallingIdentity(identity);

					ShareListenerHolder holder = new ShareListenerHolder(shareCallback);
					// The holder is posted as sticky so that a subscriber registering after this
					// point still receives it.
					EventBus.getDefault().postSticky(holder);
				}
			});

			// Sport types that are excluded skip the sync service and are sent to the manual-entry
			// screen further down.
			if (!SportTypes.isExcluded(sessionViewModel.sportType.get()))
			{
				SyncService.startSync(context, SessionSyncService.class);
			}

			Intent callingIntent;

			// The order matters here: openDetailScreen wins over the exclusion check. An excluded
			// sport type with openDetailScreen true still opens the detail screen.
			if (openDetailScreen)
			{
				callingIntent = new Intent(context, SessionDetailActivity.class);
				callingIntent.putExtra("sessionId", sessionViewModel.internalSessionId.get());
				callingIntent.putExtra("isManualSession", sessionViewModel.workoutType.get() == WorkoutType.Type.ManualEntry);
				callingIntent.putExtra("isNewSession", true);
			} else if (SportTypes.isExcluded(sessionViewModel.sportType.get()))
			{
				callingIntent = new Intent(context, AddManualSessionActivity.class);
				callingIntent.putExtra("sessionId", sessionViewModel.internalSessionId.get());
				callingIntent.putExtra("isNewIndoor", true);
			} else
			{
				callingIntent = new Intent(context, AdditionalInfoActivity.class);
				callingIntent.putExtra("sessionId", sessionViewModel.internalSessionId.get());
				callingIntent.putExtra("isNewSession", true);
				// A storyRunId of 0 means there is none, so the extra is left out.
				if (sessionViewModel.storyRunId.get().intValue() != 0)
				{
					callingIntent.putExtra("storyRunId", sessionViewModel.storyRunId.get());
				}
			}

			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
			// that is not an Activity.
			if (!(context instanceof Activity))
				callingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(callingIntent);
			PushWooshHelper.updateTags();

			EventManager.getInstance().fire(new SessionCompletedEvent(sessionViewModel.internalSessionId.get().intValue()));

		} else
		{
			Logger.error(LOG_TAG, "Context was null when trying to save session. Aborted.", new NullPointerException("Context was null when trying to save session. Aborted."));
		}
	}
}
