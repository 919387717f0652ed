/*
 * Turns list scroll callbacks into onScrollUp and onScrollDown calls. A change of the first
 * visible item fires at once. Movement within the same item fires only when the top child's offset
 * moves more than a pixel threshold between two callbacks.
 */
package com.dradatro.android.util;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.dradatro.android.mountainbike.lite.R;

/**
 * Listener which delegates the triggering of scroll up and down events.
 */
public abstract class ScrollDirectionListener implements AbsListView.OnScrollListener {

   private int prevFirstVisibleItem;

   private int lastScrollY;

   private int scrollThreshold;


   public ScrollDirectionListener(Context context) {
      scrollThreshold = context.getResources().getDimensionPixelSize(R.dimen.floating_action_button_scroll_threshold);
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {

   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
      // An empty list never fires.
      if (totalItemCount == 0) {
         return;
      }

      if (firstVisibleItem == prevFirstVisibleItem) {
         final int currentScrollY = getTopItemScrollY(view);
         // Each callback compares only with the previous one and then stores the new offset, so a
         // slow scroll in steps each below the threshold fires nothing.
         boolean isSignificantDelta = Math.abs(lastScrollY - currentScrollY) > scrollThreshold;
         if (isSignificantDelta) {
            // A smaller top offset means the content moved up, which counts as scrolling down.
            if (lastScrollY > currentScrollY) {
               onScrollDown();
            }
            else {
               onScrollUp();
            }
         }
         lastScrollY = currentScrollY;
      }
      else if (firstVisibleItem > prevFirstVisibleItem) {
         onScrollDown();
         lastScrollY = getTopItemScrollY(view);
         prevFirstVisibleItem = firstVisibleItem;
      }
      else {
         onScrollUp();
         lastScrollY = getTopItemScrollY(view);
         prevFirstVisibleItem = firstVisibleItem;
      }
   }

   public abstract void onScrollUp();

   public abstract void onScrollDown();

   public void setScrollThreshold(int scrollThreshold) {
      this.scrollThreshold = scrollThreshold;
   }

   private int getTopItemScrollY(AbsListView listView) {
      // With no child view the offset is 0.
      if (listView == null || listView.getChildAt(0) == null) {
         return 0;
      }
      View topChild = listView.getChildAt(0);
      return topChild.getTop();
   }
}
