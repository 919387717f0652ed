/*
 * Builds the promo code entry dialog, first sending the user to login when the app setting
 * requires it, and appends the pro-feature state suffix to preference titles.
 */
package com.dradatro.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;

import com.dradatro.android.activities.DradatroLoginActivity;
import com.dradatro.android.common.ui.layout.ConfirmDialog;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.common.ui.layout.PromoCodeDialog;
import com.dradatro.android.util.upsell.ProFeatureManager;
import com.dradatro.android.viewmodel.DradatroAppSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

public final class PromoCodeDialogHelper {

  /**
   * Appends to the current title, so calling it twice on the same preference adds the suffix
   * twice.
   */
  public static void appendSuffixToTitle(Preference preference) {
    preference.setTitle(preference.getTitle() + ProFeatureManager.getInstance().getState().getTitleSuffix());
  }

  public static Dialog createPromoCodeDialog(final Activity activity) {
    final DradatroAppSettings appSettings = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings();
    // The login prompt is shown only when no user is logged in and login is required for promo
    // codes; otherwise the promo code dialog is returned directly.
    if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()
        && appSettings.loginRequiredForPromoCode.get()) {
      ConfirmDialog confirmDialog = new ConfirmDialog(activity);
      // The primary button leads to login and the secondary button only dismisses the dialog.
      confirmDialog.setContent(
          /* title */        activity.getString(R.string.login),
          /* message */      activity.getString(R.string.login_first),
          /* primaryText */  activity.getString(R.string.login),
          /* secondaryText */activity.getString(R.string.cancel),
          /* id */           0,
          new ConfirmDialog.ClickListener() {
            @Override
            public final void onClicked(ConfirmDialog dialog) {
              dialog.dismiss();
              // The session is logged out through RoutesSyncHelper before the login screen starts;
              // on a successful logout that helper also resets the route and friends sync data.
              new RoutesSyncHelper().logout(activity);
              Intent intent = new Intent(activity, DradatroLoginActivity.class);
              // CLEAR_TOP brings an existing login activity to the front and removes the
              // activities above it instead of stacking another one.
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              activity.startActivity(intent);
              DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.PHONE_ATTENTION);
            }
          },
          new ConfirmDialog.SecondaryClickListener() {
            @Override
            public final void onClicked(ConfirmDialog dialog) {
              dialog.dismiss();
            }
          }
      );
      return confirmDialog.getDialog();
    }

    return new PromoCodeDialog(activity);
  }
}
