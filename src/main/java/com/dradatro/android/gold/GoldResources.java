/*
 * Re-exports ids from the app's R under nested classes named like R's own, so
 * GoldResources.string.ok stands where R.string.ok would. Every field holds the int of the R field
 * with the same name; nothing else is computed or looked up. The values are resource ids only, to
 * be resolved through a Context or Resources or passed to calls such as findViewById and inflate.
 * As generated ids they can change between builds, so they must not be stored or sent anywhere.
 * The groups and the fields within each are in alphabetical order.
 */
package com.dradatro.android.gold;

import com.dradatro.android.mountainbike.lite.R;

/**
 * The resources the gold screens use, by the names they give them; each field is the id in the
 * app's R.
 */
public final class GoldResources {

    /**
     * Private here and in each nested class, so none of them is ever instantiated and only the
     * static fields are used.
     */
    private GoldResources() {
    }

    /**
     * Color ids. Read them through ContextCompat.getColor or Resources.getColor; passing the id
     * itself where a color int is expected, as to setTextColor(int), gives a wrong color.
     */
    public static final class color {
        private color() {
        }

        /**
         * gold_benefit_title is also an entry in the id group; colors and view ids are separate
         * resource types, so the shared name does not clash.
         */
        public static final int gold_benefit_check = R.color.gold_benefit_check;
        public static final int gold_benefit_highlight = R.color.gold_benefit_highlight;
        public static final int gold_benefit_title = R.color.gold_benefit_title;
    }

    /**
     * Dimension ids. Resources.getDimensionPixelSize or getDimension turns them into pixels; the
     * id itself is not a size.
     */
    public static final class dimen {
        private dimen() {
        }

        /**
         * action_bar_height is the only dimen here without the gold_ prefix.
         */
        public static final int action_bar_height = R.dimen.action_bar_height;
        public static final int gold_benefit_padding = R.dimen.gold_benefit_padding;
        public static final int gold_category_padding = R.dimen.gold_category_padding;
    }

    /**
     * Drawable ids, in an ic_premium_ group and an img_premium_ group; most img_ entries share
     * their suffix with an ic_ entry.
     */
    public static final class drawable {
        private drawable() {
        }

