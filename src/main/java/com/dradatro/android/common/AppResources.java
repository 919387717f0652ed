/*
 * Maps the resource names the shared code uses to the integer ids of the R class in this same
 * package, which is named here without an import. The ids are grouped into static nested holder
 * classes by resource kind. Each field is a static final copy of exactly one R field, so reading
 * it gives the id R holds, and nothing is computed, cached or looked up beyond that. Several
 * holders cover one resource kind under names that differ only in case or suffix, and a few ids
 * are held twice under different names. No holder can be instantiated, and apart from the
 * styleable int[] arrays every field is a plain int.
 */
package com.dradatro.android.common;

/**
 * The resources the shared code uses, by the names it gives them. Generated from the uses in the
 * code; each field is the id in the app's R.
 */
public final class AppResources {

    /**
     * Private and empty, so AppResources is only a namespace. Together with final, no instance or
     * subclass of it can exist, and every member is reached statically, as in AppResources.Id.fab.
     */
    private AppResources() {
    }

    /**
     * Holds four R.anim ids for fragment transitions. fragment_enter and fragment_exit read the
     * same R fields as the fields of the same names in AnimationResources, so both holders always
     * give the same two ids, and editing those resources changes what both hand out.
     */
    public static final class ANIMATION {
        /**
         * Each holder has a private constructor like this one, so holders are never instantiated
         * and carry no per-instance state; their fields are reached through the class name alone.
         */
        private ANIMATION() {
        }

        /**
         * Whether this is a compile-time constant depends on R. If R.anim.fragment_enter is itself
         * a static final int with a constant initializer, javac inlines the number at every use,
         * so callers compiled against an older R keep the old number until they are recompiled.
         * Otherwise the value is read from R when this holder class is first initialized. The same
         * holds for every int field in this class.
         */
        public static final int fragment_enter = R.anim.fragment_enter;
        public static final int fragment_exit = R.anim.fragment_exit;
        public static final int fragment_pop_enter = R.anim.fragment_pop_enter;
        /**
         * The pop pair has no twin in AnimationResources, so only this holder offers all four
         * fragment animation ids.
         */
        public static final int fragment_pop_exit = R.anim.fragment_pop_exit;
    }

    /**
     * Holds a single R.array id. The array's XML fixes whether its items are strings, integers or
     * references, and that decides which Resources getter can read it, for example getStringArray
     * or obtainTypedArray.
     */
    public static final class ARRAY {
        private ARRAY() {
        }

        public static final int sport_types = R.array.sport_types;
    }

    /**
     * Holds R.anim ids, like ANIMATION, but adds the transition pair, and it gives camelCase field
     * names to resources whose names use underscores.
     */
    public static final class AnimationResources {
        private AnimationResources() {
        }

        /**
         * These two fields repeat ANIMATION's fields exactly, so AnimationResources.fragment_enter
         * == ANIMATION.fragment_enter is always true.
         */
        public static final int fragment_enter = R.anim.fragment_enter;
        public static final int fragment_exit = R.anim.fragment_exit;
        /**
         * The field name differs from the resource name: transitionEnter reads
         * R.anim.transition_enter. A search for the resource file under res/anim must use the
         * underscore form.
         */
        public static final int transitionEnter = R.anim.transition_enter;
        public static final int transitionExit = R.anim.transition_exit;
    }

    /**
     * R.animator ids are a separate resource type from the R.anim ids above. They are loaded with
     * the property animation APIs such as AnimatorInflater, not with the loader for view
     * animations.
     */
    public static final class AnimatorRes {
        private AnimatorRes() {
        }

        public static final int fab_state_list_animator = R.animator.fab_state_list_animator;
    }

    /**
     * Holds drawable ids for eleven icons, most in Lite and Pro pairs. Each one has a
     * StringResources field with the same suffix after appName, such as mainAppLite with
     * appNameMainAppLite and me with appNameMe. The names are the only link, and nothing in this
     * class enforces the pairing.
     */
    public static final class AppIcons {
        private AppIcons() {
        }

        public static final int mainAppLite = R.drawable.main_app_lite;
        public static final int mainAppPro = R.drawable.main_app_pro;
        public static final int me = R.drawable.me;
        public static final int pullupsLite = R.drawable.pullups_lite;
        public static final int pullupsPro = R.drawable.pullups_pro;
        public static final int pushupsLite = R.drawable.pushups_lite;
        public static final int pushupsPro = R.drawable.pushups_pro;
        public static final int situpsLite = R.drawable.situps_lite;
        public static final int situpsPro = R.drawable.situps_pro;
        public static final int squatsLite = R.drawable.squats_lite;
        public static final int squatsPro = R.drawable.squats_pro;
    }

    /**
     * Holds two R.array ids. The countries array in the lowercase array holder is a separate
     * resource, so nothing here shows that an index valid in one of these arrays is valid in
     * another.
     */
    public static final class ArrayResources {
        private ArrayResources() {
        }

        public static final int country_codes = R.array.country_codes;
        /**
         * letter_box_colors and the view id Id.playlist_letter_box share a word only; one is an
         * array resource and the other a view id, and their values are unrelated.
         */
        public static final int letter_box_colors = R.array.letter_box_colors;
    }

    /**
     * An R.attr id names a theme attribute, not a color. The actual color is found by resolving
     * the attribute against a Theme, for example with Theme.resolveAttribute, so the result can
     * change with the active theme. Passing this id straight to a color getter does not return the
     * themed color.
     */
    public static final class Attr {
        private Attr() {
        }

        public static final int focusedIconColor = R.attr.focusedIconColor;
    }

    /**
     * Five holders carry R.color ids: ColorIds, ColorRes, ColorResources, Colors and the lowercase
     * color. None of them repeats an id held by another, so each color is reachable through
     * exactly one holder.
     */
    public static final class ColorIds {
        private ColorIds() {
        }

        /**
         * notificationAccent and notification_color in the lowercase color holder read two
         * different R.color entries, so they are not interchangeable even though their names are
         * close.
         */
        public static final int notificationAccent = R.color.notificationAccent;
    }

    /**
     * A color id may point to a plain color or to a color state list, depending on its XML.
     * Resources.getColorStateList accepts both, while getColor on a state list returns only its
     * default color.
     */
    public static final class ColorRes {
        private ColorRes() {
        }

        public static final int fab_ripple = R.color.fab_ripple;
        public static final int purchase_avatar_border = R.color.purchase_avatar_border;
    }

    /**
     * These ids are turned into actual colors only by Resources at the point of use. A value that
     * differs by configuration is therefore picked at each lookup and is never fixed in this
     * class.
     */
    public static final class ColorResources {
        private ColorResources() {
        }

        public static final int drawer_item_icon_tint = R.color.drawer_item_icon_tint;
        public static final int drawer_item_selected = R.color.drawer_item_selected;
        public static final int drawer_item_selected_background = R.color.drawer_item_selected_background;
        public static final int drawer_item_text = R.color.drawer_item_text;
        public static final int primary = R.color.primary;
        public static final int status_bar_translucent = R.color.status_bar_translucent;
    }

