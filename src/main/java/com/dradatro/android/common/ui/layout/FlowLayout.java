/*
 * Lays out children left to right and wraps them onto new lines, like words in a paragraph.
 * onMeasure measures each child, decides line breaks and stores each child's position in its
 * FlowLayoutParams; onLayout then only places children at those stored positions, so it relies on
 * a measure pass first. Per-child params can force a break after a child or replace the gap that
 * follows it. drawChild paints red markers showing both settings.
 */
package com.dradatro.android.common.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.common.AppResources;

public class FlowLayout extends ViewGroup {
   /**
    * Default gap after each child and between lines, read from XML; 0 if not set.
    */
   private int horizontalSpacing;
   private int verticalSpacing;
   private Paint markerPaint;

   @Override
   protected LayoutParams generateDefaultLayoutParams() {
      return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
   }

   @Override
   public LayoutParams generateLayoutParams(AttributeSet attrs) {
      return new FlowLayoutParams(this.getContext(), attrs);
   }

   @Override
   protected LayoutParams generateLayoutParams(LayoutParams params) {
      // Only width and height are copied, so converted params have breakAfter false and breakWidth
      // 0, which means the default spacing.
      return new FlowLayoutParams(params.width, params.height);
   }

   public FlowLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.FlowLayout);

      try {
         this.horizontalSpacing = array.getDimensionPixelSize(AppResources.Styleable.FlowLayout_horizontalSpacing, 0);
         this.verticalSpacing = array.getDimensionPixelSize(AppResources.Styleable.FlowLayout_verticalSpacing, 0);
      } finally {
         array.recycle();
      }

      this.markerPaint = new Paint();
      this.markerPaint.setAntiAlias(true);
      this.markerPaint.setColor(Color.RED);
      this.markerPaint.setStrokeWidth(2.0F);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Only right padding is subtracted; the left edge is handled by starting left at
      // getPaddingLeft.
      int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingRight();
      // With width mode 0 there is no limit to wrap against, so all children go on one line and
      // breakAfter is ignored.
      boolean wrapLines = MeasureSpec.getMode(widthMeasureSpec) != 0;
      int measuredWidth = 0;
      int top = this.getPaddingTop();
      int left = this.getPaddingLeft();
      int lineHeight = 0;
      int childCount = this.getChildCount();
      boolean breakLine = false;
      int spacing = 0;

      for(int i = 0; i < childCount; ++i) {
         View child = this.getChildAt(i);
         this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
         FlowLayoutParams params = (FlowLayoutParams)child.getLayoutParams();
         // Kept so a line break can drop the trailing gap of the last child on the line just
         // closed.
         int previousSpacing = spacing;
         spacing = this.horizontalSpacing;
         // breakWidth replaces the gap after this child only; the XML default -1 and the int
         // constructor's 0 both keep horizontalSpacing.
         if(params.breakWidth > 0) {
            spacing = params.breakWidth;
         }

         // start a new line when forced by the previous child or when the child does not fit
         if(wrapLines && (breakLine || child.getMeasuredWidth() + left > maxWidth)) {
            // Trace with maxWidth 300, no padding, spacing 10 and three children 120 wide: the
            // first ends with left 130, the second fits (250 ≤ 300) and gives left 260, the third
            // would reach 380, so it wraps and the first line's width is 260 - 10 = 250.
            top += lineHeight + this.verticalSpacing;
            lineHeight = 0;
            measuredWidth = Math.max(measuredWidth, left - previousSpacing);
            left = this.getPaddingLeft();
         }

         params.left = left;
         params.top = top;
         left += child.getMeasuredWidth() + spacing;
         lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
         breakLine = params.breakAfter;
      }

      // The last line's trailing gap is removed as well; with no children this is just the
      // horizontal padding, and the height below is just the vertical padding.
      measuredWidth = Math.max(measuredWidth, left - spacing) + this.getPaddingRight();
      top = top + lineHeight + this.getPaddingBottom();
      // resolveSize adapts the content size to the spec, e.g. capping it at an AT_MOST limit.
      this.setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec), resolveSize(top, heightMeasureSpec));
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      // left and top were written into the params by onMeasure, so this uses no size arguments.
      int childCount = this.getChildCount(); int i = 0; while(i < childCount) {
         View child = this.getChildAt(i);
         FlowLayoutParams params = (FlowLayoutParams)child.getLayoutParams();
         child.layout(params.left, params.top, params.left + child.getMeasuredWidth(), params.top + child.getMeasuredHeight());
         ++i;
      }

   }

   @Override
   protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
      boolean result = super.drawChild(canvas, child, drawingTime);
      FlowLayoutParams params = (FlowLayoutParams)child.getLayoutParams();
      // Draws a horizontal bar breakWidth long from the child's right edge at mid-height, with 8
      // px end ticks.
      if(params.breakWidth > 0) {
         float x = (float)child.getRight();
         float y = (float)child.getTop() + (float)child.getHeight() / 2.0F;
         canvas.drawLine(x, y - 4.0F, x, 4.0F + y, this.markerPaint);
         canvas.drawLine(x, y, x + (float)params.breakWidth, y, this.markerPaint);
         canvas.drawLine(x + (float)params.breakWidth, y - 4.0F, x + (float)params.breakWidth, y + 4.0F, this.markerPaint);
      }

      // Draws a small 6 px L-shaped mark below mid-height at the child's right edge.
      if(params.breakAfter) {
         float x = (float)child.getRight();
         float top = (float)child.getTop();
         float y = top + (float)child.getHeight() / 2.0F;
         canvas.drawLine(x, y, x, y + 6.0F, this.markerPaint);
         canvas.drawLine(x, y + 6.0F, x + 6.0F, y + 6.0F, this.markerPaint);
      }

      return result;
   }

   @Override
   protected boolean checkLayoutParams(LayoutParams params) {
      // Returning false for other params makes the framework convert them with
      // generateLayoutParams, so the casts in onMeasure, onLayout and drawChild hold.
      return params instanceof FlowLayoutParams;
   }

   /**
    * Per-child options plus the position onMeasure computes for onLayout.
    */
   public static final class FlowLayoutParams extends LayoutParams {
      public boolean breakAfter;
      public int breakWidth;
      /**
       * Package-private position written by onMeasure and read by onLayout.
       */
      int left;
      int top;

      public FlowLayoutParams(Context context, AttributeSet attrs) {
         super(context, attrs);
         TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.FlowLayout_LayoutParams);

         try {
            this.breakWidth = array.getDimensionPixelSize(AppResources.Styleable.FlowLayout_LayoutParams_breakWidth, -1);
            this.breakAfter = array.getBoolean(AppResources.Styleable.FlowLayout_LayoutParams_breakAfter, false);
         } finally {
            array.recycle();
         }

      }

      public FlowLayoutParams(int width, int height) {
         super(width, height);
      }
   }
}
