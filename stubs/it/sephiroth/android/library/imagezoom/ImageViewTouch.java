// Stand-in for sephiroth's ImageViewTouch: an ImageView that reports touches, single and double taps (no zooming).
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {
    public interface OnImageViewTouchListener {
        void onTouch();

        void onSingleTap();

        void onDoubleTap();
    }

    private OnImageViewTouchListener tapListener;
    private final GestureDetector gestureDetector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onDoubleTap();
                }
                return true;
            }
        });
    }

    public void setTapListener(OnImageViewTouchListener listener) {
        this.tapListener = listener;
    }

    /**
     * Touches only reach the tap detector and are always consumed, so pinching or dragging does
     * nothing here, whereas the library's view scales and scrolls the image.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tapListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tapListener.onTouch();
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
