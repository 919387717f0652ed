/*
 * Collects the user's id and avatar, texts, intents and a distance score formatter once at
 * construction. buildBundle then packs four leaderboard pages (this month, last month, this week,
 * last week), plus the user and intent extras, into a Bundle under fixed keys. All pages share the
 * texts, navigator intent, formatter, application name and "distance" score type. They differ in
 * title, reference calendar and no-data detail text. The constructor reads the current user
 * settings, so a builder reflects the user as they were when it was made.
 */
package com.dradatro.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.DradatroLoginActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.friends.view.FriendOverviewActivity;
import com.dradatro.android.leaderboard.presenter.formatter.DistanceScoreFormatter;
import com.dradatro.android.leaderboard.presenter.formatter.ScoreFormatter;
import com.dradatro.android.leaderboard.view.util.LeaderboardPageType;
import com.dradatro.android.mountainbike.lite.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * This class builds the bundle which is necessary to create the Leaderboard fragment.
 */
public final class LeaderboardBundleBuilder {
   /**
    * Construction time. The two past pages are computed from it, while the two current pages use
    * the moment buildBundle runs.
    */
   private final long createdAt;
   private final String applicationName;
   private final String scoreType;
   private final String notRankedDetails;
   private final String noDataText;
   private final String noDataDetails;
   private final String noDataPreviousWeek;
   private final String noDataPreviousMonth;
   private final String trackARunText;
   private final int sportIcon;

   private Context context;
   private String avatarUrl;
   /**
    * Always written as -1 into the bundle.
    */
   private final int currentPage = -1;
   private final long userId;
   private final User user;

   private final Intent navigatorIntent;
   private final Intent loginIntent;
   private final Intent friendsIntent;

   private final ScoreFormatter scoreFormatter;

   public LeaderboardBundleBuilder(Context context) {
      this.context = context;

      this.createdAt = System.currentTimeMillis();

      this.user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
      // Unboxes the stored id, so the id setting must hold a value.
      this.userId = user.id.get().longValue();
      this.avatarUrl = user.avatarUrl.get();

      if (TextUtils.isEmpty(avatarUrl)) {
         // Only a gender value exactly equal to "m" picks the male placeholder; any other value
         // picks the female one.
         boolean userGenderIsMale = user.gender.get().equals("M".toLowerCase());
         // no avatar set: use a placeholder
         this.avatarUrl = new StringBuilder()
                 .append("drawable://")
                 .append(userGenderIsMale ? R.drawable.img_user_male : R.drawable.img_user_female)
                 .toString();
      }

      this.applicationName = ApplicationStatus.getInstance().getProjectConfiguration().getLeaderBoardApplicationName();
      this.scoreType = "distance";

      navigatorIntent = new Intent(context, NavigatorActivity.class);
      // Every page receives this same intent with its fixed "current_item" extra.
      navigatorIntent.putExtra("current_item", 101);

      notRankedDetails = context.getString(R.string.leaderboard_not_ranked_details);
      noDataText = context.getString(R.string.leaderboard_no_data);
      noDataDetails = context.getString(R.string.leaderboard_no_data_details);
      noDataPreviousWeek = context.getString(R.string.leaderboard_no_data_previous_week);
      noDataPreviousMonth = context.getString(R.string.leaderboard_no_data_previous_month);
      trackARunText = context.getString(R.string.leaderboard_track_a_run);

      sportIcon = R.drawable.sporttype1;
      this.scoreFormatter = new DistanceScoreFormatter(user.isMetric(), WorkoutResourceMapper.getDistanceFormat(context));
      this.loginIntent = new Intent(context, DradatroLoginActivity.class);
      this.friendsIntent = new Intent(context, FriendOverviewActivity.class);

      // The friends intent carries extras from FriendsIntentHelper.
      friendsIntent.putExtras(FriendsIntentHelper.getExtras(context));
   }

   public final Bundle buildBundle() {
      final ArrayList<LeaderboardPageType> leaderboardPageTypes = new ArrayList<>();

      // Week and month fields of every calendar here follow the German locale.
      final Calendar thisMonth = Calendar.getInstance(Locale.GERMAN);
      // Current pages pass a key string such as "this_month"; the past pages use another
      // constructor without one.
      leaderboardPageTypes.add(new LeaderboardPageType(context.getString(R.string.sync_month),
              "this_month", thisMonth,
              3, notRankedDetails, navigatorIntent, scoreFormatter,
              applicationName, scoreType, noDataText, noDataDetails,
              trackARunText, sportIcon));

      final Calendar lastMonth = Calendar.getInstance(Locale.GERMAN);
      lastMonth.setTimeInMillis(createdAt);
      // Day 1 of the creation month minus one day is the last day of the previous month; a builder
      // created on any day in March yields the last day of February.
      lastMonth.set(Calendar.DATE, 1);
      lastMonth.add(Calendar.DATE, -1);
      leaderboardPageTypes.add(new LeaderboardPageType(context.getString(R.string.last_month),
              lastMonth, 3, notRankedDetails, navigatorIntent,
              scoreFormatter, applicationName, scoreType, noDataText, noDataPreviousMonth,
              trackARunText, sportIcon));

      final Calendar thisWeek = Calendar.getInstance(Locale.GERMAN);
      leaderboardPageTypes.add(new LeaderboardPageType(context.getString(R.string.this_week),
              "this_week", thisWeek, 2, notRankedDetails,
              navigatorIntent, scoreFormatter, applicationName, scoreType, noDataText,
              noDataDetails, trackARunText, sportIcon));

      final Calendar lastWeek = Calendar.getInstance(Locale.GERMAN);
      lastWeek.setTimeInMillis(createdAt);
      // The same moment one week before creation.
      lastWeek.add(Calendar.WEEK_OF_YEAR, -1);
      leaderboardPageTypes.add(new LeaderboardPageType(context.getString(R.string.last_week),
              lastWeek, 2, notRankedDetails,
              navigatorIntent, scoreFormatter, applicationName, scoreType,
              noDataText, noDataPreviousWeek, trackARunText, sportIcon));

      final long userId = this.userId;
      final String userAvatarUrl = avatarUrl;
      final Intent friendsIntent = this.friendsIntent;
      final Intent loginIntent = this.loginIntent;

      Bundle bundle = new Bundle();
      // The id goes in as a string, and the page list travels as parcelables, which
      // putParcelableArrayList requires.
      bundle.putString("userId", String.valueOf(userId));
      bundle.putString("userAvatarUrl", userAvatarUrl);
      bundle.putParcelableArrayList("pages", leaderboardPageTypes);
      bundle.putInt("currentPage", currentPage);
      if (friendsIntent != null) {
         bundle.putParcelable("friendsIntent", friendsIntent);
      }
      if (loginIntent != null) {
         bundle.putParcelable("loginIntent", loginIntent);
      }

      return bundle;
   }
}