    /**
     * Holds three gender colors: female, male and neutral. DrawableIds also has genderFemale and
     * genderMale, but those read R.drawable entries. Both kinds are plain ints, so the compiler
     * does not stop a color id from being passed where a drawable id is expected.
     */
    public static final class Colors {
        private Colors() {
        }

        public static final int genderFemale = R.color.genderFemale;
        public static final int genderMale = R.color.genderMale;
        public static final int genderNeutral = R.color.genderNeutral;
    }

    /**
     * Holds dimension ids. Resources.getDimensionPixelSize turns the stored value into whole
     * pixels for the current display density, while getDimension returns an unrounded float. For
     * example, a value of 56dp at a density factor of 2 gives 112 pixels.
     */
    public static final class DimenRes {
        private DimenRes() {
        }

        /**
         * The fab_ dimensions sit next to the FloatingActionButton indices in Styleable, but they
         * are plain dimension resources read through Resources, not attributes read from a
         * TypedArray.
         */
        public static final int fab_elevation = R.dimen.fab_elevation;
        public static final int fab_icon_size = R.dimen.fab_icon_size;
        public static final int fab_size_mini = R.dimen.fab_size_mini;
        public static final int fab_size_normal = R.dimen.fab_size_normal;
        /**
         * peekHeight is the only camelCase name among these dimension fields, and it reads
         * R.dimen.peekHeight, whose resource name is camelCase as well.
         */
        public static final int peekHeight = R.dimen.peekHeight;
        public static final int whats_new_image_padding_top = R.dimen.whats_new_image_padding_top;
    }

    /**
     * Holds drawable ids for avatars, the drawer, the action button, app icons and numbered
     * labels. Two of the avatar ids are held twice under different spellings.
     */
    public static final class DrawableIds {
        private DrawableIds() {
        }

        /**
         * avatarFemale and avatar_female both read R.drawable.avatar_female, and avatarMale and
         * avatar_male both read R.drawable.avatar_male. Each pair is always equal, so comparing a
         * stored id against either name gives the same result.
         */
        public static final int avatarFemale = R.drawable.avatar_female;
        public static final int avatarMale = R.drawable.avatar_male;
        /**
         * The placeholder avatars are separate drawables from avatarFemale and avatarMale, so
         * swapping one for the other changes what is shown.
         */
        public static final int avatarPlaceholderFemale = R.drawable.avatar_placeholder_female;
        public static final int avatarPlaceholderMale = R.drawable.avatar_placeholder_male;
        /**
         * avatar_default and default_avatar read two different drawables,
         * R.drawable.avatar_default and R.drawable.default_avatar. Unlike the pairs above, they
         * are not aliases of each other.
         */
        public static final int avatar_default = R.drawable.avatar_default;
        public static final int avatar_female = R.drawable.avatar_female;
        public static final int avatar_male = R.drawable.avatar_male;
        public static final int default_avatar = R.drawable.default_avatar;
        public static final int drawer_settings_background = R.drawable.drawer_settings_background;
        public static final int drawer_shadow = R.drawable.drawer_shadow;
        /**
         * fab_background and fab_background_pressed are two distinct drawables. This class does
         * not combine them into one state-aware drawable; any state handling lives where they are
         * applied.
         */
        public static final int fab_background = R.drawable.fab_background;
        public static final int fab_background_pressed = R.drawable.fab_background_pressed;
        public static final int genderFemale = R.drawable.gender_female;
        public static final int genderMale = R.drawable.gender_male;
        public static final int ic_settings = R.drawable.ic_settings;
        /**
         * The icon fields from here down to iconSleepbetter each match an appName field in
         * StringResources by suffix, such as iconPedometerPro with appNamePedometerPro. Together
         * with the eleven AppIcons fields, they cover all twenty-six appName fields.
         */
        public static final int iconAltimeterLite = R.drawable.icon_altimeter_lite;
        public static final int iconAltimeterPro = R.drawable.icon_altimeter_pro;
        public static final int iconButttrainer = R.drawable.icon_butttrainer;
        public static final int iconHeartrateLite = R.drawable.icon_heartrate_lite;
        public static final int iconHeartratePro = R.drawable.icon_heartrate_pro;
        public static final int iconLibra = R.drawable.icon_libra;
        public static final int iconMountainbikeLite = R.drawable.icon_mountainbike_lite;
        public static final int iconMountainbikePro = R.drawable.icon_mountainbike_pro;
        public static final int iconNutritionQuiz = R.drawable.icon_nutrition_quiz;
        public static final int iconPedometerLite = R.drawable.icon_pedometer_lite;
        public static final int iconPedometerPro = R.drawable.icon_pedometer_pro;
        public static final int iconRoadbikeLite = R.drawable.icon_roadbike_lite;
        public static final int iconRoadbikePro = R.drawable.icon_roadbike_pro;
        public static final int iconSixpack = R.drawable.icon_sixpack;
        public static final int iconSleepbetter = R.drawable.icon_sleepbetter;
        public static final int loginHeader = R.drawable.login_header;
        public static final int logo = R.drawable.logo;
        /**
         * Holds five numbered label drawables. StringResources has sportType1Title to
         * sportType5Title with the same numbers, and neither holder goes past five.
         */
        public static final int sportType1Label = R.drawable.sport_type1_label;
        public static final int sportType2Label = R.drawable.sport_type2_label;
        public static final int sportType3Label = R.drawable.sport_type3_label;
        public static final int sportType4Label = R.drawable.sport_type4_label;
        public static final int sportType5Label = R.drawable.sport_type5_label;
    }

    /**
     * R.id view ids are spread over three holders: ID, Id and the lowercase id. Java treats the
     * names as different, so AppResources.ID.fragment_container, AppResources.Id.fab and
     * AppResources.id.main_container are separate paths. A field must be looked up in the holder
     * that declares it.
     */
    public static final class ID {
        private ID() {
        }

        /**
         * fragment_container is an R.id view id, while LAYOUT.container_fragment is an R.layout
         * id. The names look alike, but they belong to different resource types and hold different
         * values.
         */
        public static final int fragment_container = R.id.fragment_container;
    }

    /**
     * Every field here carries the exact name of its R.id entry. An R.id value is shared by every
     * layout that uses the same name, so findViewById with one of these ids finds whichever
     * matching view is in the tree it searches, and returns null when there is none.
     */
    public static final class Id {
        private Id() {
        }

