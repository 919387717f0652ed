/*
 * Builds the list of content provider facades, with new instances on every call, and can filter it
 * to the facades under one authority. The filtering method walks the full list, so a facade added
 * to the first method is filtered as well.
 */
package com.dradatro.android.common.contentProvider;

import android.content.Context;

import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanFacade;
import com.dradatro.android.contentProvider.voiceFeedback.VoiceFeedbackFacade;
import com.dradatro.android.friends.model.facade.UsersFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * The facades that the shared content provider serves besides its own session tables.
 */
public final class FacadeUtils {

    private FacadeUtils() {
    }

    public static List<ContentProviderFacade> getFacades(Context context) {
        // The list keeps this insertion order, so code that walks it, for example to create
        // tables, meets the facades in this order.
        List<ContentProviderFacade> facades = new ArrayList<>();
        facades.add(new UsersFacade(context));
        facades.add(new StoryRunningFacade(context));
        facades.add(new TrainingPlanFacade(context));
        facades.add(new VoiceFeedbackFacade(context));
        return facades;
    }

    /**
     * The facades whose URIs lie under the given authority.
     */
    public static List<ContentProviderFacade> getFacades(Context context, String authority) {
        List<ContentProviderFacade> facades = new ArrayList<>();
        for (ContentProviderFacade facade : getFacades(context)) {
            // An authority that no facade reports gives an empty list, and a null authority throws
            // NullPointerException instead of matching nothing.
            if (authority.equals(facade.getAuthority(context))) {
                facades.add(facade);
            }
        }
        return facades;
    }
}
