package com.dradatro.android.common.ui.view;

import android.view.View;
import android.widget.Toast;

/**
 * Names what an icon-only action does: a long press on the view shows the hint text.
 */
public final class ActionHint {

    private ActionHint() {
    }

    public static void attach(final View view, final int hintResId) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(v.getContext(), hintResId, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }
}
