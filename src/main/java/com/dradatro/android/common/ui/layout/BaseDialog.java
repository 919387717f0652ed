/*
 * Provides a base dialog whose content area is a ViewFlipper holding a stack of views, where
 * subclasses supply the first view and callers push more on top. The constructor inflates the
 * shell layout, sizes it from the display, installs a back-key handler and adds the subclass's
 * view. Each pushView raises viewDepth and slides the new view in, and each back release calls
 * popView. popView lowers the depth and either slides back to the previous view or, at the root or
 * when back-popping is disabled, cancels or dismisses the dialog. The cancelable flag and cancel
 * listener are kept in fields because popView reads them.
 */
package com.dradatro.android.common.ui.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.dradatro.android.common.AppResources;

public abstract class BaseDialog extends Dialog {
   protected Activity activity;
   protected View contentView;
   /**
    * Kept here rather than only in Dialog, so popView can call it in place of dismissing.
    */
   private OnCancelListener cancelListener;
   private boolean cancelable;
   private boolean backPopEnabled;
   private ViewFlipper viewFlipper;
   /**
    * Number of views in the flipper, starting at 1 for the content view. popView uses it to tell
    * whether a previous view exists.
    */
   private int viewDepth;

   public BaseDialog(Activity activity, boolean wrapContentHeight) {
      super(activity);
      this.cancelable = true;
      this.backPopEnabled = true;
      this.activity = activity;
      this.requestWindowFeature(1);
      View view = ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(AppResources.Layout2.base_dialog, null);
      // For a display 1080 px wide and 1920 px high this gives width 945 and height 1440; height
      // is used only when wrapContentHeight is false.
      int width = (int)((double)this.activity.getResources().getDisplayMetrics().widthPixels * (7.0D / 8.0D));
      int height = (int)((double)this.activity.getResources().getDisplayMetrics().heightPixels * 0.75D);
      if(wrapContentHeight) {
         this.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
      } else {
         this.setContentView(view, new ViewGroup.LayoutParams(width, height));
      }

      this.viewFlipper = (ViewFlipper)view.findViewById(AppResources.Id.base_dialog_flipper);
      this.viewDepth = 1;
      this.setOnKeyListener(new OnKeyListener() {
         @Override
         public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean handled = true;
            // back key: go back one view once the key is released
            if(keyCode == KeyEvent.KEYCODE_BACK) {
               // Returning true for every back event, down and repeats included, consumes them, so
               // the dialog's own back handling never runs and back only acts through popView.
               if(event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
                  BaseDialog.this.popView();
               }
            } else {
               handled = false;
            }

            return handled;
         }
      });
      // createContentView runs inside this constructor, so subclass fields assigned in the
      // subclass constructor are not yet set when it runs; activity is already assigned.
      this.contentView = this.createContentView();
      this.viewFlipper.addView(this.contentView);
   }

   public void pushView(View view) {
      ++this.viewDepth;
      this.viewFlipper.addView(view);
      // The new view starts one full unit to the right and slides to x offset 0 while the old one
      // leaves to the left.
      TranslateAnimation inAnimation = new TranslateAnimation(2, 1.0F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
      inAnimation.setDuration(500L);
      inAnimation.setInterpolator(new AccelerateInterpolator());
      this.viewFlipper.setInAnimation(inAnimation);
      ViewFlipper flipper = this.viewFlipper;
      TranslateAnimation outAnimation = new TranslateAnimation(2, 0.0F, 2, -1.0F, 2, 0.0F, 2, 0.0F);
      outAnimation.setDuration(500L);
      outAnimation.setInterpolator(new AccelerateInterpolator());
      flipper.setOutAnimation(outAnimation);
      this.viewFlipper.showNext();
   }

   public final void popView() {
      View currentView = this.viewFlipper.getCurrentView();
      --this.viewDepth;
      // Trace: depth 1, one push makes it 2, a pop makes it 1 and slides back; a second pop makes
      // it 0 and takes the cancel branch. With backPopEnabled false every pop takes the cancel
      // branch, whatever the depth.
      if(this.backPopEnabled && this.viewDepth != 0) {
         ViewFlipper flipper = this.viewFlipper;
         TranslateAnimation inAnimation = new TranslateAnimation(2, -1.0F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
         inAnimation.setDuration(500L);
         inAnimation.setInterpolator(new AccelerateInterpolator());
         flipper.setInAnimation(inAnimation);
         ViewFlipper outFlipper = this.viewFlipper;
         TranslateAnimation outAnimation = new TranslateAnimation(2, 0.0F, 2, 1.0F, 2, 0.0F, 2, 0.0F);
         outAnimation.setDuration(500L);
         outAnimation.setInterpolator(new AccelerateInterpolator());
         outFlipper.setOutAnimation(outAnimation);
         this.viewFlipper.showPrevious();
         // Removing the popped view after showPrevious keeps the flipper's children equal to
         // viewDepth, so a later push shows the new view next.
         this.viewFlipper.removeView(currentView);
      } else if(this.cancelable) {
         // The current view stays in place, so its depth is kept.
         ++this.viewDepth;
         if(this.cancelListener != null) {
            this.cancelListener.onCancel(this);
         } else {
            this.dismiss();
         }
      } else {
         // not cancelable: keep the current view
         ++this.viewDepth;
      }

   }

   @Override
   public void setCancelable(boolean cancelable) {
      super.setCancelable(cancelable);
      this.cancelable = cancelable;
   }

   @Override
   public void setOnCancelListener(OnCancelListener listener) {
      this.cancelListener = listener;
   }

   /**
    * Builds the root view of the stack; called once from the constructor, and its result is also
    * kept in contentView for lookups.
    */
   protected abstract View createContentView();

   public final void setBackPopEnabled(boolean backPopEnabled) {
      this.backPopEnabled = backPopEnabled;
   }
}
