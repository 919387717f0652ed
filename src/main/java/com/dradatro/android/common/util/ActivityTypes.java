/*
 * Converts between numeric activity type ids and activity name strings in both directions, and
 * shows a one-button dialog on an Activity. The two lookups mirror each other by hand: every name
 * that getActivityName returns, other than "unknown", maps back to the same id in
 * getActivityTypeId, so a new type has to be added to both methods. Ids without a case become
 * "unknown", and names without a branch become id 5, which is the id "unknown" converts back to.
 */
package com.dradatro.android.common.util;

import android.app.Activity;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.layout.ConfirmDialog;

public final class ActivityTypes {

	/**
	 * Looks the id up in a switch. Any id without a case keeps the initial "unknown": 12, 39-41,
	 * 49, 56, 57, 59, 62-66, anything above 76 and every negative value. Example: 22 gives
	 * "biking.road" and 12 gives "unknown".
	 */
	public static String getActivityName(int activityTypeId) {
		String activityName = "unknown";

		switch (activityTypeId) {
		// Ids 0, 11 and 69 give "unknown" explicitly, but getActivityTypeId("unknown") returns 5,
		// so these ids change on a round trip: 11 → "unknown" → 5.
		case 0:
			activityName = "unknown";
			break;
		case 1:
			activityName = "running";
			break;
		case 2:
			activityName = "walking.nordic";
			break;
		case 3:
			activityName = "biking";
			break;
		case 4:
			activityName = "biking.mountain";
			break;
		// 5 is the id that getActivityTypeId gives for "unknown" and for unmatched names, so it is
		// the only "unknown" id that survives a round trip.
		case 5:
			activityName = "unknown";
			break;
		case 6:
			activityName = "skating";
			break;
		case 7:
			activityName = "hiking";
			break;
		case 8:
			activityName = "skiing.cross_country";
			break;
		case 9:
			activityName = "skiing";
			break;
		case 10:
			activityName = "snowboarding";
			break;
		case 11:
			activityName = "unknown";
			break;
		case 13:
			activityName = "snowshoeing";
			break;
		case 14:
			activityName = "treadmill";
			break;
		case 15:
			activityName = "biking.stationary";
			break;
		case 16:
			activityName = "elliptical";
			break;
		case 17:
			activityName = "rowing";
			break;
		case 18:
			activityName = "swimming";
			break;
		case 19:
			activityName = "walking";
			break;
		case 20:
			activityName = "horseback_riding";
			break;
		case 21:
			activityName = "golf";
			break;
		case 22:
			activityName = "biking.road";
			break;
		case 23:
			activityName = "tennis";
			break;
		case 24:
			activityName = "badminton";
			break;
		case 25:
			activityName = "squash";
			break;
		case 26:
			activityName = "yoga";
			break;
		case 27:
			activityName = "aerobics";
			break;
		case 28:
			activityName = "martial_arts";
			break;
		case 29:
			activityName = "sailing";
			break;
		case 30:
			activityName = "windsurfing";
			break;
		case 31:
			activityName = "pilates";
			break;
		case 32:
			activityName = "rock_climbing";
			break;
		case 33:
			activityName = "frisbee_disc";
			break;
		case 34:
			activityName = "strength_training";
			break;
		case 35:
			activityName = "volleyball";
			break;
		case 36:
			activityName = "biking.hand";
			break;
		case 37:
			activityName = "skating.cross";
			break;
		case 38:
			activityName = "football.soccer";
			break;
		case 42:
			activityName = "surfing";
			break;
		case 43:
			activityName = "kitesurfing";
			break;
		case 44:
			activityName = "kayaking";
			break;
		case 45:
			activityName = "basketball";
			break;
		case 46:
			activityName = "biking.spinning";
			break;
		case 47:
			activityName = "paragliding";
			break;
		case 48:
			activityName = "wakeboarding";
			break;
		case 50:
			activityName = "scuba_diving";
			break;
		case 51:
			activityName = "table_tennis";
			break;
		case 52:
			activityName = "handball";
			break;
		case 53:
			activityName = "skiing.back_country";
			break;
		case 54:
			activityName = "ice_skating";
			break;
		case 55:
			activityName = "sledding";
			break;
		case 58:
			activityName = "curling";
			break;
		case 60:
			activityName = "biathlon";
			break;
		case 61:
			activityName = "skiing.kite";
			break;
		case 67:
			activityName = "football.american";
			break;
		case 68:
			activityName = "baseball";
			break;
		case 69:
			activityName = "unknown";
			break;
		case 70:
			activityName = "dancing";
			break;
		case 71:
			activityName = "hockey";
			break;
		case 72:
			activityName = "skateboarding";
			break;
		case 73:
			activityName = "zumba";
			break;
		case 74:
			activityName = "gymnastics";
			break;
		case 75:
			activityName = "rugby";
			break;
		case 76:
			activityName = "standup_paddleboarding";
			break;
		}

		// Never null and never throws for any int input.
		return activityName;
	}

