// Stand-in for the PagerSlidingTabStrip library (not on Maven Central), in the package the app
// keeps it in: a working tab strip with the members the app's code uses.
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager (its icon when the adapter is a TabIconProvider, else its
 * title), a line under the shown tab that follows the swipe, and a tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * An adapter whose tabs show icons.
     */
    public interface TabIconProvider {
        int getPageIconResId(int position);

        /** Tint of the shown tab's icon. */
        int getSelectedIconColor();

        /** Tint of the other tabs' icons. */
        int getUnselectedIconColor();
    }

    /**
     * Told of the pager's page changes (the strip is the pager's listener).
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Same as pageChangeListener (the name some of the app's code sets it by).
     */
    public ViewPager.OnPageChangeListener a;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;
    private int currentPosition;
    private float currentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // The indicator is always white and 3 dp high, and attrs goes only to
        // HorizontalScrollView, so the strip's own styled attributes are ignored in this stub; in
        // the library its colors and sizes come from those attributes and from setters.
        indicatorPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /**
     * Same as setViewPager.
     */
    public void a(ViewPager pager) {
        setViewPager(pager);
    }

    /**
     * Builds the tabs again from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab;
            if (adapter instanceof TabIconProvider) {
                ImageButton button = new ImageButton(getContext());
                button.setImageResource(((TabIconProvider) adapter).getPageIconResId(i));
                button.setBackgroundColor(0);
                tab = button;
            } else {
                TextView text = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                text.setText(title == null ? "" : title);
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            final int position = i;
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Each tab gets an equal share of the strip's width in this stub, while the library
            // wraps each tab to its content unless it is told to expand the tabs.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        tintIcons();
        invalidate();
    }

    private void tintIcons() {
        if (!(pager.getAdapter() instanceof TabIconProvider)) {
            return;
        }
        TabIconProvider provider = (TabIconProvider) pager.getAdapter();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof ImageButton) {
                ((ImageButton) tab).setColorFilter(i == pager.getCurrentItem() ? provider.getSelectedIconColor() : provider.getUnselectedIconColor());
            }
        }
    }

    /**
     * Same as notifyDataSetChanged.
     */
    public void a() {
        notifyDataSetChanged();
    }

    /**
     * Only the moving indicator is drawn in this stub; the library also draws a thin underline
     * across the whole strip and dividers between the tabs.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private ViewPager.OnPageChangeListener listener() {
        return pageChangeListener != null ? pageChangeListener : a;
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                smoothScrollTo(tabsContainer.getChildAt(position).getLeft(), 0);
            }
            invalidate();
            if (listener() != null) {
                listener().onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            tintIcons();
            if (listener() != null) {
                listener().onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener() != null) {
                listener().onPageScrollStateChanged(state);
            }
        }
    }
}
