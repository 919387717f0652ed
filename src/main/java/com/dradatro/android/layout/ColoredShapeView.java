package com.dradatro.android.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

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

    public ViewAttribute<?, ?> createViewAttribute(String attributeId) {
        if ("shapeColor".equals(attributeId)) {
            return new ColoredShapeView$2(this, Object.class, this, attributeId);
        }
        return null;
    }
}
