package com.dradatro.android.gold.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dradatro.android.gold.navigation.PremiumIconRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the gold benefits: its title and icon, the apps it belongs to and its benefits.
 * Categories sort by sortOrder.
 */
public final class BenefitCategory implements Comparable<BenefitCategory> {

    /**
     * An app of the category. Among installed apps the lowest launchPriority is launched.
     */
    public static final class GoldSectionApp {
        public final String id;
        public final int launchPriority;
        public final boolean linkToStore;
        public boolean installed;

        public GoldSectionApp(String id, int launchPriority, boolean linkToStore) {
            this.id = id;
            this.launchPriority = launchPriority;
            this.linkToStore = linkToStore;
        }
    }

    public final String key;
    public final String title;
    public final int sortOrder;
    public final int icon;
    public final List<GoldSectionApp> apps = new ArrayList<GoldSectionApp>();
    public final List<GoldBenefit> benefits = new ArrayList<GoldBenefit>();
    public boolean currentApp;
    public boolean hasApp;
    public boolean comingSoon;
    private final Context context;

    public BenefitCategory(String key, String displayName, int sortOrder, Context context) {
        this.key = key;
        this.title = displayName;
        this.sortOrder = sortOrder;
        this.context = context.getApplicationContext();
        this.icon = PremiumIconRegistry.getInstance().getIconId("ic_premium_" + key);
    }

    /**
     * True when one of the category's apps is installed; marks each app as installed or not.
     */
    public boolean isInstalled() {
        boolean any = false;
        PackageManager packageManager = context.getPackageManager();
        for (GoldSectionApp app : apps) {
            try {
                packageManager.getPackageInfo(app.id, 0);
                app.installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app.installed = false;
            }
            any |= app.installed;
        }
        return any;
    }

    /**
     * The package of the installed app to launch, or null when none is installed.
     */
    public String getLaunchPackage() {
        GoldSectionApp launch = null;
        if (isInstalled()) {
            for (GoldSectionApp app : apps) {
                if (app.installed && (launch == null || app.launchPriority < launch.launchPriority)) {
                    launch = app;
                }
            }
        }
        return launch != null ? launch.id : null;
    }

    @Override
    public int compareTo(BenefitCategory other) {
        return sortOrder < other.sortOrder ? -1 : (sortOrder == other.sortOrder ? 0 : 1);
    }
}