        public static final int alert_dialog_message = R.id.alert_dialog_message;
        public static final int alert_dialog_negative_button = R.id.alert_dialog_negative_button;
        public static final int alert_dialog_positive_button = R.id.alert_dialog_positive_button;
        public static final int alert_dialog_subtitle = R.id.alert_dialog_subtitle;
        public static final int alert_dialog_title = R.id.alert_dialog_title;
        public static final int base_dialog_flipper = R.id.base_dialog_flipper;
        public static final int benefitImage = R.id.benefitImage;
        public static final int benefitText = R.id.benefitText;
        public static final int benefitsBackground = R.id.benefitsBackground;
        public static final int benefitsCloseButton = R.id.benefitsCloseButton;
        public static final int benefitsContinueButton = R.id.benefitsContinueButton;
        public static final int benefitsPager = R.id.benefitsPager;
        public static final int benefitsPagerIndicator = R.id.benefitsPagerIndicator;
        public static final int benefitsRoot = R.id.benefitsRoot;
        public static final int benefitsSubtitle = R.id.benefitsSubtitle;
        public static final int benefitsTermsLink = R.id.benefitsTermsLink;
        public static final int change_avatar_crop_view = R.id.change_avatar_crop_view;
        public static final int change_avatar_select_photo = R.id.change_avatar_select_photo;
        public static final int change_avatar_status = R.id.change_avatar_status;
        public static final int change_avatar_status_text = R.id.change_avatar_status_text;
        public static final int cross_promo_congrats = R.id.cross_promo_congrats;
        public static final int cross_promo_grid = R.id.cross_promo_grid;
        public static final int docomoAuthProgress = R.id.docomoAuthProgress;
        public static final int docomoAuthWebView = R.id.docomoAuthWebView;
        public static final int drawer_content_frame = R.id.drawer_content_frame;
        public static final int drawer_item_container = R.id.drawer_item_container;
        public static final int drawer_item_icon = R.id.drawer_item_icon;
        public static final int drawer_item_indicator = R.id.drawer_item_indicator;
        public static final int drawer_item_subtitle = R.id.drawer_item_subtitle;
        public static final int drawer_item_title = R.id.drawer_item_title;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int drawer_list = R.id.drawer_list;
        public static final int drawer_main_container = R.id.drawer_main_container;
        public static final int drawer_navigation = R.id.drawer_navigation;
        public static final int drawer_settings_divider = R.id.drawer_settings_divider;
        public static final int drawer_settings_item = R.id.drawer_settings_item;
        public static final int drawer_toolbar = R.id.drawer_toolbar;
        /**
         * fab is a view id. DrawableIds.fab_background, the fab_ dimensions in DimenRes and
         * AnimatorRes.fab_state_list_animator share its prefix but are other resource types with
         * unrelated values.
         */
        public static final int fab = R.id.fab;
        public static final int feetPicker = R.id.feetPicker;
        public static final int heightPicker = R.id.heightPicker;
        public static final int icon_text_view_icon = R.id.icon_text_view_icon;
        public static final int icon_text_view_label = R.id.icon_text_view_label;
        public static final int inchesPicker = R.id.inchesPicker;
        public static final int loginContent = R.id.loginContent;
        public static final int loginDocomoButton = R.id.loginDocomoButton;
        public static final int loginEmailButton = R.id.loginEmailButton;
        public static final int loginFacebookButton = R.id.loginFacebookButton;
        public static final int loginGoogleButton = R.id.loginGoogleButton;
        public static final int loginSignUpButton = R.id.loginSignUpButton;
        public static final int loginTryAppButton = R.id.loginTryAppButton;
        public static final int menuAvatarDone = R.id.menuAvatarDone;
        public static final int menu_gender_male = R.id.menu_gender_male;
        public static final int menu_more_apps = R.id.menu_more_apps;
        public static final int notificationActionFirst = R.id.notificationActionFirst;
        public static final int notificationActionSecond = R.id.notificationActionSecond;
        public static final int notificationIcon = R.id.notificationIcon;
        public static final int notificationText = R.id.notificationText;
        public static final int notificationTitle = R.id.notificationTitle;
        public static final int playlist_empty_text = R.id.playlist_empty_text;
        public static final int playlist_letter_box = R.id.playlist_letter_box;
        public static final int playlist_title = R.id.playlist_title;
        public static final int previewImage = R.id.previewImage;
        public static final int profile_avatar = R.id.profile_avatar;
        public static final int profile_birthday = R.id.profile_birthday;
        public static final int profile_country = R.id.profile_country;
        public static final int profile_greeting = R.id.profile_greeting;
        public static final int profile_height = R.id.profile_height;
        public static final int profile_terms_of_service = R.id.profile_terms_of_service;
        public static final int profile_weight = R.id.profile_weight;
        public static final int promo_code_features_text = R.id.promo_code_features_text;
        public static final int promo_code_input = R.id.promo_code_input;
        public static final int promo_code_redeem_button = R.id.promo_code_redeem_button;
        /**
         * registrationAvatar and registration_avatar are two distinct ids, because R.id is keyed
         * on the exact name. The same holds for each camelCase registration field and its
         * underscore twin further down, such as registrationBirthday and registration_birthday. A
         * view declared with one spelling is not found by the other.
         */
        public static final int registrationAvatar = R.id.registrationAvatar;
        public static final int registrationBirthday = R.id.registrationBirthday;
        public static final int registrationBirthdayContainer = R.id.registrationBirthdayContainer;
        public static final int registrationEmail = R.id.registrationEmail;
        public static final int registrationEmailContainer = R.id.registrationEmailContainer;
        public static final int registrationFemaleContainer = R.id.registrationFemaleContainer;
        public static final int registrationFemaleLabel = R.id.registrationFemaleLabel;
        public static final int registrationFirstName = R.id.registrationFirstName;
        public static final int registrationLastName = R.id.registrationLastName;
        public static final int registrationMaleContainer = R.id.registrationMaleContainer;
        public static final int registrationMaleLabel = R.id.registrationMaleLabel;
        public static final int registrationPassword = R.id.registrationPassword;
        public static final int registrationPasswordContainer = R.id.registrationPasswordContainer;
        public static final int registrationPasswordSection = R.id.registrationPasswordSection;
        public static final int registrationPasswordToggle = R.id.registrationPasswordToggle;
        public static final int registrationTerms = R.id.registrationTerms;
        public static final int registration_avatar = R.id.registration_avatar;
        public static final int registration_birthday = R.id.registration_birthday;
        public static final int registration_birthday_container = R.id.registration_birthday_container;
        /**
         * continue_button, email_icon, footer_button, gender, gender_container, password_icon and
         * register_button have no camelCase twin. registrationEmailContainer, the Female and Male
         * container and label ids, and registrationPasswordSection have no underscore twin.
         */
        public static final int registration_continue_button = R.id.registration_continue_button;
        public static final int registration_email = R.id.registration_email;
        public static final int registration_email_icon = R.id.registration_email_icon;
        public static final int registration_first_name = R.id.registration_first_name;
        public static final int registration_footer_button = R.id.registration_footer_button;
        public static final int registration_gender = R.id.registration_gender;
        public static final int registration_gender_container = R.id.registration_gender_container;
        public static final int registration_last_name = R.id.registration_last_name;
        public static final int registration_password = R.id.registration_password;
        public static final int registration_password_container = R.id.registration_password_container;
        public static final int registration_password_icon = R.id.registration_password_icon;
        public static final int registration_password_toggle = R.id.registration_password_toggle;
        public static final int registration_register_button = R.id.registration_register_button;
        public static final int registration_terms = R.id.registration_terms;
        public static final int scrim = R.id.scrim;
        public static final int sheetContainer = R.id.sheetContainer;
        public static final int weightPickerMajor = R.id.weightPickerMajor;
        public static final int weightPickerMinor = R.id.weightPickerMinor;
        public static final int weightPickerSeparator = R.id.weightPickerSeparator;
        public static final int weightPickerUnit = R.id.weightPickerUnit;
        public static final int welcomeBounceDescription = R.id.welcomeBounceDescription;
        public static final int welcomeBounceTitle = R.id.welcomeBounceTitle;
        public static final int welcomeBounceView = R.id.welcomeBounceView;
        public static final int welcomeDescription = R.id.welcomeDescription;
        public static final int welcomeImage = R.id.welcomeImage;
        public static final int welcomePager = R.id.welcomePager;
        public static final int welcomeTitle = R.id.welcomeTitle;
        public static final int whats_new_action_button = R.id.whats_new_action_button;
        public static final int whats_new_button_container = R.id.whats_new_button_container;
        public static final int whats_new_call_to_action = R.id.whats_new_call_to_action;
        public static final int whats_new_description = R.id.whats_new_description;
        public static final int whats_new_image = R.id.whats_new_image;
        public static final int whats_new_next_button = R.id.whats_new_next_button;
        public static final int whats_new_title = R.id.whats_new_title;
    }

