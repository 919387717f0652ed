/*
 * Lists the installed activities that accept ACTION_SEND for a MIME type and orders them. Each
 * target's priority is its stored usage count plus a fixed offset for certain packages, and
 * findShareTargets sorts by that priority, highest first. recordUsage writes a raised count back
 * to default shared preferences under a per-package key, which later lookups read.
 */
package com.dradatro.android.common.sharing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class ShareTarget implements Comparable {
    /**
     * Fixed offsets added to usage counts: 1024 keeps one package ahead whatever the usage, small
     * values raise several messaging apps, and -1024 pushes two packages toward the end.
     */
    private static final HashMap<String, Integer> packagePriorities = new HashMap<String, Integer>() {{
        put("com.google.android.apps.plus", 1024);

        put("com.whatsapp", 9);
        put("com.google.android.gm", 8);
        put("com.google.android.talk", 7);
        put("com.facebook.orca", 6);
        put("com.skype.raider", 5);
        put("com.snapchat.android", 4);

        put("com.facebook.katana", -1024);
        put("com.twitter.android", -1024);
    }};
    private Drawable icon;
    private String packageName;
    private String label;
    private Integer priority;
    private Integer usageCount;

    @Override
    public final int compareTo(Object another) {
        // Compares the other target's priority with this one's, reversing natural order so
        // Collections.sort puts the highest first; e.g. priorities 9 and 30 sort as 30, 9.
        return ((ShareTarget) another).priority.compareTo(this.priority);
    }

    private ShareTarget(int usageCount, Drawable icon, String packageName, String label) {
        this.icon = icon;
        this.packageName = packageName;
        this.label = label;
        this.usageCount = usageCount;
        if (packagePriorities.containsKey(packageName)) {
            // E.g. a usage count of 20 for com.whatsapp gives priority 20 + 9 = 29.
            this.priority = this.usageCount + packagePriorities.get(packageName);
        } else {
            this.priority = this.usageCount;
        }
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final void recordUsage(Context context) {
        // Writes the count read when this target was built plus 10, so each recorded share adds 10
        // to that package's priority on the next lookup.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("ShareAppUsage." + this.packageName, this.usageCount + 10).commit();
    }

    public static List<ShareTarget> findShareTargets(Context context, String type) {
        Intent intent = new Intent("android.intent.action.SEND", null);
        PackageManager pm = context.getPackageManager();
        intent.setType(type);
        // Flags 0 returns matching activities without limiting them to default ones; a package
        // with several matching activities yields several targets sharing one usage count.
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
        List<ShareTarget> shareTargets = new ArrayList();
        for (ResolveInfo info : resolveInfo) {
            shareTargets.add(new ShareTarget(
                            PreferenceManager.getDefaultSharedPreferences(context).getInt("ShareAppUsage." + info.activityInfo.packageName, 0),
                            info.loadIcon(pm),
                            info.activityInfo.packageName,
                            info.loadLabel(pm).toString()
                    )
            );
        }
        Collections.sort(shareTargets);
        return shareTargets;
    }
}
