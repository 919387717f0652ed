/*
 * Presents one pro feature as a single screen: newInstance stores the feature's enum name and an
 * origin string as arguments, onCreateView reads them back, shows a blurred copy of the feature's
 * background image and adds a GoProDetailFragment for that feature as a child. Starting the
 * fragment and clicking its button both send tracking events labelled with the origin, and a click
 * opens the pro URL.
 */
package com.dradatro.android.fragments.bolt;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.ui.helpers.BlurHelper;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.ProUrlUtil;
import com.dradatro.android.util.upsell.ProFeature;

public class SingleGoProFragment extends BaseFragment {

    private final static String ARG_ITEM_TYPE = "itemType";
    private static final String ARG_ORIGIN = "origin";

    private ProFeature type;
    private View root;

    @Bind(R.id.fragment_go_pro_bolt_bg)
    ImageView background;

    private String origin;

    public SingleGoProFragment() {

    }

    /**
     * featureToShow must not be null because its name() is stored; a null origin shows up as
     * "null" in the click label.
     */
    public static SingleGoProFragment newInstance(ProFeature featureToShow, String origin) {
        SingleGoProFragment fragment = new SingleGoProFragment();

        Bundle args = new Bundle();
        args.putString(ARG_ITEM_TYPE, featureToShow.name());
        args.putString(ARG_ORIGIN, origin);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_go_pro_bolt_single, container, false);
        ButterKnife.bind(this, root);

        Bundle arguments = getArguments();
        // Without arguments, type and origin stay null; with them, valueOf needs the exact
        // constant name written by newInstance.
        if (arguments != null) {
            origin = arguments.getString(ARG_ORIGIN);
            String typeName = arguments.getString(ARG_ITEM_TYPE);
            type = ProFeature.valueOf(ProFeature.class, typeName);
        }

        Resources res = getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample size 1 decodes the image at full resolution before blurring.
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeResource(res, GoProFragment.getBackgroundForFeature(type), options);
        BlurHelper blurHelper = new BlurHelper();
        Bitmap blurred = blurHelper.blur(bitmap, 6);
        bitmap.recycle();
        background.setBackgroundDrawable(new BitmapDrawable(getResources(), blurred));

        // A recreated fragment gets its earlier child back from the child fragment manager, so
        // adding again would put a second copy in the container.
        if (savedInstanceState == null) {
            // Add the Go Pro detail fragment only on first creation
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_go_pro_bolt_content, GoProDetailFragment.newInstance(type, true))
                    .commit();
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick(R.id.fragment_go_pro_bolt_button)
    public void onGoProClicked() {
        //open Go Pro website
        String analyticsIdentifier = GoProDetailFragment.getGoProDetailBean(type).analyticsIdentifier;
        String url = ProUrlUtil.getProUrl(getActivity(), "gopro_main_fragment");
        // The click label joins origin and the feature's analytics identifier with a dot, e.g.
        // "map" and "x" give "map.x", while the URL uses a fixed source key.
        TrackingReporterProvider.getTrackingReporter2().trackEvent(getActivity(), "go_pro", "click", origin + "." + analyticsIdentifier, null);
        DradatroUtils.startUrlActivity(getActivity(), url, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start sends both events, so returning to this screen counts as another show.
        TrackingReporterProvider.getTrackingReporter2().trackEvent(getActivity(), "go_pro");
        TrackingReporterProvider.getTrackingReporter2().trackEvent(getActivity(), "go_pro", "show", origin, null);
    }
}
