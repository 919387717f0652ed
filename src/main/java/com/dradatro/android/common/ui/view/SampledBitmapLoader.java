/*
 * Decodes a bitmap resource scaled down to an ImageView's laid-out size. calculateInSampleSize
 * reads only the image bounds and picks a sample size. setSampledImage decodes with that size and
 * clears the image if memory runs out.
 */
package com.dradatro.android.common.ui.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.widget.ImageView;

public abstract class SampledBitmapLoader
{
    public static void setSampledImage(final Activity activity, final ImageView imageView, final int imageId)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize(activity, imageView, imageId);

        try
        {
            imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), imageId, options));
        }
        catch (OutOfMemoryError ignored)
        {
            imageView.setImageDrawable(null);
        }
    }

    public static int calculateInSampleSize(final Activity activity, final ImageView imageView, final int imageId)
    {
        int inSampleSize = 1;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(activity.getResources(), imageId, options);

        final int desiredWidth = imageView.getWidth();
        final int desiredHeight = imageView.getHeight();

        // A view that is not yet laid out has zero size, so the image is decoded at full size.
        if (desiredWidth == 0 || desiredHeight == 0)
        {
            return inSampleSize;
        }

        final int width = options.outWidth;
        final int height = options.outHeight;

        final int[] textureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, textureSize, 0);
        final int maxTextureSize = textureSize[0];
        // The array starts at zero, so a query that writes nothing leaves 0 and selects the ratio
        // fallback. For 4000x3000 into 1000x500, the short sides give 3000/500 = 6 and the long
        // sides 4000/1000 = 4, so the result is 6, not rounded to a power of two.
        if (maxTextureSize == 0)
        {
            final float widthRatio = (float) Math.min(width, height) / Math.min(desiredWidth, desiredHeight);
            final float heightRatio = (float) Math.max(width, height) / Math.max(desiredWidth, desiredHeight);
            return (int) Math.ceil(Math.max(widthRatio, heightRatio));
        }
        else
        {
            // Doubles while both halved sides still exceed the view; 4000x3000 into 1000x500 stops
            // at 2, since 4000/4 = 1000 is not larger. The next loop keeps doubling until both
            // sides fit the texture limit.
            while (width / (inSampleSize * 2) > desiredWidth && height / (inSampleSize * 2) > desiredHeight)
            {
                inSampleSize *= 2;
            }
            while (width / inSampleSize > maxTextureSize || height / inSampleSize > maxTextureSize)
            {
                inSampleSize *= 2;
            }
            return inSampleSize;
        }
    }

}
