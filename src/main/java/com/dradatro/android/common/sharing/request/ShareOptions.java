/*
 * Serializable bag of display options for a share preview: text parts, image and thumbnail, video
 * or photo flags, colors, alignment and scale type. Most values are public fields written
 * directly. The caption, subtitle, image URL and image height setters also raise the matching has
 * flag, so readers can tell a supplied value, even null, from one never set.
 */
package com.dradatro.android.common.sharing.request;

import android.widget.ImageView;

import java.io.Serializable;

public final class ShareOptions implements Serializable
{
    private boolean imageReady;

    public boolean hasSubtitle;
    public boolean hasImageHeight;
    public String thumbnailUrl;
    public String headline;
    public String subtitle;
    public boolean hasCaption;
    public boolean subtitleHidden;
    public boolean imageHeightSet;
    public String caption;
    public boolean hasThumbnail;
    public boolean hasDescription;
    public boolean thumbnailHidden;
    public String description;
    public boolean hasImage;
    public boolean captionHidden;
    public String imageUrl;
    public boolean imageHidden;
    public boolean shareVideo;
    public boolean sharePhoto;
    public String videoUrl;
    public int imageHeight;
    public int backgroundColor;
    public boolean showBackground;
    private int overlayColor;
    public int alignment;
    /**
     * ScaleType is an enum and therefore serializable, so this field does not block serializing
     * the options.
     */
    public ImageView.ScaleType scaleType;

    public final boolean isReady()
    {
        return imageReady;
    }

    public ShareOptions()
    {
        scaleType = ImageView.ScaleType.CENTER_CROP;
        imageHeight = 0;
        // The literal has no alpha byte, so as an ARGB color it is fully transparent, unlike the
        // opaque overlay default below.
        backgroundColor = 0xffffff;
        showBackground = true;
        overlayColor = 0xffffffff;
        alignment = -1;
    }

    public final void setCaption(String caption, boolean hidden)
    {
        this.hasCaption = true;
        this.caption = caption;
        captionHidden = hidden;
    }

    public final void setSubtitle(String subtitle, boolean hidden)
    {
        this.hasSubtitle = true;
        this.subtitle = subtitle;
        subtitleHidden = hidden;
    }

    /**
     * Marks only the main image; hasThumbnail and thumbnailUrl are set separately through their
     * fields.
     */
    public final void setImageUrl(String imageUrl, boolean hidden)
    {
        hasImage = true;
        this.imageUrl = imageUrl;
        imageHidden = hidden;
    }

    /**
     * Sets both hasImageHeight and imageHeightSet to true together with the height in one call.
     */
    public final void setImageHeight(int height, boolean override)
    {
        hasImageHeight = true;
        imageHeight = height;
        imageHeightSet = true;
    }
    
    public final void setOverlayColor(int color)
    {
        overlayColor = color;
    }
}
