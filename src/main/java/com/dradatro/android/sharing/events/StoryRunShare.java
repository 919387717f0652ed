/*
 * Builds a story-run share of type SPORT_SESSION with the link "story_run", keyed "Storyrun." plus
 * the provider; a null provider gives "Storyrun.null".
 */
package com.dradatro.android.sharing.events;

import com.dradatro.android.common.sharing.request.ShareRequest;
import com.dradatro.android.webservice.sharing.ShareType;

public final class StoryRunShare extends ShareRequest {
    public StoryRunShare(String provider, boolean old) {
        super("Storyrun." + provider, ShareType.SPORT_SESSION, false);

        setLink("story_run");
    }
}
