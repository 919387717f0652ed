/*
 * Shows a tutorial overlay by adding an inflated layout to the activity's content view. create
 * inflates it, stores the gesture type as the view's tag and makes a tap call hide; show adds it
 * only when it has no parent, and hide removes it from its parent and then notifies the hidden
 * listener. Whether it is showing is read from the view's parent, so no separate flag is kept.
 */
package com.dradatro.android.common.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.mountainbike.lite.R;

/**
 * A tutorial hint laid over the screen, pointing at a target view with the gesture to try there.
 * A tap on it hides it.
 */
public class TutorialCling {

    public enum ClingType {
        Tap,
        LongPress,
        SwipeHorizontalLeftToRight,
        SwipeHorizontalRightToLeft,
        SwipeVerticalTopToBottom,
        SwipeVerticalBottomToTop
    }

    public interface ClingHiddenListener {
        void onClingHidden();
    }

    private final ViewGroup overlayParent;
    private final View view;
    private ClingHiddenListener clingHiddenListener;

    private TutorialCling(ViewGroup overlayParent, View view) {
        this.overlayParent = overlayParent;
        this.view = view;
    }

    /**
     * Builds the hint over the activity's content; target and container name the part of the
     * screen the gesture is meant for.
     */
    public static TutorialCling create(Activity activity, ClingType type, View target, ViewGroup container, String title, String description) {
        ViewGroup overlayParent = (ViewGroup) activity.findViewById(android.R.id.content);
        if (overlayParent == null) {
            // Falls back to the given container when the activity has no content view.
            overlayParent = container;
        }
        // Inflated against the parent for its layout params but not attached; show attaches it.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_tutorial_cling, overlayParent, false);
        ((TextView) view.findViewById(R.id.view_tutorial_cling_title)).setText(title);
        ((TextView) view.findViewById(R.id.view_tutorial_cling_description)).setText(description);
        // The type is kept only in the tag; getType casts it back.
        view.setTag(type);
        final TutorialCling cling = new TutorialCling(overlayParent, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cling.hide();
            }
        });
        return cling;
    }

    public void setClingHiddenListener(ClingHiddenListener clingHiddenListener) {
        this.clingHiddenListener = clingHiddenListener;
    }

    public ClingType getType() {
        return (ClingType) view.getTag();
    }

    public boolean isShowing() {
        return view.getParent() != null;
    }

    public void show() {
        if (view.getParent() == null) {
            // Guarded so repeated show calls never add the view twice, which addView would reject
            // with an exception.
            overlayParent.addView(view);
        }
    }

    public void hide() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            // Runs only when the view was actually removed, so a second hide does not notify
            // again.
            if (clingHiddenListener != null) {
                clingHiddenListener.onClingHidden();
            }
        }
    }
}
