/*
 * Offline banner that reveals an image view already in the container and makes it open the ad unit
 * id as a URL when tapped. It needs no network and loads by posting the view to visible and
 * calling onLoaded. It holds nothing to pause, resume or destroy.
 */
package com.dradatro.android.ads.banner.link;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradatro.android.resources.ResourceIds;
import com.dradatro.android.ads.banner.AdProvider;

public final class DefaultAdProvider extends AdProvider {

    public DefaultAdProvider(String adUnitId) {
        super(adUnitId);
    }

    @Override
    protected final void showAd(ViewGroup viewGroup) {
        final ImageView imageView = (ImageView) viewGroup.findViewById(ResourceIds.IntegerIds.resourceId);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Context ctx = v.getContext();
                // The ad unit id doubles as the link target.
                String url = getAdUnitId();

                try {
                    // If no app can open the URL, the tap is ignored.
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {}
            }

        });
        // Posted so the visibility change and the loaded callback run after the current pass on
        // the UI thread.
        viewGroup.post(new Runnable() {

            @Override
            public void run() {
                imageView.setVisibility(View.VISIBLE);
                onLoaded();
            }

        });
    }

    @Override
    public final boolean needsNetwork() {
        return false;
    }

    @Override
    public final int getAdType() {
        return 1;
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }
}
