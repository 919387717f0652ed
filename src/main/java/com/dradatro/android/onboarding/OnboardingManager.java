/*
 * Holds onboarding state as one lazily created instance: item and step maps, seen ids, pending
 * actions, the current view and an enabled flag. Seen step ids are also persisted through a static
 * helper into private shared preferences. dismissView starts the view's fade-out, and dismiss, the
 * Dismissible callback, drops the view and clears steps, actions and seen ids.
 */
package com.dradatro.android.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.dradatro.android.onboarding.model.OnboardingItem;
import com.dradatro.android.onboarding.model.OnboardingStep;
import com.dradatro.android.onboarding.view.OnboardingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

public class OnboardingManager implements OnboardingView.Dismissible {
    private static OnboardingManager instance;
    private HashMap<Integer, OnboardingItem> items = new HashMap<>();

    private boolean enabled = true;

    private OnboardingView view;
    
    /**
     * The TreeMap keeps steps ordered by ascending integer key.
     */
    private TreeMap<Integer, OnboardingStep> steps = new TreeMap<>();
    private HashSet<Integer> seenIds = new HashSet<>();
    private ArrayList<OnboardingView.Completable> actions = new ArrayList<>();

    private OnboardingManager() {
    }

    public static OnboardingManager getInstance() {
        if (instance == null) {
            synchronized (OnboardingManager.class) {
                if (instance == null) {
                    instance = new OnboardingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the id as a string key set to true in the onboarding_seen preferences, written
     * synchronously with commit. A null context skips the write.
     */
    public static void markSeen(@Nullable Context context, int stepId) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("onboarding_seen", Context.MODE_PRIVATE);
            preferences.edit().putBoolean(String.valueOf(stepId), true).commit();
        }
    }


    public final boolean dismissView() {
        if (view != null) {
            view.fadeOut();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void dismiss() {
        this.view = null;
        this.steps.clear();
        this.actions.clear();
        this.seenIds.clear();
    }

    public final void disable(boolean force) {
        this.enabled = false;
    }
}
