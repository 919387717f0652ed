/*
 * Renders a layout off screen to a PNG. createImage inflates the layout, lets the subclass fill it
 * in bind, measures and lays it out at exactly the requested size, and draws it into a bitmap. It
 * writes the bitmap to the cache folder and gives the file's Uri to the callback.
 */
package com.dradatro.android.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a share layout into a PNG in the cache folder. The layout is named after the class:
 * StatisticsShareView uses view_statistics_share.
 */
public abstract class BaseShareView implements ShareView {
    private final Context context;

    public BaseShareView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void bind(View rootView);

    protected int getLayoutId() {
        // Example: ProfileShareView becomes ProfileShare, then Profile_Share, then profile_share.
        // getIdentifier returns 0 when no such layout exists, and inflate then throws.
        String name = getClass().getSimpleName().replaceAll("View$", "").replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
        return context.getResources().getIdentifier("view_" + name, "layout", context.getPackageName());
    }

    @Override
    public void createImage(int width, int height, Callback callback) {
        View root = LayoutInflater.from(context).inflate(getLayoutId(), null);
        bind(root);
        // EXACTLY specs force the requested size; a view that was never attached has no size until
        // measure and layout have run.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The millisecond timestamp gives each image its own file name.
        File file = new File(context.getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // When writing fails the callback is not called at all.
            return;
        } finally {
            // The bitmap is recycled on both paths, after compress has finished with it.
            bitmap.recycle();
        }
        if (callback != null) {
            callback.onSuccess(Uri.fromFile(file));
        }
    }
}
