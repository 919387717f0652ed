/*
 * Wraps an inflated hint view together with its container. Show adds the view to the container
 * once and makes the container visible; dismiss removes the view and tells the optional listener.
 * A tap anywhere on the hint dismisses it.
 */
package com.dradatro.android.common.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.mountainbike.lite.R;

/**
 * A hint laid over a part of the screen (e.g. "tap to enlarge"); a tap hides it.
 */
public class Cling {

    public enum Type {
        Tap
    }

    public interface OnHiddenListener {
        void onClingHidden();
    }

    private final ViewGroup container;
    private final View view;
    private OnHiddenListener onHiddenListener;

    private Cling(ViewGroup container, View view) {
        this.container = container;
        this.view = view;
    }

    /**
     * Builds a hint of the given type in container, over the anchor view.
     */
    public static Cling create(Activity activity, Type type, ViewGroup container, View anchor, String title, String text) {
        // With attachToRoot false the view gets layout params from the container without being
        // added to it; show does the adding.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_cling, container, false);
        ((TextView) view.findViewById(R.id.view_cling_title)).setText(title);
        ((TextView) view.findViewById(R.id.view_cling_text)).setText(text);
        // Final so the click handler can reach the Cling it belongs to.
        final Cling cling = new Cling(container, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cling.dismiss();
            }
        });
        return cling;
    }

    public void setOnHiddenListener(OnHiddenListener onHiddenListener) {
        this.onHiddenListener = onHiddenListener;
    }

    public void show() {
        // Adding a view that already has a parent throws, so this check lets show be called more
        // than once.
        if (view.getParent() == null) {
            container.addView(view);
        }
        container.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        // The listener fires only when the view was actually removed, so a second dismiss is
        // silent; the container's visibility is left as it is.
        if (view.getParent() != null) {
            container.removeView(view);
            if (onHiddenListener != null) {
                onHiddenListener.onClingHidden();
            }
        }
    }
}
