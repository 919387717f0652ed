package com.dradatro.android.common.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a photo and crops it to the centred square (the avatar), which can be saved as JPEG.
 */
public class CropView extends ImageView {

    private static final int MAX_SIZE = 1024;
    private Bitmap bitmap;

    public CropView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * False when the file is missing or no image.
     */
    public boolean loadImage(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap loaded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (loaded == null) {
            return false;
        }
        bitmap = loaded;
        setImageBitmap(bitmap);
        return true;
    }

    /**
     * Writes the centred square of the photo; false without a photo or when writing fails.
     */
    public boolean saveCroppedImage(File target) {
        if (bitmap == null) {
            return false;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            return square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // already written or failed
                }
            }
        }
    }
}
