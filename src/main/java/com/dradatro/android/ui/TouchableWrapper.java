/*
 * Wraps child views and tells a listener when a touch moves far enough from where it started,
 * without consuming any event. ACTION_DOWN stores the start point, and each ACTION_MOVE measures
 * the straight-line distance from it.
 */
package com.dradatro.android.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

	public static interface OnUserInteractionListener {
		public void onUserInterection();
	}

	private OnUserInteractionListener listener;
	private final float             touchSlop;

	private Point                   touchDownPoint;
	private Point                   touchCurrentPoint = new Point();

	public TouchableWrapper(final Context context) {
		this(context, null);
	}

	public TouchableWrapper(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchableWrapper(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// The threshold is twice the platform's scaled touch slop, so small finger jitter does not
		// count as interaction.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
	}

	public final void setListener(final OnUserInteractionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownPoint = new Point((int) ev.getX(), (int) ev.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				touchCurrentPoint.set((int) ev.getX(), (int) ev.getY());

				// Euclidean distance from the down point: down at (0,0) and a move to (30,40)
				// gives 50.
				double distance = Math.sqrt(Math.pow(touchDownPoint.x - touchCurrentPoint.x, 2) + Math.pow(touchDownPoint.y - touchCurrentPoint.y, 2));
				// The listener fires on every move event past the threshold, so one drag can call
				// it many times.
				if (listener != null && distance >= touchSlop) {
					listener.onUserInterection();
				}
				break;
		}

		// Every event still goes through normal dispatch, so child views receive it unchanged.
		return super.dispatchTouchEvent(ev);
	}
}
