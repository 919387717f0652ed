/*
 * Glide transformation that cuts the largest centred square from an image and paints it as a
 * circle onto a square ARGB_8888 bitmap of that side, leaving the corners unpainted. The requested
 * output size is ignored, a null input yields null, and getId supplies the border width as the
 * transformation's identifier.
 */
package com.dradatro.android.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class CircleTransformation extends BitmapTransformation {
    protected int borderWidth;

    public CircleTransformation(Context context) {
        super(context);
        this.borderWidth = 0;
    }

    @Override
    protected final Bitmap transform(BitmapPool bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = null;
        // The constructor sets the border width to 0, so the circle's radius is half the square's
        // side.
        int borderWidth = this.borderWidth;
        if (toTransform != null) {
            BitmapShader bitmapShader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            int sourceWidth = toTransform.getWidth();
            int sourceHeight = toTransform.getHeight();
            int size = Math.min(sourceWidth, sourceHeight);
            if (sourceHeight != sourceWidth) {
                // center the square cut-out within the source bitmap
                int dx = (sourceWidth - size) / 2;
                int dy = (sourceHeight - size) / 2;
                Matrix matrix = new Matrix();
                matrix.setTranslate((float) (-dx), (float) (-dy));
                bitmapShader.setLocalMatrix(matrix);
            }
            // If bitmapPool.get yields null, a new ARGB_8888 bitmap of the same size is allocated
            // instead.
            bitmap = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setShader(bitmapShader);
            paint.setAntiAlias(true);
            // The circle is centred on the square bitmap; the border width shrinks its radius.
            float radius = ((float) size) / 2.0f;
            canvas.drawCircle(radius, radius, radius - ((float) borderWidth), paint);
        }
        return bitmap;
    }

    @Override
    public final String getId() {
        // Distinguishes instances only by border width, the one setting that changes the output.
        return "" + this.borderWidth;
    }
}
