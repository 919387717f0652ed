package com.dradatro.android.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The progress of a story run in percent; the user can seek in it while it is enabled.
 */
public class StoryRunProgressView extends SeekBar {

    public StoryRunProgressView(Context context) {
        super(context);
    }

    public StoryRunProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
