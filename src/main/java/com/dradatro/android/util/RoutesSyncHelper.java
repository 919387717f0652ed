/*
 * Extends the shared user-session logout so that it also resets the route list and friends sync
 * state, and supplies the user id from the user settings.
 */
package com.dradatro.android.util;

import android.content.Context;

import com.dradatro.android.common.util.UserSessionManager;
import com.dradatro.android.friends.model.FriendsContentManager;
import com.dradatro.android.friends.model.FriendsSyncPreferences;
import com.dradatro.android.viewmodel.DradatroAppSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

public final class RoutesSyncHelper extends UserSessionManager {
  @Override
  public final boolean logout(Context context) {

    boolean success = super.logout(context);

    // Local data is reset only when the base logout succeeds, so a failed logout leaves it
    // unchanged.
    if (success) {
        /* route preferences */
      DradatroAppSettings appSettings = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings();
      appSettings.routesListUpdatedAt.restoreDefaultValue(true);

        /* friends data */
      FriendsContentManager.getInstance(context).clearCache();
      // Zeroing both friends timestamps, together with clearing the friends cache, discards the
      // previous user's friends sync state.
      FriendsSyncPreferences.getInstance(context).setUpdatedAt(0L);
      FriendsSyncPreferences.getInstance(context).setNextFullSync(0L);
    }

    return success;

  }

  @Override
  public final Long getUserId() {
    return DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
  }
}
