/*
 * Builds a collapsing header from an inflated layout: a background, a title with two subtitles,
 * and an icon. It reacts to a scroll offset passed to update. The constructor only adds the
 * inflated child. onFinishInflate then looks up the views, fills the subtitles from the gold
 * state, sets fonts, and arranges a one-time title length check. Callers then pass each new offset
 * to update, which moves the header up, moves the background at half speed, shrinks the title, and
 * fades the subtitles and icon. It relies on viewHolder and on measured heights, so it only works
 * after inflation and layout.
 */
package com.dradatro.android.gold.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.util.FontUtil;
import com.dradatro.android.gold.GoldResources;
import com.dradatro.android.gold.manager.GoldState;

/**
 * collapsing header view showing the gold title, subtitles and icon
 * 
 */
public class GoldHeaderView extends FrameLayout
{
	/**
	 * Pixel height the header collapses to. It caps the scroll offset and is also the distance
	 * over which the title shrinks.
	 */
	private float actionBarHeight;
	private ViewHolder viewHolder;

	/**
	 * Fade state of the subtitles and icon. The pair is always flipped together, so animatedIn
	 * means shown and animatedOut means faded.
	 */
	private boolean animatedOut = false;
	private boolean animatedIn = true;

	/**
	 * Kept so that a new fade can cancel one that is still running before it starts.
	 */
	private ViewPropertyAnimator subTitle1Animator;
	private ViewPropertyAnimator subTitle2Animator;
	private ViewPropertyAnimator iconAnimator;

	/**
	 * simple view holder class to easily access all views from the layout
	 * 
	 */
	final class ViewHolder
	{
		public View headerContainer;
		public View backgroundView;
		public View titleContainer;
		public TextView title;
		public TextView subTitle1;
		public TextView subTitle2;
		public ImageView icon;

		public ViewHolder(View parentView)
		{
			headerContainer = parentView.findViewById(GoldResources.id.gold_header_container);
			titleContainer = parentView.findViewById(GoldResources.id.gold_header_title_container);
			title = (TextView) parentView.findViewById(GoldResources.id.gold_header_title);
			subTitle1 = (TextView) parentView.findViewById(GoldResources.id.gold_header_subtitle1);
			subTitle2 = (TextView) parentView.findViewById(GoldResources.id.gold_header_subtitle2);
			icon = (ImageView) parentView.findViewById(GoldResources.id.gold_header_icon);
			backgroundView = parentView.findViewById(GoldResources.id.gold_header_background);
		}
	}

	public GoldHeaderView(Context context)
	{
		this(context, null);
	}

	public GoldHeaderView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public GoldHeaderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Passing this as root with attachToRoot false makes the inflater build FrameLayout params
		// for the child, which addView then attaches.
		View header = LayoutInflater.from(context).inflate(GoldResources.layout.gold_header_view, this, false);
		addView(header);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// In the layout editor preview only the inflated child is shown, and viewHolder stays
		// null, so update and updateGoldStatus cannot be used there.
		if (isInEditMode())
		{
			return;
		}

		actionBarHeight = getResources().getDimension(GoldResources.dimen.action_bar_height);
		viewHolder = new ViewHolder(this);

		// Reads viewHolder, so it must come after the line above.
		updateGoldStatus();

		final Typeface gothamMedium = FontUtil.getTypeface(getContext(),
				"fonts/Roboto-Medium.ttf");

		viewHolder.title.setTypeface(gothamMedium);
		viewHolder.subTitle1.setTypeface(gothamMedium);
		viewHolder.subTitle2.setTypeface(gothamMedium);

