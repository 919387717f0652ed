/*
 * Shows a user avatar as a fixed square sized from the avatar_size dimension, loading the image
 * from a URL through Glide with a placeholder and a CircleTransformation.
 */
package com.dradatro.android.friends.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.resource.bitmap.d;
import com.dradatro.android.friends.R;
import com.dradatro.android.transform.CircleTransformation;

public class AvatarImageView extends ImageView {
    private String imageUrl;
    private final int size;

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.size = context.getResources().getDimensionPixelSize(R.dimen.avatar_size);
    }

    /**
     * Ignores both measure specs, so layout params and parent constraints never change the size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.size, this.size);
    }

    /**
     * Remembers the last URL, so a repeated call with the same string starts no new load. A null
     * URL clears the stored URL and sets the placeholder resource directly, so the next non-null
     * URL always loads.
     */
    public final void setAvatarUrl(String imageUrl) {
        if (imageUrl == null) {
            this.imageUrl = null;
            g_2.b(getContext()).a((String) null).d(R.drawable.img_avatar_placeholder).a(this);
            setImageResource(R.drawable.img_avatar_placeholder);
        } else if (!imageUrl.equals(this.imageUrl)) {
            this.imageUrl = imageUrl;
            g_2.b(getContext()).a(imageUrl).d(R.drawable.img_avatar_placeholder).a(new d[]{new CircleTransformation(getContext())}).a(this);
        }
    }
}
