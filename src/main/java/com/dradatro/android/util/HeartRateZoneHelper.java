/*
 * Shows a one-off dialog asking the user to set heart rate zones, and maps each heart rate zone to
 * a color resource id.
 */
package com.dradatro.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.data.HeartRateZoneStatistics;
import com.dradatro.android.fragments.settings.HeartRateZonesPreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;

public final class HeartRateZoneHelper {

   public static void showHeartRateZonesPrompt(final Activity activity) {
      final Setting<Boolean> anyDeviceWasConnected = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().wasAnyDeviceConnected;
      // The prompt appears only while no heart rate device is recorded as connected and the zone
      // settings have not been seen.
      if (!anyDeviceWasConnected.get() && !DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().hasSeenHeartrateZoneSettings.get()) {
         // Setting the flag before showing makes the condition false on later calls, so the dialog
         // is not repeated whichever button is pressed.
         anyDeviceWasConnected.set(true);
         final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setPositiveButton(R.string.set_heart_rate_zones, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
               // Opens the settings screen directly on the heart rate zones page.
               final Intent intent = SettingsActivity.createIntent(activity, HeartRateZonesPreferenceFragment.class);
               activity.startActivity(intent);
            }
         });
         builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
               dialog.dismiss();
            }
         });
         // Back presses and outside taps cannot dismiss the dialog, so the user must pick a
         // button.
         builder.setCancelable(false);
         builder.setTitle(R.string.heart_rate_zones);
         builder.setMessage(R.string.set_heart_rate_manually);
         builder.create().show();
      }
   }


   public static Integer getZoneColor(HeartRateZoneStatistics.HrZone zone) {
      final int heartRateColorId;
      // RedLine and TooHigh share the red line color, TooLow is grey and any other value is
      // transparent; a null zone makes the switch throw NullPointerException.
      switch (zone) {
         case TooLow:
            heartRateColorId = R.color.grey;
            break;

         case Easy:
            heartRateColorId = R.color.heart_rate_zone_easy;
            break;

         case FatBurning:
            heartRateColorId = R.color.heart_rate_zone_fatburning;
            break;

         case Aerobic:
            heartRateColorId = R.color.heart_rate_zone_aerobic;
            break;

         case Anaerobic:
            heartRateColorId = R.color.heart_rate_zone_anaerobic;
            break;

         case RedLine:
         case TooHigh:
            heartRateColorId = R.color.heart_rate_zone_redline;
            break;

         default:
            heartRateColorId = android.R.color.transparent;
      }
      return Integer.valueOf(heartRateColorId);
   }
}