        /**
         * Every ic_premium_dradatro_ entry has an img_premium_dradatro_ entry with the same suffix
         * below.
         */
        public static final int ic_premium_dradatro_additionalbenefits = R.drawable.ic_premium_dradatro_additionalbenefits;
        public static final int ic_premium_dradatro_freerunnersworldsubscription = R.drawable.ic_premium_dradatro_freerunnersworldsubscription;
        public static final int ic_premium_dradatro_freestoryruns = R.drawable.ic_premium_dradatro_freestoryruns;
        public static final int ic_premium_dradatro_freetrainingplans = R.drawable.ic_premium_dradatro_freetrainingplans;
        public static final int ic_premium_dradatro_noads = R.drawable.ic_premium_dradatro_noads;
        public static final int ic_premium_dradatro_routesintervalsgoals = R.drawable.ic_premium_dradatro_routesintervalsgoals;
        public static final int ic_premium_dradatro_voicecoachpowersong = R.drawable.ic_premium_dradatro_voicecoachpowersong;
        /**
         * The same holds for the five ic_premium_me_ entries.
         */
        public static final int ic_premium_me_dailytips = R.drawable.ic_premium_me_dailytips;
        public static final int ic_premium_me_goalsgoalsgoals = R.drawable.ic_premium_me_goalsgoalsgoals;
        public static final int ic_premium_me_longtermoverviews = R.drawable.ic_premium_me_longtermoverviews;
        public static final int ic_premium_me_unlimitedhistory = R.drawable.ic_premium_me_unlimitedhistory;
        public static final int ic_premium_me_weeklyoverviews = R.drawable.ic_premium_me_weeklyoverviews;
        /**
         * ic_premium_results has no img_ partner; the four results_ entries after it each have
         * one.
         */
        public static final int ic_premium_results = R.drawable.ic_premium_results;
        public static final int ic_premium_results_allexercises = R.drawable.ic_premium_results_allexercises;
        public static final int ic_premium_results_nutritionguide = R.drawable.ic_premium_results_nutritionguide;
        public static final int ic_premium_results_standaloneworkouts = R.drawable.ic_premium_results_standaloneworkouts;
        public static final int ic_premium_results_trainingplan = R.drawable.ic_premium_results_trainingplan;
        /**
         * ic_premium_web and ic_premium_web_muchmore have no img_ partner; the other web_ entries
         * each have one.
         */
        public static final int ic_premium_web = R.drawable.ic_premium_web;
        public static final int ic_premium_web_advancedstatsandanalysis = R.drawable.ic_premium_web_advancedstatsandanalysis;
        public static final int ic_premium_web_muchmore = R.drawable.ic_premium_web_muchmore;
        public static final int ic_premium_web_noadsandpremiumsupport = R.drawable.ic_premium_web_noadsandpremiumsupport;
        public static final int ic_premium_web_personalcheers = R.drawable.ic_premium_web_personalcheers;
        public static final int ic_premium_web_recordsandpersonalbests = R.drawable.ic_premium_web_recordsandpersonalbests;
        public static final int ic_premium_web_weeklyfitnessreport = R.drawable.ic_premium_web_weeklyfitnessreport;
        /**
         * The img_ entries follow in the same group order as the ic_ ones: dradatro, me, results,
         * web.
         */
        public static final int img_premium_dradatro_additionalbenefits = R.drawable.img_premium_dradatro_additionalbenefits;
        public static final int img_premium_dradatro_freerunnersworldsubscription = R.drawable.img_premium_dradatro_freerunnersworldsubscription;
        public static final int img_premium_dradatro_freestoryruns = R.drawable.img_premium_dradatro_freestoryruns;
        public static final int img_premium_dradatro_freetrainingplans = R.drawable.img_premium_dradatro_freetrainingplans;
        public static final int img_premium_dradatro_noads = R.drawable.img_premium_dradatro_noads;
        public static final int img_premium_dradatro_routesintervalsgoals = R.drawable.img_premium_dradatro_routesintervalsgoals;
        public static final int img_premium_dradatro_voicecoachpowersong = R.drawable.img_premium_dradatro_voicecoachpowersong;
        public static final int img_premium_me_dailytips = R.drawable.img_premium_me_dailytips;
        public static final int img_premium_me_goalsgoalsgoals = R.drawable.img_premium_me_goalsgoalsgoals;
        public static final int img_premium_me_longtermoverviews = R.drawable.img_premium_me_longtermoverviews;
        public static final int img_premium_me_unlimitedhistory = R.drawable.img_premium_me_unlimitedhistory;
        public static final int img_premium_me_weeklyoverviews = R.drawable.img_premium_me_weeklyoverviews;
        public static final int img_premium_results_allexercises = R.drawable.img_premium_results_allexercises;
        public static final int img_premium_results_nutritionguide = R.drawable.img_premium_results_nutritionguide;
        public static final int img_premium_results_standaloneworkouts = R.drawable.img_premium_results_standaloneworkouts;
        public static final int img_premium_results_trainingplan = R.drawable.img_premium_results_trainingplan;
        public static final int img_premium_web_advancedstatsandanalysis = R.drawable.img_premium_web_advancedstatsandanalysis;
        public static final int img_premium_web_noadsandpremiumsupport = R.drawable.img_premium_web_noadsandpremiumsupport;
        public static final int img_premium_web_personalcheers = R.drawable.img_premium_web_personalcheers;
        public static final int img_premium_web_recordsandpersonalbests = R.drawable.img_premium_web_recordsandpersonalbests;
        public static final int img_premium_web_weeklyfitnessreport = R.drawable.img_premium_web_weeklyfitnessreport;
    }

