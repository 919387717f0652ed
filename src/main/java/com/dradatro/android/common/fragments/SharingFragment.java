/*
 * Lists the apps that accept plain text and shares a line made of the share's title and web page
 * with the app the user taps, or with a chooser through onFabClicked. Either way, the host
 * activity then finishes. The share comes from the configuration bundle, which newInstance keeps
 * as the fragment's arguments, under SharingService.EXTRA_SHARE_REQUEST.
 */
package com.dradatro.android.common.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.common.R;
import com.dradatro.android.common.sharing.ShareTarget;
import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.sharing.request.ShareRequest;

import java.util.List;

/**
 * The apps a share can go to, most used first; a tap shares the text and link of the share
 * ("sharingInfo" of the configuration) with that app, the fab with any app the user picks.
 */
public class SharingFragment extends Fragment {
    private static final String TEXT_TYPE = "text/plain";

    public static SharingFragment newInstance(Bundle configuration) {
        SharingFragment fragment = new SharingFragment();
        fragment.setArguments(configuration);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sharing, container, false);
        LinearLayout list = (LinearLayout) root.findViewById(R.id.sharing_targets);
        // The share intent gets the same MIME type, so every listed app can take it.
        List<ShareTarget> targets = ShareTarget.findShareTargets(getActivity(), TEXT_TYPE);
        for (final ShareTarget target : targets) {
            View item = inflater.inflate(R.layout.list_item_share_target, list, false);
            ((ImageView) item.findViewById(R.id.share_target_icon)).setImageDrawable(target.getIcon());
            ((TextView) item.findViewById(R.id.share_target_label)).setText(target.getLabel());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    target.recordUsage(getActivity());
                    Intent intent = createShareIntent(getActivity());
                    // Limiting the intent to the tapped app's package sends it straight there
                    // instead of through a chooser.
                    intent.setPackage(target.getPackageName());
                    startActivity(intent);
                    // The host is finished right after the share starts, so returning from the
                    // other app doesn't land on this list again.
                    getActivity().finish();
                }
            });
            list.addView(item);
        }
        return root;
    }

    /**
     * Shares with an app the user picks.
     */
    public void onFabClicked() {
        startActivity(Intent.createChooser(createShareIntent(getActivity()), getString(R.string.share)));
        getActivity().finish();
    }

    private Intent createShareIntent(Context context) {
        // Without arguments or a stored request the text stays empty, and the intent is still
        // sent.
        ShareRequest request = getArguments() == null ? null : (ShareRequest) getArguments().getSerializable(SharingService.EXTRA_SHARE_REQUEST);
        StringBuilder text = new StringBuilder();
        if (request != null) {
            if (request.getTitle() != null) {
                // Example: the title Ride with no web page gives Ride followed by a space, which
                // the trim at the end removes; a title and a page give the title, a space and the
                // page.
                text.append(request.getTitle()).append(' ');
            }
            String url = SharingService.getShareUrl(context, request);
            if (url != null) {
                text.append(url);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TEXT_TYPE);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        return intent;
    }
}