    /**
     * Layout ids are split over four holders: LAYOUT, Layout, Layout2 and the lowercase layout. No
     * layout id appears in more than one of them.
     */
    public static final class LAYOUT {
        private LAYOUT() {
        }

        /**
         * An R.layout id is passed to a LayoutInflater or to setContentView. The view ids inside
         * the inflated tree come from R.id, and the ones the shared code uses are held in the id
         * holders, not here.
         */
        public static final int container_fragment = R.layout.container_fragment;
    }

    /**
     * Field names here match their resource names exactly, unlike Layout2, where most fields are
     * camelCase.
     */
    public static final class Layout {
        private Layout() {
        }

        public static final int activity_drawer = R.layout.activity_drawer;
        public static final int fragment_alert_dialog = R.layout.fragment_alert_dialog;
        /**
         * This field reads R.layout.fragment_registration. Layout2.fragmentRegistration has a
         * similar name but reads R.layout.fragment_user_data, so the two fields hold different
         * layouts.
         */
        public static final int fragment_registration = R.layout.fragment_registration;
        public static final int list_item_drawer = R.layout.list_item_drawer;
    }

    /**
     * Mixes camelCase fields whose resources use underscores, such as weightPicker for
     * weight_picker, with fields that carry the resource name unchanged, such as base_dialog and
     * icon_text_view.
     */
    public static final class Layout2 {
        private Layout2() {
        }

        public static final int activityDocomoAuth = R.layout.activity_docomo_auth;
        public static final int activityRegistrationBenefits = R.layout.activity_registration_benefits;
        public static final int base_dialog = R.layout.base_dialog;
        public static final int dialogHeightImperial = R.layout.dialog_height_imperial;
        public static final int dialogHeightMetric = R.layout.dialog_height_metric;
        public static final int fragmentBenefit = R.layout.fragment_benefit;
        public static final int fragmentLogin = R.layout.fragment_login;
        /**
         * This field's name does not follow its resource: it reads R.layout.fragment_user_data.
         * The layout named fragment_registration is reached through Layout.fragment_registration,
         * so going by this field's name alone points to the wrong file to edit.
         */
        public static final int fragmentRegistration = R.layout.fragment_user_data;
        public static final int fragment_change_avatar = R.layout.fragment_change_avatar;
        public static final int fragment_choose_playlist = R.layout.fragment_choose_playlist;
        public static final int fragment_cross_promo = R.layout.fragment_cross_promo;
        public static final int fragment_profile_settings = R.layout.fragment_profile_settings;
        public static final int fragment_whats_new_page = R.layout.fragment_whats_new_page;
        public static final int icon_text_view = R.layout.icon_text_view;
        public static final int list_item_playlist = R.layout.list_item_playlist;
        public static final int notificationCustom = R.layout.notification_custom;
        public static final int promo_code_dialog = R.layout.promo_code_dialog;
        public static final int weightPicker = R.layout.weight_picker;
        public static final int welcomePage = R.layout.welcome_page;
        public static final int welcomePageBounce = R.layout.welcome_page_bounce;
    }

    /**
     * R.menu ids are menu resources for a MenuInflater. Id fields such as menuAvatarDone,
     * menu_gender_male and menu_more_apps are R.id values, a different resource type, so they
     * cannot stand in for these.
     */
    public static final class Menu {
        private Menu() {
        }

        /**
         * gender here is a menu resource. It is distinct from the Colors, DrawableIds and
         * StringResources entries that share the word, since each is its own resource type with
         * its own id.
         */
        public static final int gender = R.menu.gender;
    }

    /**
     * Holds three more R.menu ids, kept apart from Menu. changeAvatar reads R.menu.change_avatar,
     * while the other two use the resource name as the field name.
     */
    public static final class MenuIds {
        private MenuIds() {
        }

        public static final int changeAvatar = R.menu.change_avatar;
        public static final int choose_playlist = R.menu.choose_playlist;
        public static final int cross_promo = R.menu.cross_promo;
    }

    /**
     * Holds string ids with a numeric suffix, listed in text order, so sport_type_name_10 comes
     * before sport_type_name_2. The numbers run from 1 to 76, and there is no field for 12, 39 to
     * 41, 49, 56, 57, 59 or 62 to 66, which leaves sixty-three fields.
     */
    public static final class STRING {
        private STRING() {
        }

