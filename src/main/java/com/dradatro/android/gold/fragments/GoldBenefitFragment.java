/*
 * Shows one benefit card. The static factory packs the image and icon resources, the texts, the
 * flags and the navigation strings into the fragment arguments. onCreateView inflates either the
 * small or the regular layout and looks up the views, and onViewCreated then fills them from those
 * same arguments. The "more" button opens the Gold activity using the inline screen name and
 * trigger, which are copied from the arguments in onViewCreated.
 */
package com.dradatro.android.gold.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.util.FontUtil;
import com.dradatro.android.gold.GoldResources;
import com.dradatro.android.gold.navigation.GoldNavigation;

public final class GoldBenefitFragment extends Fragment
{
    private ImageView image;
    private ImageView icon;
    private TextView title;
    private TextView description;
    private Button moreButton;
    private FrameLayout iconContainer;
    private String triggerToOverview;
    private String inlineScreenName;

    /**
     * Everything goes into the arguments bundle rather than fields, so the values come back when
     * the framework recreates the fragment. The showGreen parameter is stored under the key
     * "showIcon", which later decides whether the icon container is visible, and useSmallInlines
     * is stored under "useSmallInline".
     */
    public static GoldBenefitFragment newInstance(int imageRes, int iconRes, String stringTitle, String stringDescription, boolean showMore, String triggerToOverview, String inlineScreenName, boolean showGreen, boolean useSmallInlines)
    {
        GoldBenefitFragment benefitFragment = new GoldBenefitFragment();
        Bundle args = new Bundle();
        args.putInt("imageRes", imageRes);
        args.putString("stringTitle", stringTitle);
        args.putString("stringDescription", stringDescription);
        args.putBoolean("showMore", showMore);
        args.putInt("iconRes", iconRes);
        args.putString("triggerToOverview", triggerToOverview);
        args.putString("inlineScreenName", inlineScreenName);
        args.putBoolean("showIcon", showGreen);
        args.putBoolean("useSmallInline", useSmallInlines);
        benefitFragment.setArguments(args);
        return benefitFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = null;

        // A missing key falls back to the regular layout. Both layouts must contain every id
        // looked up below, because the casts and the calls that follow assume each view exists.
        if (getArguments().getBoolean("useSmallInline", false))
        {
            root = inflater.inflate(GoldResources.layout.fragment_gold_benefit_small, container, false);
        }
        else
        {
            root = inflater.inflate(GoldResources.layout.fragment_gold_benefit, container, false);
        }

        image = (ImageView) root.findViewById(GoldResources.id.gold_benefit_image);
        icon = (ImageView) root.findViewById(GoldResources.id.gold_benefit_icon);
        title = (TextView) root.findViewById(GoldResources.id.gold_benefit_title);
        description = (TextView) root.findViewById(GoldResources.id.gold_benefit_description);
        moreButton = (Button) root.findViewById(GoldResources.id.gold_benefit_more);
        iconContainer = (FrameLayout) root.findViewById(GoldResources.id.gold_benefit_icon_container);
        // Hidden by default. onViewCreated makes it visible only when showMore was true, so every
        // newly inflated view starts with it hidden.
        moreButton.setVisibility(View.GONE);
        moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The fields are read at click time. They are filled from the arguments in
                // onViewCreated, which runs after onCreateView returns, and the last argument is
                // always null.
                GoldNavigation.startGoldActivity(getActivity(), inlineScreenName, triggerToOverview, null);
            }
        });

        description.setTypeface(FontUtil.getTypeface(getActivity(), "fonts/Roboto-Medium.ttf"));

        return root;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        image.setImageResource(args.getInt("imageRes"));
        icon.setImageResource(args.getInt("iconRes"));
        title.setText(args.getString("stringTitle"));
        description.setText(args.getString("stringDescription"));
        if (args.getBoolean("showMore"))
        {
            moreButton.setVisibility(View.VISIBLE);
        }
        // Visibility is set explicitly in both branches, so the result does not depend on the
        // default in either layout.
        if (!args.getBoolean("showIcon"))
        {
            iconContainer.setVisibility(View.GONE);
        }
        else
        {
            iconContainer.setVisibility(View.VISIBLE);
        }
        triggerToOverview = args.getString("triggerToOverview");
        inlineScreenName = args.getString("inlineScreenName");
    }

    /**
     * Only delegates to the superclass, as onDetach does below.
     */
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
    }
}
