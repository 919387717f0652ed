/*
 * Collects the app's resource ids under the short names the leaderboard code uses, grouped by
 * resource kind in nested classes. The leaderboard code reads its ids through these groups rather
 * than from R. Several names differ from the ids they point to, as the placeholder strings show.
 */
package com.dradatro.android.leaderboard;

import com.dradatro.android.mountainbike.lite.R;

/**
 * The resources the leaderboard uses, by the names it gives them; each field is the id in the
 * app's R.
 */
public final class LeaderboardResources
{
    /**
     * Private, so no instance can be created from outside; only the nested constants are meant to
     * be read.
     */
    private LeaderboardResources()
    {
    }

    public static final class ColorRes
    {
        public static final int own_row_background = R.color.leaderboard_own_row_background;
        public static final int own_row_text = R.color.leaderboard_own_row_text;
    }

    public static final class DimenRes
    {
        /**
         * Read as a pixel size by LeaderboardListFragment. It is the distance the progress bar
         * rises while fading in, and it rises the same distance again while fading out.
         */
        public static final int row_translation_offset = R.dimen.leaderboard_row_translation_offset;
    }

    public static final class IntegerRes
    {
        /**
         * Both are read with getInteger when the list fragment creates its view, and kept as the
         * row animation's duration and the stagger between successive rows.
         */
        public static final int row_animation_duration = R.integer.leaderboard_row_animation_duration;
        public static final int row_animation_stagger_delay = R.integer.leaderboard_row_animation_stagger_delay;
    }

    public static final class DrawableRes
    {
        public static final int defaultAvatar = R.drawable.default_avatar;
        /**
         * showState pairs these with the strings below: placeholder_image for state 2, and
         * placeholder_alt_image for state 8.
         */
        public static final int placeholder_image = R.drawable.leaderboard_placeholder_image;
        public static final int placeholder_alt_image = R.drawable.leaderboard_placeholder_alt_image;
        public static final int rank_first_background = R.drawable.leaderboard_rank_first_background;
        public static final int rank_second_background = R.drawable.leaderboard_rank_second_background;
        public static final int rank_third_background = R.drawable.leaderboard_rank_third_background;
        public static final int rank_default_background = R.drawable.leaderboard_rank_default_background;
    }

    public static final class IdRes
    {
        public static final int toolbar = R.id.leaderboard_toolbar;
        public static final int spinner = R.id.leaderboard_spinner;
        public static final int fragment_container = R.id.leaderboard_fragment_container;
        public static final int action_friends = R.id.leaderboard_action_friends;
        public static final int action_optional = R.id.leaderboard_action_optional;
        public static final int text = R.id.leaderboard_text;
        /**
         * This id and the eight after it, up to footer_image, are the views
         * LeaderboardListFragment looks up in fragment_leaderboard_list. The lookups cast them, so
         * user_frame must be a CheckableFrameLayout, list a RecyclerView, progress a ProgressBar,
         * and the name, score and footer_text views TextViews.
         */
        public static final int user_frame = R.id.leaderboard_user_frame;
        public static final int user_name = R.id.leaderboard_user_name;
        public static final int user_score = R.id.leaderboard_user_score;
        public static final int user_avatar = R.id.leaderboard_user_avatar;
        public static final int progress = R.id.leaderboard_progress;
        public static final int list = R.id.leaderboard_list;
        public static final int footer = R.id.leaderboard_footer;
        public static final int footer_text = R.id.leaderboard_footer_text;
        public static final int footer_image = R.id.leaderboard_footer_image;
        public static final int container = R.id.leaderboard_container;
        public static final int avatar = R.id.leaderboard_avatar;
        public static final int title = R.id.leaderboard_title;
        public static final int subtitle = R.id.leaderboard_subtitle;
        public static final int actionButton = R.id.leaderboard_action_button;
        public static final int row_name = R.id.leaderboard_row_name;
        public static final int row_score = R.id.leaderboard_row_score;
        public static final int row_avatar = R.id.leaderboard_row_avatar;
        public static final int row_rank = R.id.leaderboard_row_rank;
    }

    public static final class LayoutRes
    {
        public static final int fragment_leaderboard = R.layout.fragment_leaderboard;
        /**
         * Inflated by LeaderboardListFragment, which expects it to contain the views listed under
         * IdRes from user_frame to footer_image.
         */
        public static final int fragment_leaderboard_list = R.layout.fragment_leaderboard_list;
        public static final int item_page_spinner = R.layout.item_leaderboard_page_spinner;
        public static final int item_page_spinner_dropdown = R.layout.item_leaderboard_page_spinner_dropdown;
        public static final int list_item_leaderboard = R.layout.list_item_leaderboard;
    }

    public static final class MenuRes
    {
        public static final int menu_leaderboard = R.menu.menu_leaderboard;
    }

    public static final class StringRes
    {
        public static final int invite_friends = R.string.leaderboard_invite_friends;
        /**
         * The placeholder names point at the error strings and the placeholder_alt names at the
         * login strings. showState shows the first pair for state 2 and the second for state 8.
         */
        public static final int placeholder_title = R.string.leaderboard_error_title;
        public static final int placeholder_info = R.string.leaderboard_error_info;
        public static final int placeholder_alt_title = R.string.leaderboard_login_title;
        public static final int placeholder_alt_info = R.string.leaderboard_login_info;
        // the action of state 2 (error) retries, the one of state 8 opens the login
        public static final int actionLabelType2 = R.string.leaderboard_retry;
        public static final int actionLabelType8 = R.string.leaderboard_login;
    }
}