        /**
         * The suffix is part of the field name, not a value. The int held is the R.string id, and
         * nothing here ties it to the suffix by arithmetic, so a lookup for a given number has to
         * name the field.
         */
        public static final int sport_type_name_1 = R.string.sport_type_name_1;
        public static final int sport_type_name_10 = R.string.sport_type_name_10;
        public static final int sport_type_name_11 = R.string.sport_type_name_11;
        public static final int sport_type_name_13 = R.string.sport_type_name_13;
        public static final int sport_type_name_14 = R.string.sport_type_name_14;
        public static final int sport_type_name_15 = R.string.sport_type_name_15;
        public static final int sport_type_name_16 = R.string.sport_type_name_16;
        public static final int sport_type_name_17 = R.string.sport_type_name_17;
        public static final int sport_type_name_18 = R.string.sport_type_name_18;
        public static final int sport_type_name_19 = R.string.sport_type_name_19;
        public static final int sport_type_name_2 = R.string.sport_type_name_2;
        public static final int sport_type_name_20 = R.string.sport_type_name_20;
        public static final int sport_type_name_21 = R.string.sport_type_name_21;
        public static final int sport_type_name_22 = R.string.sport_type_name_22;
        public static final int sport_type_name_23 = R.string.sport_type_name_23;
        public static final int sport_type_name_24 = R.string.sport_type_name_24;
        public static final int sport_type_name_25 = R.string.sport_type_name_25;
        public static final int sport_type_name_26 = R.string.sport_type_name_26;
        public static final int sport_type_name_27 = R.string.sport_type_name_27;
        public static final int sport_type_name_28 = R.string.sport_type_name_28;
        public static final int sport_type_name_29 = R.string.sport_type_name_29;
        public static final int sport_type_name_3 = R.string.sport_type_name_3;
        public static final int sport_type_name_30 = R.string.sport_type_name_30;
        public static final int sport_type_name_31 = R.string.sport_type_name_31;
        public static final int sport_type_name_32 = R.string.sport_type_name_32;
        public static final int sport_type_name_33 = R.string.sport_type_name_33;
        public static final int sport_type_name_34 = R.string.sport_type_name_34;
        public static final int sport_type_name_35 = R.string.sport_type_name_35;
        public static final int sport_type_name_36 = R.string.sport_type_name_36;
        public static final int sport_type_name_37 = R.string.sport_type_name_37;
        public static final int sport_type_name_38 = R.string.sport_type_name_38;
        public static final int sport_type_name_4 = R.string.sport_type_name_4;
        public static final int sport_type_name_42 = R.string.sport_type_name_42;
        public static final int sport_type_name_43 = R.string.sport_type_name_43;
        public static final int sport_type_name_44 = R.string.sport_type_name_44;
        public static final int sport_type_name_45 = R.string.sport_type_name_45;
        public static final int sport_type_name_46 = R.string.sport_type_name_46;
        public static final int sport_type_name_47 = R.string.sport_type_name_47;
        public static final int sport_type_name_48 = R.string.sport_type_name_48;
        public static final int sport_type_name_5 = R.string.sport_type_name_5;
        public static final int sport_type_name_50 = R.string.sport_type_name_50;
        public static final int sport_type_name_51 = R.string.sport_type_name_51;
        public static final int sport_type_name_52 = R.string.sport_type_name_52;
        public static final int sport_type_name_53 = R.string.sport_type_name_53;
        public static final int sport_type_name_54 = R.string.sport_type_name_54;
        public static final int sport_type_name_55 = R.string.sport_type_name_55;
        public static final int sport_type_name_58 = R.string.sport_type_name_58;
        public static final int sport_type_name_6 = R.string.sport_type_name_6;
        public static final int sport_type_name_60 = R.string.sport_type_name_60;
        public static final int sport_type_name_61 = R.string.sport_type_name_61;
        public static final int sport_type_name_67 = R.string.sport_type_name_67;
        public static final int sport_type_name_68 = R.string.sport_type_name_68;
        public static final int sport_type_name_69 = R.string.sport_type_name_69;
        public static final int sport_type_name_7 = R.string.sport_type_name_7;
        public static final int sport_type_name_70 = R.string.sport_type_name_70;
        public static final int sport_type_name_71 = R.string.sport_type_name_71;
        public static final int sport_type_name_72 = R.string.sport_type_name_72;
        public static final int sport_type_name_73 = R.string.sport_type_name_73;
        public static final int sport_type_name_74 = R.string.sport_type_name_74;
        public static final int sport_type_name_75 = R.string.sport_type_name_75;
        public static final int sport_type_name_76 = R.string.sport_type_name_76;
        public static final int sport_type_name_8 = R.string.sport_type_name_8;
        /**
         * sport_type_name_9 ends the list only because of text order; the highest number held is
         * 76.
         */
        public static final int sport_type_name_9 = R.string.sport_type_name_9;
    }

    /**
     * The largest string holder, with app names, dialog texts, validation and login errors,
     * feature names, promo code messages and unit labels. Several names have near twins in the
     * lowercase string holder, such as errorInvalidEmail here and error_invalid_email there. Each
     * reads a different R.string entry, so their texts are set independently.
     */
    public static final class StringResources {
        private StringResources() {
        }

