/*
 * Draws a sorted array of chart items side by side on one canvas that scrolls horizontally, with
 * offset as the scroll position in pixels. Drags and flings reach a gesture listener that moves
 * offset directly or through an OverScroller, whose animation computeScroll advances each frame,
 * and edge glows show when a scroll runs past either end. Touches, taps, long presses and double
 * taps go to every item in its own coordinates. setElements must come before setScale, and only a
 * setScale call at the fit scale sets viewWidth, contentWidth and maxOffset.
 */
package com.dradatro.android.ui.charting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.dradatro.android.common.ui.view.DradatroViewPager;
import com.dradatro.android.ui.charting.graph.ChartItem;

import java.util.Collections;
import java.util.List;

public class ChartView extends View implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Zoom factor; content is getWidth() times this wide, and taps and drags are handled
	 * differently unless it equals fitScale.
	 */
	private float scale;
	private float fitScale;
	/**
	 * Scroll position in pixels; setClampedOffset and snapToElement keep it between 0 and
	 * maxOffset, while setOffset stores any value.
	 */
	private float offset;
	private float viewWidth;
	private float contentWidth;
	private ChartItem[] elements;
	private OverScroller scroller;
	private EdgeEffectCompat leftEdgeEffect;
	private EdgeEffectCompat rightEdgeEffect;
	/**
	 * contentWidth minus viewWidth, e.g. 1000 - 400 = 600; it stays 0 until setScale is called at
	 * the fit scale.
	 */
	private float maxOffset;
	/**
	 * Set when a glow is pulled or absorbed, so computeScroll absorbs at most once per edge until
	 * resetEdgeEffects clears it.
	 */
	private boolean leftPulled;
	private boolean rightPulled;
	/**
	 * True from the first drag step until the next down, which keeps taps and long presses from
	 * firing after a drag.
	 */
	private boolean scrolling;
	private boolean gesturesEnabled;
	private GestureDetectorCompat gestureDetector;
	private float snapMargin;
	/**
	 * Time of the last snap in ms; it starts at 0, so the first snap is never damped.
	 */
	private long lastSnapTime;
	DradatroViewPager pager;

	public ChartView(Context context) {
		super(context);
		this.scale = 1.0f;
		this.fitScale = 1.0f;
		init(context);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.scale = 1.0f;
		this.fitScale = 1.0f;
		init(context);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.scale = 1.0f;
		this.fitScale = 1.0f;
		init(context);
	}

	/**
	 * Registering itself as click and long-click listener makes the view clickable, so
	 * super.onTouchEvent handles presses.
	 */
	private void init(Context context) {
		setOnClickListener(this);
		setOnLongClickListener(this);
		this.gesturesEnabled = true;
		this.scroller = new OverScroller(context);
		this.leftEdgeEffect = new EdgeEffectCompat(context);
		this.rightEdgeEffect = new EdgeEffectCompat(context);
		this.gestureDetector = new GestureDetectorCompat(context,
				this.gestureListener);
		// The margin is 50 dp in pixels, e.g. 100 px on
		// a density 2.0 screen.
		this.snapMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, context
				.getResources().getDisplayMetrics());
	}

	public float getScale() {
		return this.scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
		for (ChartItem item : this.elements) {
			getContext();
			item.attach(this);
		}
		invalidate();
		// Widths are refreshed only at the fit scale, using the scale just stored, e.g. width 400
		// and scale 2.5 give contentWidth 1000 and maxOffset 600.
		if (scale == this.fitScale) {
			this.viewWidth = getWidth();
			this.contentWidth = getContentWidth(null);
			this.maxOffset = (this.contentWidth - this.viewWidth);
		}
	}

	public float getOffset() {
		return this.offset;
	}

	public void setOffset(float offset) {
		this.offset = offset;
		if (this.scale == this.fitScale)
			invalidate();
	}

	public final void setPager(DradatroViewPager pager) {
		this.pager = pager;
	}

	/**
	 * Sorts the caller's list in place by the items' natural order, which then fixes drawing and
	 * event order; no redraw is requested.
	 */
	public final void setElements(List<ChartItem> elems) {
		Collections.sort(elems);
		this.elements = elems.toArray(new ChartItem[elems.size()]);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean drawAgain = false;
		super.onDraw(canvas);
		if (this.elements == null)
			return;

		// Each clip replaces the previous one: item.left and item.right give the top-left corner,
		// widened by 1.5 px, and item.top and item.order the distances from the right and bottom
		// edges.
		for (ChartItem item : this.elements) {
			canvas.clipRect((item.left - 1.5F), (item.right - 1.5F),
					(getWidth() - item.top), (getHeight() - item.order),
					Region.Op.REPLACE);
			// Moves into the item's coordinates, shifted left by the scroll offset; the next
			// translate undoes it so each item starts from the view origin.
			canvas.translate((item.left - this.offset), item.right);
			item.draw(canvas);
			canvas.translate((this.offset - item.left), -item.right);
		}
		if (!this.leftEdgeEffect.isFinished()) {
			int restoreCount = canvas.save();
			// Moving to the bottom-left and rotating -90 lays the glow along the left edge, its
			// width spanning the view height.
			canvas.translate(-this.offset, getHeight());
			canvas.rotate(-90.0F, 0.0F, 0.0F);
			this.leftEdgeEffect.setSize(getHeight(), (int) this.viewWidth);
			if (this.leftEdgeEffect.draw(canvas)) {
				drawAgain = true;
			}
			canvas.restoreToCount(restoreCount);
		}
		if (!this.rightEdgeEffect.isFinished()) {
			int restoreCount = canvas.save();
			// At the content's right end, e.g. 1000 - 600 = 400 at full scroll in a 400 px view, a
			// 90 degree turn lays the glow along the right edge.
			canvas.translate(this.contentWidth - this.offset, 0.0F);
			canvas.rotate(90.0F, 0.0F, 0.0F);
			this.rightEdgeEffect.setSize(getHeight(), (int) this.viewWidth);
			if (this.rightEdgeEffect.draw(canvas)) {
				drawAgain = true;
			}
			canvas.restoreToCount(restoreCount);
		}
		if (drawAgain)
			ViewCompat.postInvalidateOnAnimation(this);
	}

	@Override
	public void onClick(View v) {
		// A drag that stays inside the view can still end in a click, so scrolling blocks taps, as
		// does any scale but the fit scale.
		if ((this.elements == null) || (this.scrolling)
				|| (this.fitScale != this.scale)) {
			return;
		}
		for (ChartItem item : this.elements) {
			item.onTap();
		}
		invalidate();
	}

	@Override
	public boolean onLongClick(View v) {
		if ((this.elements == null) || (this.scrolling)) {
			return false;
		}

		for (ChartItem item : this.elements) {
			item.onLongPress();
		}
		invalidate();

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// Away from the fit scale, DOWN and MOVE are not consumed.
		if ((this.elements == null)
				|| ((this.fitScale != this.scale)
						&& ((event.getAction() == MotionEvent.ACTION_MOVE) || (event.getAction() == MotionEvent.ACTION_DOWN)))) {
			return false;
		}
		// Shifting by offset minus item.left and by -item.right inverts the onDraw translation;
		// the reverse shift restores view coordinates for the next item and the gesture detector.
		for (ChartItem item : this.elements) {
			event.offsetLocation(this.offset - item.left, -item.right);
			item.onTouch(event);
			event.offsetLocation(-this.offset + item.left, item.right);
		}
		if (this.gesturesEnabled) {
			this.gestureDetector.onTouchEvent(event);
		}
		invalidate();
		// While zoomed in, the pager is locked for the length of a touch so horizontal drags
		// scroll the chart instead of the pages.
		if (this.scale > 1.0F) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pausePager();
			} else if ((event.getAction() == MotionEvent.ACTION_UP)
					|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
				resumePager();
			}
		}

		if ((this.scrolling) || (super.onTouchEvent(event))) {
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * e.g. width 400 and scale 2 give 800, and with limit.left 30 and limit.top 10 give 760.
	 */
	public final int getContentWidth(ChartItem limit) {
		if (limit != null) {
			return Math.round(getWidth() * this.scale
					- (limit.left + limit.top));
		}
		return Math.round(getWidth() * this.scale);
	}

	public final int getVerticalOffset(ChartItem limit) {
		return getHeight() - (limit.right + limit.order);
	}

	public final void setFitScale(float scale) {
		this.fitScale = scale;
	}

	public final void disableGestures() {
		this.gesturesEnabled = false;
		pausePager();
	}

	public final void enableGestures() {
		this.gesturesEnabled = true;
		resumePager();
	}

	private void pausePager() {
		if (this.pager != null) {
			this.pager.lockSwiping();
		}
	}

	private void resumePager() {
		if (this.pager != null) {
			this.pager.unlockSwiping();
		}
	}

	/**
	 * Runs while drawing; a running fling sets the clamped offset, and the first overshoot past
	 * either end feeds the fling's speed into that edge's glow.
	 */
	@Override
	public void computeScroll() {
		boolean invalidate = false;
		super.computeScroll();

		if (this.scroller.computeScrollOffset()) {
			float curr = this.scroller.getCurrX();
			setClampedOffset(curr);
			boolean overscrolling = (this.offset > 0.0F)
					|| (this.offset < this.maxOffset);

			// curr is the unclamped scroller position, which leaves 0 to maxOffset only because
			// onFling allows half a view width of overscroll.
			if ((overscrolling) && (curr < 0.0F)
					&& (this.leftEdgeEffect.isFinished()) && (!this.leftPulled)) {
				this.leftEdgeEffect.onAbsorb((int) ScrollerHelper.getVelocity(this.scroller));
				this.leftPulled = true;
				invalidate = true;
			} else if ((overscrolling) && (curr > this.maxOffset)
					&& (this.rightEdgeEffect.isFinished())
					&& (!this.rightPulled)) {
				this.rightEdgeEffect
						.onAbsorb((int) ScrollerHelper.getVelocity(this.scroller));
				this.rightPulled = true;
				invalidate = true;
			}
			if (invalidate)
				ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * e.g. with maxOffset 600, 650 becomes 600 and -20 becomes 0; a frame is requested each time.
	 */
	private void setClampedOffset(float offset) {
		this.offset = Math.max(0.0F, Math.min(offset, this.maxOffset));
		ViewCompat.postInvalidateOnAnimation(this);
	}

	private void resetEdgeEffects() {
		this.rightPulled = (this.leftPulled = false);
		this.leftEdgeEffect.onRelease();
		this.rightEdgeEffect.onRelease();
	}

	/**
	 * elemPos is a fraction of contentWidth; when zoomed in and the element lies within snapMargin
	 * of, or beyond, a visible edge that can still scroll, offset moves part way toward it and the
	 * shifted fraction is returned, otherwise -1. E.g. contentWidth 1000, viewWidth 400, offset
	 * 200, margin 100 and elemPos 0.25 give snap -50, then -22.5, offset 177.5 and 0.2275.
	 */
	public final float snapToElement(float elemPos) {
		float snap = 0.0F;
		if (this.scale <= 1.0F)
			return -1.0F;
		float elemOffset = elemPos * this.contentWidth;
		if ((elemOffset < this.offset + this.snapMargin)
				&& (this.offset > 0.0F)) {
			snap = elemOffset - (this.offset + this.snapMargin);
		} else if ((elemOffset > this.offset + this.viewWidth - this.snapMargin)
				&& (this.offset < this.maxOffset)) {
			snap = elemOffset - (this.offset + this.viewWidth - this.snapMargin);
		}

		if (snap != 0.0F) {
			long currentTimeMillis = System.currentTimeMillis();
			long elapsedTime = currentTimeMillis - this.lastSnapTime;
			// damp the step when snapping again within 50 ms
			if (elapsedTime < 50L) {
				snap *= ((float) elapsedTime / 50.0F);
			}
			snap *= 100.0F / this.snapMargin;

			snap *= 0.45F;

			this.offset = Math.max(0.0F, Math.min(snap + this.offset,
					this.maxOffset));
			float pos = (snap + elemOffset) / this.contentWidth;
			this.lastSnapTime = System.currentTimeMillis();
			return pos;
		}
		return -1.0F;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public final boolean onDown(MotionEvent e) {
			ChartView.this.scrolling = false;
			ChartView.this.resetEdgeEffects();
			ChartView.this.scroller.forceFinished(true);
			ViewCompat.postInvalidateOnAnimation(ChartView.this);
			return true;
		}

		@Override
		public final boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			ChartView.this.scrolling = true;
			// Cancelling the pending long press keeps a drag from ending in onLongClick.
			ChartView.this.cancelLongPress();
			boolean overscrolling = (ChartView.this.offset > 0.0F)
					|| (ChartView.this.offset < ChartView.this.maxOffset);
			// distanceX is positive when the finger moves left, so offset grows; the glows use the
			// unclamped value, e.g. maxOffset 600 and 660 pull the right glow by 60 / viewWidth.
			float newOffset = ChartView.this.offset + distanceX;
			ChartView.this.setClampedOffset(newOffset);
			if ((overscrolling) && (newOffset < 0.0F)) {
				ChartView.this.leftEdgeEffect.onPull(newOffset
						/ ChartView.this.viewWidth);
				ChartView.this.leftPulled = true;
			}
			if ((overscrolling) && (newOffset > ChartView.this.maxOffset)) {
				ChartView.this.rightEdgeEffect
						.onPull((newOffset - ChartView.this.maxOffset)
								/ ChartView.this.viewWidth);
				ChartView.this.rightPulled = true;
			}
			return true;
		}

		@Override
		public final boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			ChartView.this.resetEdgeEffects();
			int start = (int) ChartView.this.offset;
			ChartView.this.scroller.forceFinished(true);
			// Velocity is negated since a rightward fling lowers offset; the scroller may
			// overshoot by half the view width before springing back, which computeScroll turns
			// into glows.
			ChartView.this.scroller.fling(start, 0, (int) -velocityX, 0, 0,
					(int) ChartView.this.maxOffset, 0, 0,
					(int) (ChartView.this.viewWidth / 2.0F), 0);
			ViewCompat.postInvalidateOnAnimation(ChartView.this);
			return true;
		}

		@Override
		public final boolean onDoubleTap(MotionEvent e) {
			if (ChartView.this.elements == null) {
				return false;
			}
			for (ChartItem item : ChartView.this.elements)
				item.onDoubleTap();
			return false;
		}
	};
}
