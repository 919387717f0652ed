/*
 * Extends the promo code result dialog for story runs. When a redeem response lists story run ids,
 * it restores those purchases and adds each story's title to the extra messages, then shows the
 * normal result.
 */
package com.dradatro.android.ui.promo;

import android.app.Activity;
import android.support.annotation.Nullable;

import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;

import com.dradatro.android.common.ui.layout.PromoCodeDialog;
import com.dradatro.android.util.StoryRunHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StoryRunPromoCodeDialog extends PromoCodeDialog
{
    public StoryRunPromoCodeDialog(final Activity activity)
    {
        super(activity);
    }

    @Override
    public final void showRedeemResult(final RedeemPromoCodeResponse redeemResponse, @Nullable Set<String> extraMessages)
    {
        final Activity localActivity = this.activity;
        // Nothing is shown when the dialog has no activity.
        if (localActivity != null)
        {
            if (redeemResponse.getProducts() != null && redeemResponse.getProducts().getStoryRuns() != null)
            {
                final List<String> storyRuns = redeemResponse.getProducts().getStoryRuns();
                final String[] storyRunsArray = storyRuns.toArray(new String[storyRuns.size()]);
                StoryRunHelper.restorePurchases(localActivity.getBaseContext(), storyRunsArray);

                if (extraMessages == null)
                {
                    // A null set is replaced so that titles can still be added; because it is a
                    // Set, two identical titles appear only once.
                    extraMessages = new HashSet<String>();
                }
                for (final String storyRun : storyRuns)
                {
                    final String prettyStoryTitle = StoryRunHelper.getStoryTitle(localActivity, storyRun);
                    // Each title carries its own trailing newline.
                    extraMessages.add(prettyStoryTitle + "\n");
                }
            }
            super.showRedeemResult(redeemResponse, extraMessages);
        }
    }
}
