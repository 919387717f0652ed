/*
 * Shows one zoomable image loaded with Glide from the address passed to newInstance. A progress
 * bar stays visible until the image is ready. A single tap asks the hosting activity to toggle
 * full screen when that activity is a GeotagBrowserActivity; the other touch callbacks do nothing.
 */
package com.dradatro.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dradatro.android.activities.GeotagBrowserActivity;
import com.dradatro.android.mountainbike.lite.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Simple Fragment which loads a full sized image view via glide
 */
public final class FragmentFactory extends Fragment implements ImageViewTouch.OnImageViewTouchListener
{
    /**
     * Read from the arguments in onCreate, before onCreateView starts the load.
     */
    private String url;
    private ProgressBar progressBar;
    private ImageViewTouch imageView;
    
    /**
     * @param cleanAddress
     *            the address the image is loaded from
     * @return a new Fragment containing the image view
     */
    public static FragmentFactory newInstance(final String cleanAddress)
    {
        final FragmentFactory fragment = new FragmentFactory();
        
        final Bundle bundle = new Bundle();
        // Stored as a Serializable but read back with getString, which works because the value is
        // a String.
        bundle.putSerializable("url", cleanAddress);
        
        fragment.setArguments(bundle);
        
        return fragment;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.fragment_geotag, container, false);
        
        imageView = (ImageViewTouch) root.findViewById(R.id.fragment_geotag_image);
        progressBar = (ProgressBar) root.findViewById(R.id.fragment_geotag_progress);
        // Touches on the image arrive at onTouch, onSingleTap and onDoubleTap below.
        imageView.setTapListener(this);
        
        // hide the progress bar once the image has been loaded
        Glide.with(this).load(url).listener(new RequestListener()
        {
            @Override
            public boolean onException(final Exception e, final Object model, final Target target, final boolean isFirstResource)
            {
                // Returning false leaves the failure to Glide's normal handling. The progress bar
                // stays visible in that case.
                return false;
            }
            
            @Override
            public boolean onResourceReady(final Object resource, final Object model, final Target target, final boolean isFromMemoryCache, final boolean isFirstResource)
            {
                progressBar.setVisibility(View.GONE);
                // Returning false lets Glide still set the loaded image into the view.
                return false;
            }
        }).into(imageView);
        
        return root;
    }
    
    @Override
    public void onTouch()
    {
    }
    
    @Override
    public void onSingleTap()
    {
        final FragmentActivity activity = getActivity();
        // Any other host ignores the tap.
        if (activity instanceof GeotagBrowserActivity)
        {
            ((GeotagBrowserActivity) activity).toggleFullscreen();
        }
    }
    
    @Override
    public void onDoubleTap()
    {
    }
}
