/*
 * Connects the tablet map fragment to its layout. bind looks up each required view in the source
 * by id, casts it where a subtype is needed and stores it in the fragment's fields. It also wires
 * the start and cancel views to the fragment's click handlers through debouncing listeners. unbind
 * clears the four view fields so the fragment stops holding views; the click listeners stay on the
 * views themselves.
 */
package com.dradatro.android.tablet.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.layout.MapDownloadView;
import com.dradatro.android.mountainbike.lite.R;

public class TabletBoltMapFragment$$ViewBinder<T extends TabletBoltMapFragment> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, final T fragment, Object source) {
        fragment.textViewDownloadInfo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_map_bolt_map_download_info, "field 'textViewDownloadInfo'"), R.id.fragment_map_bolt_map_download_info, "field 'textViewDownloadInfo'");
        fragment.viewDownloadMapControlsContainer = (View) finder.findRequiredView(source, R.id.fragment_map_bolt_map_download_actions, "field 'viewDownloadMapControlsContainer'");
        fragment.viewDownloadMapWindow = (MapDownloadView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_map_bolt_map_download_window, "field 'viewDownloadMapWindow'"), R.id.fragment_map_bolt_map_download_window, "field 'viewDownloadMapWindow'");
        // The start view is both stored and given a listener, so one lookup serves both uses. The
        // cancel view is used only for its listener and is never stored in a field.
        fragment.viewDownloadMapStart = (View) finder.findRequiredView(source, R.id.fragment_map_bolt_map_download_start, "field 'viewDownloadMapStart' and method 'onDownloadStartClicked'");
        fragment.viewDownloadMapStart.setOnClickListener(new DebouncingOnClickListener() {
            public final void doClick(View view) {
                fragment.onDownloadStartClicked();
            }
        });
        ((View) finder.findRequiredView(source, R.id.fragment_map_bolt_map_download_cancel, "method 'onDownloadCancleClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            public final void doClick(View view) {
                fragment.onDownloadCancleClicked();
            }
        });
    }

    public void unbind(T fragment) {
        fragment.textViewDownloadInfo = null;
        fragment.viewDownloadMapControlsContainer = null;
        fragment.viewDownloadMapWindow = null;
        fragment.viewDownloadMapStart = null;
    }
}
