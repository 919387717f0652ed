/*
 * Fills the view either with one linear gradient across the colour array or with equal solid
 * stripes, one per colour. setColors and onSizeChanged both rebuild the Paint through
 * updateShader, and onDraw reads the mode, the colours and the stored size. Until one of those two
 * has run, the paint is null and nothing is drawn.
 */
package com.dradatro.android.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GradientView extends View {
	LinearGradient shader;
	int[] colors = new int[] { Color.WHITE, Color.BLACK };
	float viewWidth, viewHeight;
	boolean horizontal = true;
	boolean gradientMode = false;

	Paint paint;
	
	public GradientView(Context context) {
		super(context);
	}

	public GradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GradientView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setColors(int [] colors, boolean horizontal) {
		// The flag passed in picks the mode: false selects the gradient and true the stripes; the
		// horizontal field itself is not changed here.
		gradientMode = (horizontal == false ? true : false);
		// A null array keeps the old colours and skips the rebuild and repaint, though the mode
		// has already been switched above.
		if (colors != null)
		{
			this.colors = colors;
			updateShader(getWidth(), getHeight());
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
		updateShader(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (paint != null) {
			if (gradientMode) {
				if (isInEditMode()) {
					// In the layout editor the canvas bounds are filled as a rectangle instead of
					// using drawPaint.
					canvas.drawRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
				} else {
					canvas.drawPaint(paint);
				}
			} else {
				// Each stripe gets an equal share of the width, or of the height when vertical,
				// e.g. two colours in a 300 px wide view give 150 px stripes.
				float colorWidth = horizontal ? (viewWidth / colors.length) : (viewHeight / colors.length);
				for (int i = 0; i < colors.length; i++)
				{
					paint.setColor(colors[i]);
					if (horizontal)
					{
						canvas.drawRect(i * colorWidth, 0, (i * colorWidth) + colorWidth, viewHeight, paint);
					} else {
						canvas.drawRect(0, i * colorWidth, viewWidth, (i * colorWidth) + colorWidth, paint);
					}
				}
			}
		}
	}
	
	private void updateShader(int newWidth, int newHeight)
	{
		paint = new Paint();
		
		if (gradientMode)
		{
			// The gradient spans the full width, or the height when vertical, and REPEAT tiles it
			// beyond those ends.
			shader = new LinearGradient(0, 0, horizontal ? newWidth : 0, horizontal ? 0 : newHeight, colors, null, Shader.TileMode.REPEAT);
			paint.setShader(shader);
		}
	}
}
