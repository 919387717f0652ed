/*
 * Shows the pro-upsell icon, taking its image, tint and scale from ProFeatureManager's current
 * icon style for a Variant. The variant starts as Default, may be replaced by a layout attribute,
 * and each constructor applies it once through updateAppearance.
 */
package com.dradatro.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.upsell.ProFeatureManager;
import com.dradatro.android.util.upsell.ProFeatureManager.Variant;

public class UpsellingImageView extends ImageView {

	private Variant variant;

	public UpsellingImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.variant = Variant.Default;
		loadAttributes(context, attrs);
		updateAppearance();
	}

	public UpsellingImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.variant = Variant.Default;
		loadAttributes(context, attrs);
		updateAppearance();
	}

	/**
	 * This constructor reads no attributes, so the variant stays Default.
	 */
	public UpsellingImageView(final Context context) {
		super(context);
		this.variant = Variant.Default;
		updateAppearance();
	}

	private void loadAttributes(final Context context, final AttributeSet attrs) {
		final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UpsellingImageView, 0, 0);
		if (attributes.hasValue(0)) {
			// The stored integer is used as an index into Variant.values(), so the attribute's
			// values must follow the enum's declaration order.
			this.variant = Variant.values()[attributes.getInt(0, 0)];
		}

		attributes.recycle();
	}

	private void updateAppearance() {
		// The layout editor gets a fixed icon and a red tint instead of calling the
		// ProFeatureManager singleton.
		if (isInEditMode()) {
			setImageResource(R.drawable.ic_go_pro);
			setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
		} else {
			setImageResource(ProFeatureManager.getInstance().getIconStyle().getIconResource(variant));
			setColorFilter(ProFeatureManager.getInstance().getIconStyle().getIconColor(getContext(), variant));
			// Width and height are scaled by the same factor, which keeps the icon's proportions.
			setScaleX(ProFeatureManager.getInstance().getIconStyle().getIconScale(variant));
			setScaleY(ProFeatureManager.getInstance().getIconStyle().getIconScale(variant));
		}
	}
}