    /**
     * View ids for findViewById; a lookup finds a view only in a layout that declares that id,
     * otherwise it returns null.
     */
    public static final class id {
        private id() {
        }

        /**
         * benefit_ and benefit_detail_ ids, distinct from the gold_benefit_ ids further down.
         */
        public static final int benefit_check = R.id.benefit_check;
        public static final int benefit_detail_indicator = R.id.benefit_detail_indicator;
        public static final int benefit_detail_pager = R.id.benefit_detail_pager;
        public static final int benefit_detail_subtitle = R.id.benefit_detail_subtitle;
        public static final int benefit_detail_title = R.id.benefit_detail_title;
        public static final int benefit_icon = R.id.benefit_icon;
        public static final int benefit_title = R.id.benefit_title;
        public static final int category_divider = R.id.category_divider;
        public static final int category_icon = R.id.category_icon;
        public static final int category_launch_button = R.id.category_launch_button;
        public static final int category_store_button = R.id.category_store_button;
        public static final int category_title = R.id.category_title;
        /**
         * gold_benefit_ view ids; gold_benefit_icon and gold_benefit_icon_container are different
         * ids, so a lookup of one never returns the other's view.
         */
        public static final int gold_benefit_description = R.id.gold_benefit_description;
        public static final int gold_benefit_icon = R.id.gold_benefit_icon;
        public static final int gold_benefit_icon_container = R.id.gold_benefit_icon_container;
        public static final int gold_benefit_image = R.id.gold_benefit_image;
        public static final int gold_benefit_more = R.id.gold_benefit_more;
        public static final int gold_benefit_title = R.id.gold_benefit_title;
        public static final int gold_content_container = R.id.gold_content_container;
        /**
         * gold_header_ view ids; gold_header_view, with the same prefix, is a layout, not an id,
         * and sits in the layout group.
         */
        public static final int gold_header = R.id.gold_header;
        public static final int gold_header_background = R.id.gold_header_background;
        public static final int gold_header_container = R.id.gold_header_container;
        public static final int gold_header_icon = R.id.gold_header_icon;
        public static final int gold_header_subtitle1 = R.id.gold_header_subtitle1;
        public static final int gold_header_subtitle2 = R.id.gold_header_subtitle2;
        public static final int gold_header_title = R.id.gold_header_title;
        public static final int gold_header_title_container = R.id.gold_header_title_container;
        public static final int gold_monthly_button = R.id.gold_monthly_button;
        public static final int gold_purchase_buttons = R.id.gold_purchase_buttons;
        public static final int gold_yearly_button = R.id.gold_yearly_button;
        public static final int gold_yearly_discount = R.id.gold_yearly_discount;
        /**
         * gold_yearly_price and gold_yearly_discount are view ids; gold_yearly_price_prefix and
         * gold_yearly_discount_format are separate resources in the string group.
         */
        public static final int gold_yearly_price = R.id.gold_yearly_price;
    }

    /**
     * Layout ids for LayoutInflater.inflate or setContentView; inflating one creates the views
     * whose ids appear in the id group, if the layout declares them.
     */
    public static final class layout {
        private layout() {
        }

        public static final int fragment_benefit_detail = R.layout.fragment_benefit_detail;
        public static final int fragment_gold = R.layout.fragment_gold;
        public static final int fragment_gold_benefit = R.layout.fragment_gold_benefit;
        public static final int fragment_gold_benefit_small = R.layout.fragment_gold_benefit_small;
        public static final int gold_header_view = R.layout.gold_header_view;
        public static final int list_item_gold_benefit = R.layout.list_item_gold_benefit;
        public static final int list_item_gold_category = R.layout.list_item_gold_category;
    }

    /**
     * Mipmap ids, read like drawables through ContextCompat.getDrawable or Resources.getDrawable.
     */
    public static final class mipmap {
        private mipmap() {
        }

        /**
         * These share the ic_premium_dradatro and ic_premium_me prefixes with the drawable group,
         * but mipmap is a separate resource type, so there is no clash.
         */
        public static final int ic_premium_dradatro = R.mipmap.ic_premium_dradatro;
        public static final int ic_premium_me = R.mipmap.ic_premium_me;
    }