        /**
         * countUnit and alternateCountUnit are two separate strings, and nothing in this class
         * selects between them.
         */
        public static final int alternateCountUnit = R.string.alternateCountUnit;
        /**
         * Unit labels come in Imperial and Metric pairs for altitude, distance, short distance,
         * pace and weight, with Celsius and Fahrenheit for temperature. Each member is its own
         * resource, and this holder does not choose between them.
         */
        public static final int altitudeUnitImperial = R.string.altitudeUnitImperial;
        public static final int altitudeUnitMetric = R.string.altitudeUnitMetric;
        /**
         * The appName fields from here down to appNameSquatsPro pair with icons in AppIcons and
         * DrawableIds by suffix only. Renaming one side still compiles, and nothing checks that
         * the two stay matched.
         */
        public static final int appNameAltimeterLite = R.string.appNameAltimeterLite;
        public static final int appNameAltimeterPro = R.string.appNameAltimeterPro;
        public static final int appNameButttrainer = R.string.appNameButttrainer;
        public static final int appNameHeartrateLite = R.string.appNameHeartrateLite;
        public static final int appNameHeartratePro = R.string.appNameHeartratePro;
        public static final int appNameLibra = R.string.appNameLibra;
        public static final int appNameMainAppLite = R.string.appNameMainAppLite;
        public static final int appNameMainAppPro = R.string.appNameMainAppPro;
        public static final int appNameMe = R.string.appNameMe;
        public static final int appNameMountainbikeLite = R.string.appNameMountainbikeLite;
        public static final int appNameMountainbikePro = R.string.appNameMountainbikePro;
        public static final int appNameNutritionQuiz = R.string.appNameNutritionQuiz;
        public static final int appNamePedometerLite = R.string.appNamePedometerLite;
        public static final int appNamePedometerPro = R.string.appNamePedometerPro;
        public static final int appNamePullupsLite = R.string.appNamePullupsLite;
        public static final int appNamePullupsPro = R.string.appNamePullupsPro;
        public static final int appNamePushupsLite = R.string.appNamePushupsLite;
        public static final int appNamePushupsPro = R.string.appNamePushupsPro;
        public static final int appNameRoadbikeLite = R.string.appNameRoadbikeLite;
        public static final int appNameRoadbikePro = R.string.appNameRoadbikePro;
        public static final int appNameSitupsLite = R.string.appNameSitupsLite;
        public static final int appNameSitupsPro = R.string.appNameSitupsPro;
        public static final int appNameSixpack = R.string.appNameSixpack;
        public static final int appNameSleepbetter = R.string.appNameSleepbetter;
        public static final int appNameSquatsLite = R.string.appNameSquatsLite;
        public static final int appNameSquatsPro = R.string.appNameSquatsPro;
        public static final int benefitsDone = R.string.benefitsDone;
        public static final int benefitsNext = R.string.benefitsNext;
        public static final int cancel = R.string.cancel;
        public static final int change_avatar_no_photo_selected = R.string.change_avatar_no_photo_selected;
        public static final int change_avatar_photo_load_failed = R.string.change_avatar_photo_load_failed;
        public static final int change_avatar_photo_not_loaded = R.string.change_avatar_photo_not_loaded;
        public static final int change_avatar_photo_save_failed = R.string.change_avatar_photo_save_failed;
        public static final int countUnit = R.string.countUnit;
        public static final int crossPromoTitleRow1 = R.string.crossPromoTitleRow1;
        public static final int crossPromoTitleRow2 = R.string.crossPromoTitleRow2;
        public static final int cross_promo_empty = R.string.cross_promo_empty;
        public static final int cross_promo_few = R.string.cross_promo_few;
        public static final int cross_promo_title = R.string.cross_promo_title;
        public static final int default_dialog_message = R.string.default_dialog_message;
        public static final int default_dialog_message_argument = R.string.default_dialog_message_argument;
        public static final int default_dialog_title = R.string.default_dialog_title;
        public static final int dialogMessage = R.string.dialogMessage;
        public static final int dialogOk = R.string.dialogOk;
        public static final int dialogTitle = R.string.dialogTitle;
        public static final int distanceUnitImperial = R.string.distanceUnitImperial;
        public static final int distanceUnitMetric = R.string.distanceUnitMetric;
        public static final int docomoErrorMessage = R.string.docomoErrorMessage;
        public static final int docomoErrorTitle = R.string.docomoErrorTitle;
        public static final int docomo_login_error_message = R.string.docomo_login_error_message;
        public static final int docomo_login_error_title = R.string.docomo_login_error_title;
        public static final int docomo_login_forbidden_message = R.string.docomo_login_forbidden_message;
        public static final int docomo_login_forbidden_title = R.string.docomo_login_forbidden_title;
        public static final int drawer_close = R.string.drawer_close;
        public static final int drawer_open = R.string.drawer_open;
        /**
         * error is one generic error string. The field-specific errors below come in two
         * spellings, for example errorFirstNameTooShort and error_first_name, and each reads its
         * own R.string entry.
         */
        public static final int error = R.string.error;
        public static final int errorFirstNameTooShort = R.string.errorFirstNameTooShort;
        public static final int errorGenderMissing = R.string.errorGenderMissing;
        public static final int errorInvalidBirthday = R.string.errorInvalidBirthday;
        public static final int errorInvalidEmail = R.string.errorInvalidEmail;
        public static final int errorLastNameTooShort = R.string.errorLastNameTooShort;
        public static final int errorPasswordTooShort = R.string.errorPasswordTooShort;
        /**
         * error_birthday to error_password form a second set next to the camelCase errors above.
         * Both sets cover the same six fields (birthday, email, first name, last name, gender and
         * password), but with separate resources.
         */
        public static final int error_birthday = R.string.error_birthday;
        public static final int error_email = R.string.error_email;
        public static final int error_first_name = R.string.error_first_name;
        public static final int error_gender = R.string.error_gender;
        public static final int error_last_name = R.string.error_last_name;
        public static final int error_password = R.string.error_password;
        /**
         * Twenty-two feature_ strings follow in alphabetical order, and feature_expiry_label is
         * sorted among them by its prefix alone.
         */
        public static final int feature_additional_session_parameters = R.string.feature_additional_session_parameters;
        public static final int feature_advanced_statistics = R.string.feature_advanced_statistics;
        public static final int feature_autopause = R.string.feature_autopause;
        public static final int feature_cadence_speed_sensor = R.string.feature_cadence_speed_sensor;
        public static final int feature_coaching = R.string.feature_coaching;
        public static final int feature_colored_traces = R.string.feature_colored_traces;
        public static final int feature_dehydration = R.string.feature_dehydration;
        public static final int feature_earthview = R.string.feature_earthview;
        public static final int feature_expiry_label = R.string.feature_expiry_label;
        public static final int feature_geo_tagging = R.string.feature_geo_tagging;
        public static final int feature_ghost_run = R.string.feature_ghost_run;
        public static final int feature_gradient = R.string.feature_gradient;
        public static final int feature_heart_rate = R.string.feature_heart_rate;
        public static final int feature_history_filter = R.string.feature_history_filter;
        public static final int feature_livetracking = R.string.feature_livetracking;
        public static final int feature_music = R.string.feature_music;
        public static final int feature_no_ads = R.string.feature_no_ads;
        public static final int feature_offline_maps = R.string.feature_offline_maps;
        public static final int feature_orbit_leaderboard = R.string.feature_orbit_leaderboard;
        public static final int feature_routes = R.string.feature_routes;
        public static final int feature_smartwatch = R.string.feature_smartwatch;
        public static final int feature_voice_feedback = R.string.feature_voice_feedback;
        public static final int gaAppName = R.string.gaAppName;
        /**
         * gaTrackingId and gaTrackingIdDev are two separate string resources. This holder keeps
         * both ids and does not choose between them; the choice is made where they are read.
         */
        public static final int gaTrackingId = R.string.gaTrackingId;
        public static final int gaTrackingIdDev = R.string.gaTrackingIdDev;
        public static final int gender_female = R.string.gender_female;
        public static final int gender_male = R.string.gender_male;
        public static final int heightDialogTitle = R.string.heightDialogTitle;
        public static final int justNow = R.string.justNow;
        public static final int login = R.string.login;
        public static final int loginWithEmail = R.string.loginWithEmail;
        public static final int loginWithFacebook = R.string.loginWithFacebook;
        public static final int login_error_forbidden_dradatro = R.string.login_error_forbidden_dradatro;
        public static final int login_error_forbidden_google = R.string.login_error_forbidden_google;
        public static final int login_error_message = R.string.login_error_message;
        public static final int login_error_payment_required = R.string.login_error_payment_required;
        public static final int login_error_title = R.string.login_error_title;
        public static final int login_error_unauthorized = R.string.login_error_unauthorized;
        /**
         * network_unavailable and noNetwork are two separate strings, and the lowercase string
         * holder adds error_no_connection as a third. Nothing here says which one any screen uses.
         */
        public static final int network_unavailable = R.string.network_unavailable;
        public static final int noNetwork = R.string.noNetwork;
        /**
         * This field and ok in the lowercase string holder both read R.string.ok, so they always
         * hold the same id.
         */
        public static final int ok = R.string.ok;
        public static final int paceUnitImperial = R.string.paceUnitImperial;
        public static final int paceUnitMetric = R.string.paceUnitMetric;
        public static final int passwordResetFailed = R.string.passwordResetFailed;
        public static final int passwordResetSent = R.string.passwordResetSent;
        public static final int playlists_empty = R.string.playlists_empty;
        public static final int profile_birthday_required = R.string.profile_birthday_required;
        public static final int profile_greeting_format = R.string.profile_greeting_format;
        /**
         * promo_code_error_code1 and promo_code_error_code2 are separate strings. The numbers are
         * part of the names, and nothing here maps any number to one of them.
         */
        public static final int promo_code_error_code1 = R.string.promo_code_error_code1;
        public static final int promo_code_error_code2 = R.string.promo_code_error_code2;
        public static final int promo_code_error_server = R.string.promo_code_error_server;
        public static final int promo_code_error_unknown = R.string.promo_code_error_unknown;
        public static final int promo_code_invalid = R.string.promo_code_invalid;
        public static final int promo_code_login_message = R.string.promo_code_login_message;
        public static final int promo_code_redeeming = R.string.promo_code_redeeming;
        public static final int promo_code_reset_text = R.string.promo_code_reset_text;
        public static final int promo_code_success_title = R.string.promo_code_success_title;
        public static final int promo_features_footer = R.string.promo_features_footer;
        public static final int promo_features_header = R.string.promo_features_header;
        public static final int rangeLabel = R.string.rangeLabel;
        public static final int registrationErrorConnection = R.string.registrationErrorConnection;
        public static final int registrationErrorDeclined = R.string.registrationErrorDeclined;
        public static final int registrationErrorGeneral = R.string.registrationErrorGeneral;
        public static final int registrationErrorTitle = R.string.registrationErrorTitle;
        public static final int registrationTermsText = R.string.registrationTermsText;
        public static final int registration_terms = R.string.registration_terms;
        public static final int settings = R.string.settings;
        public static final int shortDistanceUnitImperial = R.string.shortDistanceUnitImperial;
        public static final int shortDistanceUnitMetric = R.string.shortDistanceUnitMetric;
        public static final int sportType1Title = R.string.sportType1Title;
        public static final int sportType2Title = R.string.sportType2Title;
        public static final int sportType3Title = R.string.sportType3Title;
        public static final int sportType4Title = R.string.sportType4Title;
        public static final int sportType5Title = R.string.sportType5Title;
        /**
         * The four switchTo strings form two pairs, imperial and metric, and kilograms and pounds.
         * They are plain texts, and no unit conversion happens in this class.
         */
        public static final int switchToImperial = R.string.switchToImperial;
        public static final int switchToKilograms = R.string.switchToKilograms;
        public static final int switchToMetric = R.string.switchToMetric;
        public static final int switchToPounds = R.string.switchToPounds;
        public static final int temperatureUnitCelsius = R.string.temperatureUnitCelsius;
        public static final int temperatureUnitFahrenheit = R.string.temperatureUnitFahrenheit;
        public static final int unitKg = R.string.unitKg;
        public static final int unitLabel = R.string.unitLabel;
        public static final int unitLb = R.string.unitLb;
        public static final int unit_centimeter = R.string.unit_centimeter;
        public static final int valueLabel = R.string.valueLabel;
        public static final int weightTitle = R.string.weightTitle;
        public static final int weightUnitImperial = R.string.weightUnitImperial;
        public static final int weightUnitMetric = R.string.weightUnitMetric;
    }

