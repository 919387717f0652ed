// Stand-in for Google Maps' StreetViewPanorama: shows nothing; it keeps the position and camera it
// is given and reports each new position as a panorama without links.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public final class StreetViewPanorama {

    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    private final android.view.View view;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0f, 0f, 0f);
    private LatLng position;
    private OnStreetViewPanoramaChangeListener listener;
    private boolean gesturesEnabled = true;

    StreetViewPanorama(android.view.View view) {
        this.view = view;
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        this.listener = listener;
    }

    public void setPosition(final LatLng position) {
        this.position = position;
        if (listener != null) {
            final OnStreetViewPanoramaChangeListener target = listener;
            view.post(new Runnable() {
                @Override
                public void run() {
                    target.onStreetViewPanoramaChange(new StreetViewPanoramaLocation(new StreetViewPanoramaLink[0], position, String.valueOf(position)));
                }
            });
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    /**
     * Sets the camera at once and ignores the duration; the library animates over it.
     */
    public void animateTo(StreetViewPanoramaCamera camera, long durationMs) {
        this.camera = camera;
    }

    public void setStreetNamesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    /**
     * All three gesture setters write the same one flag, so the last call wins; the library keeps
     * them separate.
     */
    public void setUserNavigationEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setPanningGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