	/**
	 * Walks an if-else chain of exact, case-sensitive equals checks. A name with no branch, such
	 * as "Running" or "", keeps the default 5. A null name throws NullPointerException at the
	 * first equals call.
	 */
	public static int getActivityTypeId(String activityName) {
		// getActivityName turns 5 into "unknown", so an unmatched name reads back as "unknown".
		int activityTypeId = 5;

		if (activityName.equals("treadmill")) {
			activityTypeId = 14;
		} else if (activityName.equals("running")) {
			activityTypeId = 1;
		} else if (activityName.equals("biking.stationary")) {
			activityTypeId = 15;
		} else if (activityName.equals("biking")) {
			// equals compares whole strings, so only "biking" itself lands here. Dotted variants
			// such as "biking.mountain" or "biking.road" reach their own branches whatever order
			// the branches are in.
			activityTypeId = 3;
		} else if (activityName.equals("biking.mountain")) {
			activityTypeId = 4;
		} else if (activityName.equals("walking.nordic")) {
			activityTypeId = 2;
		} else if (activityName.equals("skiing")) {
			activityTypeId = 9;
		} else if (activityName.equals("snowboarding")) {
			activityTypeId = 10;
		} else if (activityName.equals("skiing.cross_country")) {
			activityTypeId = 8;
		} else if (activityName.equals("skating")) {
			activityTypeId = 6;
		} else if (activityName.equals("hiking")) {
			activityTypeId = 7;
		} else if (activityName.equals("snowshoeing")) {
			activityTypeId = 13;
		} else if (activityName.equals("elliptical")) {
			activityTypeId = 16;
		} else if (activityName.equals("rowing")) {
			activityTypeId = 17;
		} else if (activityName.equals("swimming")) {
			activityTypeId = 18;
		} else if (activityName.equals("walking")) {
			activityTypeId = 19;
		} else if (activityName.equals("horseback_riding")) {
			activityTypeId = 20;
		} else if (activityName.equals("golf")) {
			activityTypeId = 21;
		} else if (activityName.equals("biking.road")) {
			activityTypeId = 22;
		} else if (activityName.equals("unknown")) {
			// This is the same value as the default, so "unknown" and any unmatched name give the
			// same id.
			activityTypeId = 5;
		} else if (activityName.equals("tennis")) {
			activityTypeId = 23;
		} else if (activityName.equals("badminton")) {
			activityTypeId = 24;
		} else if (activityName.equals("squash")) {
			activityTypeId = 25;
		} else if (activityName.equals("yoga")) {
			activityTypeId = 26;
		} else if (activityName.equals("aerobics")) {
			activityTypeId = 27;
		} else if (activityName.equals("martial_arts")) {
			activityTypeId = 28;
		} else if (activityName.equals("sailing")) {
			activityTypeId = 29;
		} else if (activityName.equals("windsurfing")) {
			activityTypeId = 30;
		} else if (activityName.equals("pilates")) {
			activityTypeId = 31;
		} else if (activityName.equals("rock_climbing")) {
			activityTypeId = 32;
		} else if (activityName.equals("frisbee_disc")) {
			activityTypeId = 33;
		} else if (activityName.equals("strength_training")) {
			activityTypeId = 34;
		} else if (activityName.equals("volleyball")) {
			activityTypeId = 35;
		} else if (activityName.equals("biking.hand")) {
			activityTypeId = 36;
		} else if (activityName.equals("skating.cross")) {
			activityTypeId = 37;
		} else if (activityName.equals("football.soccer")) {
			activityTypeId = 38;
		} else if (activityName.equals("surfing")) {
			activityTypeId = 42;
		} else if (activityName.equals("kitesurfing")) {
			activityTypeId = 43;
		} else if (activityName.equals("kayaking")) {
			activityTypeId = 44;
		} else if (activityName.equals("basketball")) {
			activityTypeId = 45;
		} else if (activityName.equals("biking.spinning")) {
			activityTypeId = 46;
		} else if (activityName.equals("paragliding")) {
			activityTypeId = 47;
		} else if (activityName.equals("wakeboarding")) {
			activityTypeId = 48;
		} else if (activityName.equals("scuba_diving")) {
			activityTypeId = 50;
		} else if (activityName.equals("table_tennis")) {
			activityTypeId = 51;
		} else if (activityName.equals("handball")) {
			activityTypeId = 52;
		} else if (activityName.equals("skiing.back_country")) {
			activityTypeId = 53;
		} else if (activityName.equals("ice_skating")) {
			activityTypeId = 54;
		} else if (activityName.equals("sledding")) {
			activityTypeId = 55;
		} else if (activityName.equals("curling")) {
			activityTypeId = 58;
		} else if (activityName.equals("biathlon")) {
			activityTypeId = 60;
		} else if (activityName.equals("skiing.kite")) {
			activityTypeId = 61;
		} else if (activityName.equals("football.american")) {
			activityTypeId = 67;
		} else if (activityName.equals("baseball")) {
			activityTypeId = 68;
		} else if (activityName.equals("dancing")) {
			activityTypeId = 70;
		} else if (activityName.equals("hockey")) {
			activityTypeId = 71;
		} else if (activityName.equals("skateboarding")) {
			activityTypeId = 72;
		} else if (activityName.equals("zumba")) {
			activityTypeId = 73;
		} else if (activityName.equals("gymnastics")) {
			activityTypeId = 74;
		} else if (activityName.equals("rugby")) {
			activityTypeId = 75;
		} else if (activityName.equals("standup_paddleboarding")) {
			activityTypeId = 76;
		}

		return activityTypeId;
	}

	/**
	 * Shows a dialog built from the title and message string resources, with the platform OK label
	 * on its button; clicking the button dismisses the dialog. A null or finishing activity gets
	 * no dialog.
	 */
	public static void showDialog(final Activity activity) {
		// Returns before any ConfirmDialog is constructed, so a null activity is never passed to
		// the constructor or to getString.
		if ((activity == null) || activity.isFinishing()) {
			return;
		}

		final ConfirmDialog dialog = new ConfirmDialog(activity);
		// The click listener dismisses the dialog through the captured final local `dialog`, not
		// through its clickedDialog argument.
		dialog.setup(activity.getString(AppResources.StringResources.dialogTitle), activity.getString(AppResources.StringResources.dialogMessage), activity.getString(android.R.string.ok), null, 0, new ConfirmDialog.ClickListener() {
			@Override
			public void onClicked(ConfirmDialog clickedDialog) {
				dialog.dismiss();
			}
		}, null);
		// setCancelable(false) is called before show(), so the setting is already in place when
		// the dialog first appears.
		dialog.setCancelable(false);
		// The same guard repeats right before show(), so show() is reached only for a non-null
		// activity that is not finishing.
		if ((activity == null) || activity.isFinishing()) {
			return;
		}

		dialog.show();
	}
}