    /**
     * Holds ids from R.styleable. Each int[] lists the attribute ids of one declare-styleable
     * group. Each int whose name starts with that array's name and an underscore is an index into
     * the array, used with the TypedArray that obtainStyledAttributes returns for the same array.
     * That TypedArray must be recycled after reading.
     */
    public static final class Styleable {
        private Styleable() {
        }

        /**
         * This field holds the same array object as R.styleable.FloatingActionButton, because
         * assigning an array copies only the reference. final stops the field from being
         * reassigned but not its elements from being written, and a write through this field would
         * also be seen through R.
         */
        public static final int[] FloatingActionButton = R.styleable.FloatingActionButton;
        /**
         * This is an index, not a resource id. With a = obtainStyledAttributes(attrs,
         * FloatingActionButton), a.getColor(FloatingActionButton_backgroundColor, fallback) reads
         * the backgroundColor set on the view, or returns the fallback when none is set.
         */
        public static final int FloatingActionButton_backgroundColor = R.styleable.FloatingActionButton_backgroundColor;
        public static final int FloatingActionButton_icon = R.styleable.FloatingActionButton_icon;
        public static final int FloatingActionButton_iconColor = R.styleable.FloatingActionButton_iconColor;
        /**
         * size is read by the same index rule. DimenRes has fab_size_mini and fab_size_normal as
         * separate dimension resources, and this class does not link them to this attribute.
         */
        public static final int FloatingActionButton_size = R.styleable.FloatingActionButton_size;
        /**
         * FlowLayout and FlowLayout_LayoutParams are two separate arrays. The breakAfter and
         * breakWidth indices belong to FlowLayout_LayoutParams, while horizontalSpacing and
         * verticalSpacing belong to FlowLayout. Using an index with the other array's TypedArray
         * reads the wrong attribute or goes out of range.
         */
        public static final int[] FlowLayout = R.styleable.FlowLayout;
        public static final int[] FlowLayout_LayoutParams = R.styleable.FlowLayout_LayoutParams;
        public static final int FlowLayout_LayoutParams_breakAfter = R.styleable.FlowLayout_LayoutParams_breakAfter;
        public static final int FlowLayout_LayoutParams_breakWidth = R.styleable.FlowLayout_LayoutParams_breakWidth;
        public static final int FlowLayout_horizontalSpacing = R.styleable.FlowLayout_horizontalSpacing;
        public static final int FlowLayout_verticalSpacing = R.styleable.FlowLayout_verticalSpacing;
        /**
         * Only one index, ForegroundDrawable_foreground, is held for this array.
         */
        public static final int[] ForegroundDrawable = R.styleable.ForegroundDrawable;
        public static final int ForegroundDrawable_foreground = R.styleable.ForegroundDrawable_foreground;
        /**
         * ProgressIndicatorView has three indices here: dashLength, strokeColor and strokeWidth.
         * Each must be read with a getter that fits the attribute's format in its
         * declare-styleable, for example getColor for a color format.
         */
        public static final int[] ProgressIndicatorView = R.styleable.ProgressIndicatorView;
        public static final int ProgressIndicatorView_dashLength = R.styleable.ProgressIndicatorView_dashLength;
        public static final int ProgressIndicatorView_strokeColor = R.styleable.ProgressIndicatorView_strokeColor;
        public static final int ProgressIndicatorView_strokeWidth = R.styleable.ProgressIndicatorView_strokeWidth;
    }

    /**
     * Holds R.array.countries, a separate resource from ArrayResources.country_codes. Nothing here
     * aligns their entries by index.
     */
    public static final class array {
        private array() {
        }

        public static final int countries = R.array.countries;
    }

    /**
     * Colors for the pager indicator and for notifications. The lowercase dimen and styleable
     * holders nearby carry indicator dimensions and attribute indices, but this class only lists
     * them side by side and does not connect them.
     */
    public static final class color {
        private color() {
        }

