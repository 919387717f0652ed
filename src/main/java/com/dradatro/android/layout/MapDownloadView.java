/*
 * Dims everything outside a centred square and strokes that square in the frame colour, three
 * density-independent pixels wide. The view starts GONE. show fades it in from transparent, and
 * hide fades it out and only then removes it. setFrameColor, or its alias setColor, repaints the
 * frame.
 */
package com.dradatro.android.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The window over the map that frames the area to download: the map outside it is dimmed and the
 * frame is drawn in the frame colour (white, or red while the area is too big).
 */
public class MapDownloadView extends View {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private int frameColor = Color.WHITE;

    public MapDownloadView(Context context) {
        this(context, null);
    }

    public MapDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(frameColor);
        dimPaint.setColor(0x88000000);
        // Starts hidden, so nothing appears until show is called.
        setVisibility(GONE);
    }

    public void setFrameColor(int color) {
        frameColor = color;
        framePaint.setColor(color);
        invalidate();
    }

    public void setColor(int color) {
        setFrameColor(color);
    }

    public int getFrameColor() {
        return frameColor;
    }

    public void show(long duration) {
        // Alpha is zeroed before the view becomes visible, so it does not flash at full opacity
        // for a frame.
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(duration);
    }

    public void hide(long duration) {
        animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                // GONE waits for the fade to end, so the view stays drawn while it fades.
                setVisibility(GONE);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame's side is the width minus two insets, and top centres it vertically. Width
        // 1000 and height 1600 give inset 100, top 800 - 400 = 400 and bottom 1200, so an 800 by
        // 800 frame with dim strips around it.
        int inset = getWidth() / 10;
        int top = getHeight() / 2 - (getWidth() / 2 - inset);
        int bottom = getHeight() - top;
        canvas.drawRect(0, 0, getWidth(), top, dimPaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, top, inset, bottom, dimPaint);
        canvas.drawRect(getWidth() - inset, top, getWidth(), bottom, dimPaint);
        canvas.drawRect(inset, top, getWidth() - inset, bottom, framePaint);
    }
}
