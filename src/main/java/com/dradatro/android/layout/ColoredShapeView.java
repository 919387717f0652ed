/*
 * Lets a data binding recolour this view's shape background: createViewAttribute hands out a
 * ShapeColorAttribute for "shapeColor", and each bound value becomes the background's fill.
 */
package com.dradatro.android.layout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.dradatro.android.mountainbike.lite.R;

import gueei.binding.ViewAttribute;

/**
 * A view with a shape background whose colour is bound through the "shapeColor" attribute.
 */
public class ColoredShapeView extends View {

    public ColoredShapeView(Context context) {
        super(context);
    }

    public ColoredShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any other id gives null.
     */
    public ViewAttribute<?, ?> createViewAttribute(String attributeId) {
        if ("shapeColor".equals(attributeId)) {
            // The view goes in twice, as the shape to recolour and as the bound view.
            return new ShapeColorAttribute(this, Object.class, this, attributeId);
        }
        return null;
    }

    private static class ShapeColorAttribute
      extends ViewAttribute<ColoredShapeView, Object>
    {
      final ColoredShapeView shapeView;
  
      ShapeColorAttribute(ColoredShapeView shapeView, Class type, ColoredShapeView view, String attributeName)
      {
        super(type, view, attributeName);
        this.shapeView = shapeView;
      }
  
      @Override
      public Object get()
      {
        // The colour is only written; reading it gives null.
        return null;
      }
  
      // The bound value is a color resource id applied to the mutated background shape.
      @Override
      protected void doSetAttributeValue(Object color)
      {
        // A null value leaves the background unchanged.
        if (color != null)
        {
          // mutate keeps the change from reaching other views sharing this drawable's state; a
          // background that is not a GradientDrawable throws ClassCastException here.
          GradientDrawable shape = (GradientDrawable)shapeView.getBackground().mutate();
          shape.setColor(shapeView.getContext().getResources().getColor(((Integer)color).intValue()));
          // The border keeps its thickness from the dimension resource but is drawn transparent.
          shape.setStroke(shapeView.getContext().getResources().getDimensionPixelSize(R.dimen.main_metric_container_background_selected_border_thickness), shapeView.getContext().getResources().getColor(android.R.color.transparent));
          shapeView.setBackgroundDrawable(shape);
        }
      }
    }
}
