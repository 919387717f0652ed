package com.dradatro.android.data;

import java.util.List;

/**
 * The story run catalogue as the assets server publishes it.
 */
public class JsonStoryRunList {
    public List<JsonStoryRun> storyRuns;
}
