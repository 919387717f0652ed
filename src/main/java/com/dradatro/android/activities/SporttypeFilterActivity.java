/*
 * Shows a sport type filter in a bottom sheet that slides up after the first layout pass and
 * finishes the activity once the sheet is hidden. Callers build its extras with createExtras, and
 * onCreate hands the intent extras to the layout. The result defaults to RESULT_CANCELED, and the
 * enter and exit animations are turned off.
 */
package com.dradatro.android.activities;

import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.view.BottomSheetLayout;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.SporttypeFilterLayout;

import java.util.ArrayList;

public class SporttypeFilterActivity extends BaseActivity {
   SporttypeFilterLayout filterLayout;

   /**
    * Packs both sport id lists under fixed keys; pass the result as intent extras, since onCreate
    * gives getIntent().getExtras() to the layout.
    */
   public static Bundle createExtras(ArrayList<Integer> selectedSports, ArrayList<Integer> unselectedSports) {
      Bundle arguments = new Bundle();
      arguments.putIntegerArrayList("selectedSports", selectedSports);
      arguments.putIntegerArrayList("unselectedSports", unselectedSports);
      return arguments;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.overridePendingTransition(0, 0);
      // Leaving without anything else setting a result reports RESULT_CANCELED to the caller.
      this.setResult(RESULT_CANCELED);
      this.setContentLayout(R.layout.activity_sporttype_filter);
      this.filterLayout = (SporttypeFilterLayout)this.findViewById(R.id.activity_sporttype_filter_slide_bottom_layout);
      this.filterLayout.initialize(this.getSupportFragmentManager(), this.getIntent().getExtras());
      this.filterLayout.setOnHiddenListener(new BottomSheetLayout.OnHiddenListener() {
         @Override
         public final void onHidden() {
            finish();
         }
      });
      this.filterLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public final void onGlobalLayout() {
            // The listener removes itself so the sheet is shown only once, on the first layout
            // pass, when its size is known.
            filterLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            filterLayout.show();
            filterLayout.requestLayout();
         }
      });
      boolean landscapeAllowed = this.getIntent().getBooleanExtra("extra_landscape_allowed", false);
      // Phones are locked to portrait (orientation 1) unless the caller allows landscape; tablets
      // keep free orientation.
      if(!DradatroUtils.isTablet(this) && !landscapeAllowed) {
         this.setRequestedOrientation(1);
      }

   }

   @Override
   protected void onStart() {
      super.onStart();
   }

   @Override
   public void finish() {
      super.finish();
      // The transition is overridden after super.finish so that closing runs without an animation.
      this.overridePendingTransition(0, 0);
   }

   /**
    * Back collapses the sheet rather than finishing directly, as long as the layout exists.
    */
   @Override
   public void onBackPressed() {
      if(this.filterLayout != null) {
         this.filterLayout.collapse();
      } else {
         this.finish();
      }

   }
}
