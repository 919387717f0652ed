/*
 * Supplies fixed content for a what's-new and onboarding flow through WhatsNewProvider. It defines
 * four onboarding pages, three benefit items, a single feature entry and version 3, all built from
 * string and drawable resources. Several getters return activity or fragment class names rather
 * than display text. shouldShowWhatsNew decides visibility from the user settings held by the
 * ViewModel singleton. Only getWhatsNewVersion and getWhatsNewPages can be overridden by
 * subclasses; the base returns no pages.
 */
package com.dradatro.android;

import android.content.Context;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.DradatroLoginActivity;
import com.dradatro.android.common.WhatsNewProvider;
import com.dradatro.android.common.devicedata.IntPair;
import com.dradatro.android.common.devicedata.OnboardingPage;
import com.dradatro.android.common.ui.fragments.ProfileSettingsFragment;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.common.viewmodel.WhatsNewViewModel;
import com.dradatro.android.mountainbike.lite.R;

import java.util.ArrayList;

public class BaseAppConfig implements WhatsNewProvider {

    protected final Context context;

    public BaseAppConfig(Context context) {
        // Keeping the application context means the config never holds a shorter-lived context
        // such as an Activity.
        this.context = context.getApplicationContext();
    }

    @Override // com.dradatro.android.common.WhatsNewProvider
    public final ArrayList<OnboardingPage> getWhatsNewCategories() {
        // Each call builds a new list, so a caller that changes it affects no other caller.
        ArrayList<OnboardingPage> categories = new ArrayList<>();
        // The first page uses the constructor without a drawable. The other pages pass an image id
        // between the description and the trailing name string.
        categories.add(new OnboardingPage(R.string.welcome_dradatro_1_title, R.string.welcome_dradatro_1_description, "Onboarding - Welcome"));
        categories.add(new OnboardingPage(R.string.welcome_dradatro_2_title, R.string.welcome_dradatro_2_description, R.drawable.img_welcome_tour_1, "Onboarding - Your Features & Benefits"));
        categories.add(new OnboardingPage(R.string.welcome_dradatro_3_title, R.string.welcome_dradatro_3_description, R.drawable.img_welcome_tour_2, "Onboarding - LIVE Tracking & Cheering"));
        categories.add(new OnboardingPage(R.string.welcome_dradatro_4_title, R.string.welcome_dradatro_4_description, R.drawable.img_welcome_tour_3, "Onboarding - Your Health & Fitness Home"));
        return categories;
    }

    @Override
    public final String getWhatsNewTitle() {
        // Like the subtitle, this yields the NavigatorActivity class name, not a title to display.
        return NavigatorActivity.class.getName();
    }

    @Override
    public final String getWhatsNewSubtitle() {
        // Returns the DradatroLoginActivity class name, not display text.
        return DradatroLoginActivity.class.getName();
    }

    @Override
    public final ArrayList<IntPair> getWhatsNewItems() {
        ArrayList<IntPair> items = new ArrayList<>();
        // Each IntPair takes the drawable id first and the string id second. Benefits 1, 5 and 7
        // are the ones used.
        items.add(new IntPair(R.drawable.img_benefits1, R.string.registration_benefit_dradatro_1));
        items.add(new IntPair(R.drawable.img_benefits2, R.string.registration_benefit_dradatro_5));
        items.add(new IntPair(R.drawable.img_benefits3, R.string.registration_benefit_dradatro_7));
        return items;
    }

    @Override
    public final boolean shouldShowWhatsNew() {
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // Returns false only when height and weight are both non-default and the terms are
        // accepted. For example, set height and weight with agbAccepted false still gives true.
        return user.isDefaultHeight.get().booleanValue() || user.isDefaultWeight.get().booleanValue() || !user.agbAccepted.get().booleanValue();
    }

    @Override
    public final ArrayList<String> getWhatsNewFeatures() {
        ArrayList<String> features = new ArrayList<>();
        features.add(ProfileSettingsFragment.class.getName());
        return features;
    }

    @Override
    public int getWhatsNewVersion() {
        // Subclasses may override this; WhatsNewBikeConfig returns 4.
        return 3;
    }

    @Override
    public ArrayList<WhatsNewViewModel> getWhatsNewPages() {
        // A new empty list on each call; subclasses override this to supply pages.
        return new ArrayList<>();
    }
}
