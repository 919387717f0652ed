/*
 * Draws a square icon from a tinted base drawable and, when overlayType is non-zero, an overlay
 * drawn on top, both wrapped in TargetDrawable. onMeasure fixes the square size and calls
 * updateDrawables, which picks the overlay by type and sizes and centres the base inside it. The
 * setters rebuild or retint drawables and then invalidate. Sizes come from the intrinsic widths of
 * ic_overlay_min and ic_values_distance, and their ratio sets how much smaller the base is than
 * the view.
 */
package com.dradatro.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;

import com.dradatro.android.mountainbike.lite.R;

public class ValueImageView extends View {

	private TargetDrawable baseDrawable;
	private TargetDrawable overlayDrawable;

	/**
	 * 0 means no overlay; values 1 to 5 pick a drawable in updateDrawables.
	 */
	private int            overlayType  = 0;
	@DrawableRes
	private int            baseResId    = 0;
	private int            baseColor    = Color.BLACK;
	/**
	 * The overlay is tinted only while this is true; the XML attribute or setOverlayColor sets it.
	 */
	private boolean        overlayTinted = false;
	private int            overlayColor = Color.BLACK;

	private int            overlayResId;

	/**
	 * Side length from an exact width spec. It stays 0 until such a measure pass, and until then
	 * the base keeps its own size.
	 */
	private int     measuredSize = 0;
	/**
	 * baseSize / distanceSize, e.g. 48 / 32 = 1.5.
	 */
	private float          sizeRatio;
	private float          baseSize;
	private float          distanceSize;

	public ValueImageView(final Context context) {
		this(context, null);
	}

	public ValueImageView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ValueImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ValueImageView, defStyle, 0);

		overlayType = attributes.getInteger(0, overlayType);
		baseResId = attributes.getResourceId(1, baseResId);
		baseColor = attributes.getColor(2, baseColor);
		// Tinting is turned on only when the attribute is present, so a layout without it leaves
		// the overlay in its own colours.
		overlayTinted = attributes.hasValue(3);
		if (overlayTinted) {
			overlayColor = attributes.getColor(3, overlayColor);
		}
		attributes.recycle();

		baseSize = getResources().getDrawable(R.drawable.ic_overlay_min).getIntrinsicWidth();
		distanceSize = getResources().getDrawable(R.drawable.ic_values_distance).getIntrinsicWidth();
		sizeRatio = baseSize / distanceSize;

		// Builds the base drawable and applies baseColor; it runs after the size fields above are
		// set because it calls updateDrawables.
		setBaseResource(baseResId);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only an exact width is honoured, and the height is forced to match it; any other mode
		// uses the intrinsic overlay width for both sides.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			measuredSize = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(measuredSize, measuredSize);
		} else {
			setMeasuredDimension((int) baseSize, (int) baseSize);
		}
		updateDrawables();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (baseDrawable != null) {
			baseDrawable.draw(canvas);
		}

		// The overlay is skipped while overlayType is 0, even if a drawable built for an earlier
		// type remains.
		if (overlayDrawable != null && overlayType != 0) {
			overlayDrawable.draw(canvas);
		}
	}

	private void updateDrawables() {
		if (overlayType != 0) {
			// 1 = min, 2 = max, 3 = avg, 4 = desc, 5 = asc
			switch (overlayType) {
				case 1:
					overlayResId = R.drawable.ic_overlay_min;
					break;
				case 2:
					overlayResId = R.drawable.ic_overlay_max;
					break;
				case 3:
					overlayResId = R.drawable.ic_overlay_avg;
					break;
				case 4:
					overlayResId = R.drawable.ic_overlay_desc;
					break;
				case 5:
					overlayResId = R.drawable.ic_overlay_asc;
					break;
			}
			overlayDrawable = new TargetDrawable(getResources(), overlayResId, 0);
			if (overlayTinted) {
				overlayDrawable.getDrawable().mutate();
				overlayDrawable.getDrawable().setColorFilter(overlayColor, PorterDuff.Mode.SRC_ATOP);
			}
			if (measuredSize > 0) {
				// Base size and centring: with measuredSize 96 and ratio 1.5, imageSize is 64 and
				// the offset is (96 - 64) >> 1 = 16, since subtraction binds tighter than the
				// shift.
				int imageSize = (int) (measuredSize / sizeRatio);
				overlayDrawable.setWidth(measuredSize);
				overlayDrawable.setHeight(measuredSize);
				baseDrawable.setWidth(imageSize);
				baseDrawable.setHeight(imageSize);
				baseDrawable.setPositionX(measuredSize - imageSize >> 1);
				baseDrawable.setPositionY(measuredSize - imageSize >> 1);
			} else {
				// Before an exact measure the base keeps its own size and is offset by half the
				// gap between the overlay and base widths, e.g. (48 - 32) >> 1 = 8.
				baseDrawable.setPositionX((int) (baseSize - distanceSize) >> 1);
				baseDrawable.setPositionY((int) (baseSize - distanceSize) >> 1);
			}
		} else {
			if (measuredSize > 0) {
				int imageSize = (int) (measuredSize / sizeRatio);
				baseDrawable.setWidth(imageSize);
				baseDrawable.setHeight(imageSize);
				baseDrawable.setPositionX(measuredSize - imageSize >> 1);
				baseDrawable.setPositionY(measuredSize - imageSize >> 1);
			}
		}
	}

	public final void setOverlayType(final int overlayType) {
		this.overlayType = overlayType;
		updateDrawables();
		invalidate();
	}

	public final void setBaseResource(@DrawableRes final int resId) {
		this.baseResId = resId;
		baseDrawable = new TargetDrawable(getResources(), baseResId, 0);
		// The new drawable starts untinted, so the current baseColor is applied again.
		setBaseColor(baseColor);
		updateDrawables();
		invalidate();
	}

	public final void setBaseColor(final int color) {
		this.baseColor = color;
		if (baseDrawable.getDrawable() != null) {
			// mutate keeps this colour filter from changing other users of the same drawable
			// resource.
			baseDrawable.getDrawable().mutate();
			baseDrawable.getDrawable().setColorFilter(baseColor, PorterDuff.Mode.SRC_ATOP);
		}
		invalidate();
	}

	public final void setOverlayColor(final int color) {
		this.overlayColor = color;
		// The overlay is marked as tinted even when it does not exist yet, so the next
		// updateDrawables applies the colour.
		overlayTinted = true;
		if (overlayDrawable != null) {
			if (overlayDrawable.getDrawable() != null) {
				overlayDrawable.getDrawable().mutate();
				overlayDrawable.getDrawable().setColorFilter(overlayColor, PorterDuff.Mode.SRC_ATOP);
			}
			invalidate();
		}
	}

	public final void refreshOverlay() {
		if (overlayDrawable != null) {
			// Reloads the overlay from the last chosen overlayResId; nothing happens before an
			// overlay has been built.
			overlayDrawable.setDrawable(getResources(), overlayResId);
			invalidate();
		}
	}
}