        public static final int notification_color = R.color.notification_color;
        public static final int pager_indicator_default = R.color.pager_indicator_default;
        public static final int pager_indicator_unselected = R.color.pager_indicator_unselected;
    }

    /**
     * Holds three dimension ids. As with DimenRes, getDimensionPixelSize gives whole pixels at the
     * current density, so two different radii can round to the same count. For example, 3.5dp and
     * 4dp both give 4 pixels at a density factor of 1.
     */
    public static final class dimen {
        private dimen() {
        }

        public static final int pager_indicator_selected_radius = R.dimen.pager_indicator_selected_radius;
        public static final int pager_indicator_spacing = R.dimen.pager_indicator_spacing;
        public static final int pager_indicator_unselected_radius = R.dimen.pager_indicator_unselected_radius;
    }

    /**
     * Holds a single drawable id in its own lowercase holder, apart from DrawableIds, so a lookup
     * for it must name this holder.
     */
    public static final class drawable {
        private drawable() {
        }

        public static final int twitter_icon = R.drawable.twitter_icon;
    }

    /**
     * The lowercase id holder. Its ids, such as male_radio and female_radio, are separate R.id
     * entries from Id.registrationMaleLabel or Id.registration_gender, so a view declared with one
     * cannot be found by another.
     */
    public static final class id {
        private id() {
        }

        public static final int facebook_progress = R.id.facebook_progress;
        public static final int female_radio = R.id.female_radio;
        /**
         * imperial_radio and metric_radio, like male_radio and female_radio, are plain view ids.
         * This class does not group them or say which radio group holds them.
         */
        public static final int imperial_radio = R.id.imperial_radio;
        public static final int item_icon = R.id.item_icon;
        public static final int item_subtitle = R.id.item_subtitle;
        public static final int item_title = R.id.item_title;
        public static final int login_container = R.id.login_container;
        public static final int login_selection_optional_view = R.id.login_selection_optional_view;
        public static final int main_container = R.id.main_container;
        public static final int male_radio = R.id.male_radio;
        public static final int metric_radio = R.id.metric_radio;
        /**
         * register1_input and register2_input share a number pattern with layout.register1 and
         * layout.register2. A view id and a layout id are different resource types with unrelated
         * values.
         */
        public static final int register1_input = R.id.register1_input;
        public static final int register2_input = R.id.register2_input;
        public static final int right_radio_btn = R.id.right_radio_btn;
        public static final int seek_bar_dialog_icon = R.id.seek_bar_dialog_icon;
        public static final int seek_bar_dialog_seek_bar = R.id.seek_bar_dialog_seek_bar;
        public static final int seek_bar_dialog_text = R.id.seek_bar_dialog_text;
    }

    /**
     * The lowercase layout holder includes register1 to register4. Only register1 and register2
     * have an input view id in the lowercase id holder, and nothing here pairs layouts with ids.
     */
    public static final class layout {
        private layout() {
        }

        public static final int item_row = R.layout.item_row;
        public static final int login = R.layout.login;
        public static final int login_selection = R.layout.login_selection;
        public static final int register1 = R.layout.register1;
        public static final int register2 = R.layout.register2;
        public static final int register3 = R.layout.register3;
        public static final int register4 = R.layout.register4;
        public static final int reset_password = R.layout.reset_password;
        public static final int seek_bar_dialog_preference = R.layout.seek_bar_dialog_preference;
    }

    /**
     * Strings in this lowercase holder sit next to similarly named ones in StringResources. For
     * example, error_invalid_email and invalid_email here and errorInvalidEmail there are three
     * separate R.string entries.
     */
    public static final class string {
        private string() {
        }

        /**
         * error_account_exists and error_email_already_registered are two separate strings; their
         * texts are set in the resource files, not here.
         */
        public static final int error_account_exists = R.string.error_account_exists;
        public static final int error_connection = R.string.error_connection;
        public static final int error_email_already_registered = R.string.error_email_already_registered;
        public static final int error_invalid_birthday = R.string.error_invalid_birthday;
        public static final int error_invalid_email = R.string.error_invalid_email;
        public static final int error_invalid_first_name = R.string.error_invalid_first_name;
        public static final int error_invalid_last_name = R.string.error_invalid_last_name;
        public static final int error_no_connection = R.string.error_no_connection;
        public static final int error_password_length = R.string.error_password_length;
        public static final int error_passwords_differ = R.string.error_passwords_differ;
        public static final int error_registration_failed = R.string.error_registration_failed;
        public static final int error_title = R.string.error_title;
        public static final int facebook_registration_error = R.string.facebook_registration_error;
        public static final int facebook_session_invalid = R.string.facebook_session_invalid;
        /**
         * height_out_of_range and weight_out_of_range are message strings only. The range limits
         * they refer to are not defined in this class.
         */
        public static final int height_out_of_range = R.string.height_out_of_range;
        public static final int invalid_email = R.string.invalid_email;
        public static final int invalid_input_title = R.string.invalid_input_title;
        public static final int login_dialog_message = R.string.login_dialog_message;
        public static final int login_dialog_title = R.string.login_dialog_title;
        public static final int ok = R.string.ok;
        public static final int registration_error_title = R.string.registration_error_title;
        public static final int reset_password_failed = R.string.reset_password_failed;
        public static final int reset_password_success = R.string.reset_password_success;
        public static final int reset_password_title = R.string.reset_password_title;
        public static final int switch_bubble_message = R.string.switch_bubble_message;
        public static final int switch_bubble_title = R.string.switch_bubble_title;
        public static final int twitter_message = R.string.twitter_message;
        public static final int twitter_text = R.string.twitter_text;
        public static final int twitter_title = R.string.twitter_title;
        public static final int validation_error_title = R.string.validation_error_title;
        public static final int weight_out_of_range = R.string.weight_out_of_range;
    }

    /**
     * Holds indices into HorizontalPagerIndicator. This lowercase holder is separate from
     * Styleable above, so AppResources.styleable and AppResources.Styleable are class names that
     * differ only in case.
     */
    public static final class styleable {
        private styleable() {
        }

        /**
         * The same reference rule as Styleable.FloatingActionButton applies: this array object is
         * shared with R.styleable. Every index below, from selectedColor to unselectedRadius, is a
         * position in it and is read from a TypedArray obtained with this array.
         */
        public static final int[] HorizontalPagerIndicator = R.styleable.HorizontalPagerIndicator;
        public static final int HorizontalPagerIndicator_selectedColor = R.styleable.HorizontalPagerIndicator_selectedColor;
        public static final int HorizontalPagerIndicator_selectedRadius = R.styleable.HorizontalPagerIndicator_selectedRadius;
        public static final int HorizontalPagerIndicator_spacing = R.styleable.HorizontalPagerIndicator_spacing;
        public static final int HorizontalPagerIndicator_unselectedColor = R.styleable.HorizontalPagerIndicator_unselectedColor;
        public static final int HorizontalPagerIndicator_unselectedRadius = R.styleable.HorizontalPagerIndicator_unselectedRadius;
    }
}
