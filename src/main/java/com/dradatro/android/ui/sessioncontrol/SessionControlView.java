/*
 * A FrameLayout that stacks four children built in code: the start label, the lock, a row of two
 * buttons and a small lock. applyState makes only the child that matches the current state
 * visible. setState stores an int state and applies it. A tap on the lock switches to unlocked
 * inside the view, while the two buttons and the small lock pass their taps to the Callback when
 * one is set. The texts and colours of the two buttons come from setLeftButton and setRightButton.
 */
package com.dradatro.android.ui.sessioncontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.mountainbike.lite.R;

/**
 * The control at the bottom of the session screen. Before a session it is one start area (a tap
 * on the view itself starts). During a session it is locked; a tap on the lock unlocks it and
 * shows the two buttons (pause or resume, and stop). Without controls only a small lock shows,
 * whose tap the callback handles.
 */
public class SessionControlView extends FrameLayout {
    /**
     * Plain int constants: setState accepts any int, and a value outside 0 to 3 hides all four
     * children.
     */
    public static final int STATE_START = 0;
    public static final int STATE_LOCKED = 1;
    public static final int STATE_UNLOCKED = 2;
    public static final int STATE_LOCKED_NO_CONTROLS = 3;

    public interface Callback {
        void onLeftButtonClicked();

        void onRightButtonClicked();

        void onLockNoControlsClicked();
    }

    private final TextView startLabel;
    private final TextView lockButton;
    private final LinearLayout buttons;
    private final Button leftButton;
    private final Button rightButton;
    private final TextView lockNoControls;
    /**
     * May be null; each forwarding click checks it, so taps made before setListener are dropped.
     */
    private Callback listener;
    private int state = STATE_START;

    public SessionControlView(Context context) {
        this(context, null);
    }

    public SessionControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startLabel = new TextView(context);
        startLabel.setId(R.id.session_control_start);
        startLabel.setText(R.string.start);
        startLabel.setGravity(Gravity.CENTER);
        startLabel.setBackgroundResource(R.color.session_lock_start);
        // All full-size children overlap in the frame, so visibility alone decides which one shows
        // and takes taps.
        addView(startLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        lockButton = new TextView(context);
        lockButton.setId(R.id.session_control_lock);
        lockButton.setText(R.string.session_control_unlock);
        lockButton.setGravity(Gravity.CENTER);
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch to unlocked happens here without calling the listener, so callers see
                // it only through getState. The animate flag has no effect.
                setState(STATE_UNLOCKED, true);
            }
        });
        addView(lockButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        leftButton = new Button(context);
        leftButton.setId(R.id.session_control_left);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftButtonClicked();
                }
            }
        });
        rightButton = new Button(context);
        rightButton.setId(R.id.session_control_right);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightButtonClicked();
                }
            }
        });
        // Zero width with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(leftButton, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        lockNoControls = new TextView(context);
        lockNoControls.setId(R.id.session_control_lock_no_controls);
        lockNoControls.setText(R.string.session_control_unlock);
        lockNoControls.setGravity(Gravity.CENTER);
        lockNoControls.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLockNoControlsClicked();
                }
            }
        });
        // WRAP_CONTENT with centre gravity keeps the small lock only as wide as its text, in the
        // middle of the frame.
        addView(lockNoControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Children start visible once added, so the state has to be applied here to leave only the
        // start label showing.
        applyState();
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void setLeftButton(String text, int color) {
        leftButton.setText(text);
        // setBackgroundColor replaces the button's default background with a plain colour.
        leftButton.setBackgroundColor(color);
    }

    public void setRightButton(String text, int color) {
        rightButton.setText(text);
        rightButton.setBackgroundColor(color);
    }

    public int getState() {
        return state;
    }

    /**
     * The animate flag is kept for the callers' form; the parts switch at once.
     */
    public void setState(int state, boolean animate) {
        this.state = state;
        applyState();
    }

    private void applyState() {
        // Each child is set from its own comparison, so every call refreshes all four
        // visibilities, whatever the previous state.
        startLabel.setVisibility(state == STATE_START ? VISIBLE : GONE);
        lockButton.setVisibility(state == STATE_LOCKED ? VISIBLE : GONE);
        buttons.setVisibility(state == STATE_UNLOCKED ? VISIBLE : GONE);
        lockNoControls.setVisibility(state == STATE_LOCKED_NO_CONTROLS ? VISIBLE : GONE);
    }
}