		// isTooLong is false while the title has no layout yet, so the check waits for the
		// title's first layout, when the text has been laid out and ellipsized.
		viewHolder.title.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
					int oldTop, int oldRight, int oldBottom)
			{
				// Removed first, so the check runs only once and the layout caused by the shorter
				// title does not run it again.
				v.removeOnLayoutChangeListener(this);
				if (isTooLong(viewHolder.title))
				{
					viewHolder.title.setText(GoldResources.string.gold_header_title_short); // fall back to an alternative
																							// title when the text is ellipsized
				}
			}
		});

		// Matches the subtitles and icon starting fully opaque, so the first fade update triggers
		// is a fade-out.
		animatedOut = false;
		animatedIn = true;
	}

	/**
	 * Reads the GoldState singleton each time it is called, so callers re-run it after the gold
	 * state changes. Gold users see both subtitles with gold texts. Others get subTitle1 set to
	 * GONE, so it takes no space, and a default subTitle2.
	 */
	public void updateGoldStatus()
	{
		if (GoldState.getInstance().isGoldUser())
		{
			viewHolder.subTitle1.setText(GoldResources.string.gold_header_subtitle1_gold);
			viewHolder.subTitle1.setVisibility(View.VISIBLE);

			viewHolder.subTitle2.setText(GoldResources.string.gold_header_subtitle2_gold);
		}
		else
		{
			viewHolder.subTitle1.setVisibility(View.GONE);
			viewHolder.subTitle2.setText(GoldResources.string.gold_header_subtitle2_default);
		}
	}

	/**
	 * Limits a value to the range 0 to 1.
	 */
	private float clamp(float value)
	{
		return value < 0.0f ? 0.0f : (value > 1.0f ? 1.0f : value);
	}

	/**
	 * Cancels all three running alpha animations first, so an earlier fade cannot keep moving
	 * toward the old target. A cancelled fade stops at its current alpha.
	 */
	private void setTitleAlphas(float value, boolean animate)
	{
		if (subTitle1Animator != null)
		{
			subTitle1Animator.cancel();
		}
		if (subTitle2Animator != null)
		{
			subTitle2Animator.cancel();
		}
		if (iconAnimator != null)
		{
			iconAnimator.cancel();
		}

		if (animate)
		{
			subTitle1Animator = viewHolder.subTitle1.animate().alpha(value);
			subTitle2Animator = viewHolder.subTitle2.animate().alpha(value);
			iconAnimator = viewHolder.icon.animate().alpha(value);				
		}
		else
		{
			viewHolder.subTitle1.setAlpha(value);
			viewHolder.subTitle2.setAlpha(value);
			viewHolder.icon.setAlpha(value);
		}
	}

	/**
	 * offset is in pixels and is capped at header height minus action bar height. For example,
	 * with a 400 px header and a 56 px bar, offsets beyond 344 are treated as 344. scrollEvent
	 * chooses animated rather than instant fades at the 0.33 crossings.
	 */
	public void update(float offset, boolean scrollEvent)
	{

		float scrolledOffset = viewHolder.headerContainer.getHeight()
				- actionBarHeight;

		if (offset > scrolledOffset)
		{
			offset = scrolledOffset;
		}

		final float progress = clamp(offset / scrolledOffset);

		// The background moves at half the scroll speed, but never further than its own layout
		// top.
		float backgroundTop = offset / 2.0f;

		final int permanentTop = viewHolder.backgroundView.getTop();
		final float maximumTop = permanentTop;

		if (backgroundTop > maximumTop)
		{
			backgroundTop = maximumTop;
		}

		final float maxTitleTranslationY = (viewHolder.backgroundView
				.getHeight() - viewHolder.titleContainer.getHeight()) / 2.0f;
		final float titleTranslationYFactor = clamp(backgroundTop / maximumTop);
		final float titleTranslationY = titleTranslationYFactor
				* maxTitleTranslationY;

		// Stays 0 until the last action-bar-height of the scroll, then rises to 1. With header
		// 400, bar 56 and offset 316: (400 - 316 - 56) / 56 = 0.5, so titlePosition is 0.5.
		final float titlePosition = 1.0f - clamp((viewHolder.headerContainer
				.getHeight() - offset - actionBarHeight) / actionBarHeight);
		final float titleScaleMax = 32.0f;
		final float titleScaleMin = 14.0f;
		// Scales from 32/32 = 1 down to (32 - 14) / 32 = 0.5625. The example above gives (32 - 7)
		// / 32 = 0.78125. Pivot at the left middle keeps the title anchored on its left edge.
		final float titleScale = (titleScaleMax - titleScaleMin * titlePosition)
				/ titleScaleMax;

		viewHolder.backgroundView.setTranslationY(backgroundTop);
		viewHolder.headerContainer.setTranslationY(-offset);

		viewHolder.title.setPivotX(0.0f);
		viewHolder.title.setPivotY(viewHolder.title.getHeight() / 2);
		viewHolder.title.setScaleX(titleScale);
		viewHolder.title.setScaleY(titleScale);

		final float maxNonScaledTitleTranslationY = (viewHolder.backgroundView
				.getHeight() - viewHolder.titleContainer.getHeight()) / 2.0f;
		final float nonScaledTitleTranslation = titlePosition * maxNonScaledTitleTranslationY;
		viewHolder.titleContainer
				.setTranslationY(titleTranslationY + nonScaledTitleTranslation);

		// Above a third of the collapse, a shown title block starts fading out. Past 0.6, while
		// faded, alpha is forced to 0 on every call, which cancels any slow animation. Below a
		// third it fades back in. At exactly 0.33 nothing changes.
		if (progress > 0.33f && animatedIn && !animatedOut)
		{
			animatedOut = true;
			animatedIn = false;

			setTitleAlphas(0, scrollEvent);
		}

		if (progress > 0.6f && animatedOut && !animatedIn)
		{
			setTitleAlphas(0, false);
		}

		if (progress < 0.33f && animatedOut && !animatedIn)
		{
			animatedIn = true;
			animatedOut = false;

			setTitleAlphas(1, scrollEvent);
		}


	}

	/**
	 * Only the last line's ellipsis count is checked. A missing layout or zero lines counts as not
	 * too long.
	 */
	private boolean isTooLong(TextView textView)
	{
		final Layout l = textView.getLayout();
		if (l != null)
		{
			final int lines = l.getLineCount();
			if (lines > 0)
			{
				if (l.getEllipsisCount(lines - 1) > 0)
				{
					return true;
				}
			}
		}
		return false;
	}
}
