package com.dradatro.android.util;

import android.app.Activity;
import android.os.Bundle;

/**
 * Extras handed on from one screen to the next one it opens.
 */
public final class IntentExtras {

    private IntentExtras() {
    }

    /**
     * The opening screen's own extras, so that the next one starts in the same state.
     */
    public static Bundle createExtras(Activity activity) {
        Bundle extras = activity.getIntent() != null ? activity.getIntent().getExtras() : null;
        return extras != null ? new Bundle(extras) : new Bundle();
    }
}