    /**
     * Raw resource ids; Resources.openRawResource opens one as an InputStream that the caller must
     * close.
     */
    public static final class raw {
        private raw() {
        }

        /**
         * Raw files are packed as they are, not compiled, so gold_config is read back byte for
         * byte as placed in the project.
         */
        public static final int gold_config = R.raw.gold_config;
    }

    /**
     * String ids for getString, or for setText(int), which looks them up itself.
     */
    public static final class string {
        private string() {
        }

        /**
         * cancel, login and ok carry no gold_ or purchase_ prefix, unlike the rest of this group.
         */
        public static final int cancel = R.string.cancel;
        /**
         * subtitle1 has only a _gold entry, while subtitle2 has both a _default and a _gold entry.
         */
        public static final int gold_header_subtitle1_gold = R.string.gold_header_subtitle1_gold;
        public static final int gold_header_subtitle2_default = R.string.gold_header_subtitle2_default;
        public static final int gold_header_subtitle2_gold = R.string.gold_header_subtitle2_gold;
        public static final int gold_header_title_short = R.string.gold_header_title_short;
        /**
         * Here and below, titles and messages come as pairs with a shared stem, message first by
         * the alphabetical order: login, no_network, purchase_error, verification_error and
         * verification.
         */
        public static final int gold_login_message = R.string.gold_login_message;
        public static final int gold_login_title = R.string.gold_login_title;
        /**
         * gold_monthly and gold_yearly each come with a _price_prefix entry; only the yearly one
         * also has discount entries.
         */
        public static final int gold_monthly = R.string.gold_monthly;
        public static final int gold_monthly_price_prefix = R.string.gold_monthly_price_prefix;
        public static final int gold_no_network_message = R.string.gold_no_network_message;
        public static final int gold_no_network_title = R.string.gold_no_network_title;
        public static final int gold_purchase_error_message = R.string.gold_purchase_error_message;
        public static final int gold_purchase_error_title = R.string.gold_purchase_error_title;
        public static final int gold_verification_error_message = R.string.gold_verification_error_message;
        public static final int gold_verification_error_title = R.string.gold_verification_error_title;
        public static final int gold_verification_message = R.string.gold_verification_message;
        public static final int gold_verification_title = R.string.gold_verification_title;
        public static final int gold_yearly = R.string.gold_yearly;
        /**
         * If the string holds placeholders, getString(id, args) fills them; getString(id) returns
         * it as stored.
         */
        public static final int gold_yearly_discount_format = R.string.gold_yearly_discount_format;
        public static final int gold_yearly_discount_suffix = R.string.gold_yearly_discount_suffix;
        public static final int gold_yearly_price_prefix = R.string.gold_yearly_price_prefix;
        public static final int login = R.string.login;
        public static final int ok = R.string.ok;
        /**
         * purchase_error_ entries come in _message and _title pairs for already_owned, empty,
         * failed and other_user.
         */
        public static final int purchase_error_already_owned_message = R.string.purchase_error_already_owned_message;
        public static final int purchase_error_already_owned_title = R.string.purchase_error_already_owned_title;
        public static final int purchase_error_empty_message = R.string.purchase_error_empty_message;
        public static final int purchase_error_empty_title = R.string.purchase_error_empty_title;
        public static final int purchase_error_failed_message = R.string.purchase_error_failed_message;
        public static final int purchase_error_failed_title = R.string.purchase_error_failed_title;
        public static final int purchase_error_other_user_message = R.string.purchase_error_other_user_message;
        public static final int purchase_error_other_user_title = R.string.purchase_error_other_user_title;
        /**
         * purchase_success pairs its _title with a _description rather than a _message.
         */
        public static final int purchase_success_description = R.string.purchase_success_description;
        public static final int purchase_success_title = R.string.purchase_success_title;
    }
}
