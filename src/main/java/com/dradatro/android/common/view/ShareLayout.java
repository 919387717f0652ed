/*
 * Concrete bottom sheet for sharing that always has a floating action button and scrollable
 * content, binds its children by resource id, and hosts a SharingFragment in the sheet container.
 * showSharingOptions swaps in that fragment and, when the options ask for a caption, turns on the
 * preview image and fills it.
 */
package com.dradatro.android.common.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.fragments.SharingFragment;
import com.dradatro.android.common.sharing.request.ShareOptions;
import com.dradatro.android.common.ui.view.FloatingActionButton;
import com.dradatro.android.common.viewmodel.ViewModel;

public class ShareLayout extends BottomSheetLayout {

    public ShareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareLayout(Context context) {
        super(context);
    }

    @Override
    protected final int computeInitialOffset(int contentHeight) {
        // Without a preview the sheet rests a third of its visible height below fully open, for
        // example 300 px of 900.
        return contentHeight / 3;
    }

    @Override
    protected final boolean hasFab() {
        return true;
    }

    @Override
    protected final View.OnClickListener createFabClickListener() {
        // Clicks go to the hosted fragment, which showSharingOptions creates as a SharingFragment.
        return new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((SharingFragment)fragment).onFabClicked();
            }
        };
    }

    @Override
    protected final boolean hasScrollableContent() {
        return true;
    }

    @Override
    protected final void bindViews() {
        // These ids must exist in the inflated layout, and the casts require the fab and preview
        // views to have matching types.
        sheetView = findViewById(AppResources.Id.sheetContainer);
        fab = (FloatingActionButton)findViewById(AppResources.Id.fab);
        scrimView = findViewById(AppResources.Id.scrim);
        imageView = (ImageView)findViewById(AppResources.Id.previewImage);
    }

    public final void showSharingOptions(FragmentManager fragmentManager, Bundle configuration) {
        // Resetting first means a call without a caption drops the preview left by an earlier
        // call.
        hasPreview = false;
        fragment = SharingFragment.newInstance(configuration);
        // Replaces any fragment already in the sheet container; commit is asynchronous, so the
        // fragment's view may not exist yet on return.
        fragmentManager.beginTransaction().replace(AppResources.Id.sheetContainer, fragment).commit();

        if (configuration != null && configuration.containsKey("sharingOptions")) {
            final ShareOptions shareOptions = (ShareOptions) configuration.getSerializable("sharingOptions");
            if (shareOptions.hasCaption) {
                hasPreview = true;
                imageView.setVisibility(View.VISIBLE);
                imageView.setScaleType(shareOptions.scaleType);
                // A positive alignment overrides the peek height given to the preview image.
                if (shareOptions.alignment > 0) {
                    setPeekHeight(shareOptions.alignment);
                }

                // Values other than 0xffffff are passed as an image resource id; otherwise the
                // caption is loaded through Glide.
                if (shareOptions.backgroundColor != 0xffffff) {
                    imageView.setImageResource(shareOptions.backgroundColor);
                } else {
                    String.valueOf(ViewModel.getInstance().getSettingsViewModel().getUserSettings().avatarUpdatedAt.get());
                    // A signature built from the current time gives each load a new cache key, so
                    // Glide fetches the caption again instead of reusing a cached image.
                    Glide.with(getContext())
                            .load(shareOptions.caption)
                            .dontAnimate()
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .into(imageView);
                }
            }
        }
    }
}
