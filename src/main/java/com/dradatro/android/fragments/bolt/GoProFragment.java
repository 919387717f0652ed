/*
 * Shows Pro features in a swipeable pager. Each page has a blurred background image that
 * cross-fades into the next one as the user swipes. A page indicator fades in while scrolling and
 * fades out half a second after scrolling stops. A button records an analytics event and opens the
 * Pro URL. getArgs or newInstance package the options into a Bundle, and onCreateView reads them
 * to build the adapter, the background list and the start page. leftPageIndex records which
 * background is drawn; it is saved with the instance state, restored in onViewStateRestored and
 * redrawn in onResume. A back press can return the pager to page 0 instead of leaving.
 */
package com.dradatro.android.fragments.bolt;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.adapter.bolt.GoProPagerAdapter;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.ui.helpers.BlurHelper;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.view.IndicatorLineView;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.ProUrlUtil;
import com.dradatro.android.util.upsell.ProFeature;

import java.util.ArrayList;

/**
 * A fragment displaying available Pro features in a view pager
 */
public class GoProFragment extends BaseFragment implements ViewPager.OnPageChangeListener, BackPressedListener, GoProOverviewFragment.Callback {
    /**
     * Keys written by getArgs and read back in onCreateView; the STATE key is used for the saved
     * instance state instead.
     */
    private static final String ARG_SHOW_OVERVIEW = "showOverView";
    private static final String ARG_ORIGIN = "origin";
    private static final String ARG_ITEM_TYPES = "itemTypes";
    private static final String ARG_OVERVIEW_ON_BACK_PRESSED = "overviewOnBackPressed";
    private static final String ARG_HAS_TABS_ON_TOP = "hasTabsOnTop";
    private static final String ARG_SHOW_ITEM = "showItem";
    private static final String ARG_SINGLE_FRAGMENT = "singleFragment";
    private static final String STATE_LEFT_PAGE_INDEX = "leftPageIndex";
    @Bind(R.id.fragment_go_pro_bolt_viewpager)
    protected ViewPager viewPager;
    @Bind(R.id.fragment_go_pro_bolt_viewpager_indicator)
    protected IndicatorLineView indicator;
    @Bind(R.id.fragment_go_pro_bolt_button)
    protected View goProButton;
    @Bind(R.id.fragment_go_pro_bolt_bg_img_left)
    protected ImageView bgLeft;
    @Bind(R.id.fragment_go_pro_bolt_bg_img_right)
    protected ImageView bgRight;
    private GoProPagerAdapter goProAdapter;
    /**
     * Blurred images in page order: entry 0 comes from the sunrise image, then one entry per
     * feature of getAvailableGoProTypes2. It is refilled on each onCreateView.
     */
    private ArrayList<Bitmap> backgrounds = new ArrayList<>();
    private ObjectAnimator indicatorAnimator;
    /**
     * Set once the delayed message has faded the indicator out; onPageScrolled reads it to decide
     * whether to fade it back in.
     */
    private boolean isIndicatorHidden = false;
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment. Message what 0 is the only one sent and removed. Reversing the alpha animator
     * fades the indicator from 1 down to 0.
     */
    private final Handler hideIndicatorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            indicatorAnimator.reverse();
            isIndicatorHidden = true;
        }
    };
    private String origin;
    private boolean showOverview;
    private boolean showOverviewOnBackPressed;
    private View root;
    private boolean hasTabsOnTop = false;
    private boolean singleFragment;

    /**
     * Features are stored by enum name, and onCreateView turns them back with Enum.valueOf. The
     * show item key is left out when showItem is null, and the item list is left out when it is
     * null or empty, which onCreateView reads as an empty array.
     */
    public static Bundle getArgs(boolean showOverView, boolean overviewOnBackPressed, boolean hasTabsOnTop, boolean singleFragment, ProFeature showItem, String origin, ProFeature... itemTypes) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_OVERVIEW, showOverView);
        args.putString(ARG_ORIGIN, origin);
        args.putBoolean(ARG_OVERVIEW_ON_BACK_PRESSED, overviewOnBackPressed);
        args.putBoolean(ARG_HAS_TABS_ON_TOP, hasTabsOnTop);
        args.putBoolean(ARG_SINGLE_FRAGMENT, singleFragment);
        if (showItem != null) {
            args.putString(ARG_SHOW_ITEM, showItem.name());
        }
        if (itemTypes != null && itemTypes.length > 0) {
            String[] itemTypeNames = new String[itemTypes.length];
            for (int i = 0; i < itemTypeNames.length; i++) {
                itemTypeNames[i] = itemTypes[i].name();
            }
            args.putStringArray(ARG_ITEM_TYPES, itemTypeNames);
        }
        return args;
    }

    public static GoProFragment newInstance(boolean showOverView, boolean overviewOnBackPressed, boolean hasTabsOnTop, boolean singleFragment, ProFeature showItem, String origin, ProFeature... itemTypes) {
        GoProFragment fragment = new GoProFragment();
        Bundle args = getArgs(showOverView, overviewOnBackPressed, hasTabsOnTop, singleFragment, showItem, origin, itemTypes);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the full factory with singleFragment set to false.
     */
    public static GoProFragment newInstance(boolean showOverView, boolean overviewOnBackPressed, boolean hasTabsOnTop, ProFeature showItem, String origin, ProFeature... itemTypes) {
        return newInstance(showOverView, overviewOnBackPressed, hasTabsOnTop, false, showItem, origin, itemTypes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //hide the go-upsell menu item
        MenuItem item = menu.findItem(R.id.menu_navigator_go_upsell);
        if (null != item) {
            item.setVisible(false);
        }
    }

    /**
     * get the background image for a pro feature type
     *
     * @param type the feature type
     * @return the resource id of the background image
     */
    public static int getBackgroundForFeature(ProFeature type) {
        int backgroundId;
        // Several features share an image, and any feature not listed falls back to the colored
        // road image.
        switch (type) {
            case cadence:
                backgroundId = R.drawable.img_emotion_cadence;
                break;
            case advancedStatistics:
                backgroundId = R.drawable.img_emotion_sitting_girl;
                break;
            case intervalTraining:
                backgroundId = R.drawable.img_emotion_running_closup_blue;
                break;
            case distanceDurationGoals:
                backgroundId = R.drawable.img_emotion_running_closup_orange;
                break;
            case powersong:
                backgroundId = R.drawable.img_emotion_running_city;
                break;
            case smartwatchConnect:
                backgroundId = R.drawable.img_emotion_running_watch;
                break;
            case coloredTraces:
                backgroundId = R.drawable.img_emotion_road_colored;
                break;
            case ghostRun:
                backgroundId = R.drawable.img_emotion_running_closup_blue;
                break;
            case gradient:
                backgroundId = R.drawable.img_emotion_grade;
                break;
            case advancedSplitTable:
                backgroundId = R.drawable.img_emotion_running_music;
                break;
            case historyFilter:
                backgroundId = R.drawable.img_emotion_happy;
                break;
            case voiceCoach:
                backgroundId = R.drawable.img_emotion_running_music;
                break;
            case hydration:
                backgroundId = R.drawable.img_emotion_drinking;
                break;
            case earthView:
                backgroundId = R.drawable.img_emotion_earth;
                break;
            case calorieWorkouts:
                backgroundId = R.drawable.img_emotion_wood;
                break;
            case autopause:
                backgroundId = R.drawable.img_emotion_sitting_girl;
                break;
            case targetPaceWorkout:
                backgroundId = R.drawable.img_emotion_running_city;
                break;
            case hrMeasurement:
                backgroundId = R.drawable.img_emotion_running_red;
                break;
            case routes:
                backgroundId = R.drawable.img_emotion_wood;
                break;
            case noAds:
                backgroundId = R.drawable.img_emotion_happy;
                break;
            case moreActivityValues:
                backgroundId = R.drawable.img_emotion_running_closup_orange;
                break;
            default:
                backgroundId = R.drawable.img_emotion_road_colored;
                break;

        }
        return backgroundId;
    }

    @OnClick(R.id.fragment_go_pro_bolt_button)
    public void onGoProClicked() {
        // The event label joins origin and the current page's analytics identifier with a dot; a
        // null origin yields a label starting with "null.".
        String url = ProUrlUtil.getProUrl(getActivity(), "gopro_main_fragment");
        TrackingReporterProvider.getTrackingReporter2().trackEvent(getActivity(), "go_pro", "click", origin + "." + goProAdapter.getAnalyticsIdentifier(viewPager.getCurrentItem()), null);
        DradatroUtils.startUrlActivity(getActivity(), url, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first one, so returning to the fragment counts as
        // another show.
        TrackingReporterProvider.getTrackingReporter2().trackScreenView(getActivity(), "go_pro");
        TrackingReporterProvider.getTrackingReporter2().trackEvent(getActivity(), "go_pro", "show", origin, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_go_pro_bolt, container, false);
        ButterKnife.bind(this, root);

        ProFeature[] itemTypes;
        Bundle arguments = getArguments();
        // Without arguments, both overview flags default to true and origin stays null.
        // hasTabsOnTop and singleFragment keep their field values.
        if (arguments != null) {
            showOverview = arguments.getBoolean(ARG_SHOW_OVERVIEW, true);
            origin = arguments.getString(ARG_ORIGIN);
            showOverviewOnBackPressed = arguments.getBoolean(ARG_OVERVIEW_ON_BACK_PRESSED, true);
            hasTabsOnTop = arguments.getBoolean(ARG_HAS_TABS_ON_TOP, false);
            singleFragment = arguments.getBoolean(ARG_SINGLE_FRAGMENT, false);

            // An array name that is not a ProFeature constant makes Enum.valueOf throw, so names
            // must come from getArgs.
            String[] typeNames = arguments.getStringArray(ARG_ITEM_TYPES);
            if (typeNames != null) {
                itemTypes = new ProFeature[typeNames.length];
                for (int i = 0; i < itemTypes.length; i++) {
                    itemTypes[i] = Enum.valueOf(ProFeature.class, typeNames[i]);
                }
            } else {
                itemTypes = new ProFeature[]{};
            }
        } else {
            showOverview = true;
            showOverviewOnBackPressed = true;
            itemTypes = new ProFeature[]{};
        }

        // Child fragment manager, so the pages are owned by this fragment and are torn down with
        // it.
        goProAdapter = new GoProPagerAdapter(getChildFragmentManager(), R.id.fragment_go_pro_bolt_viewpager, showOverview, singleFragment, itemTypes);
        viewPager.setAdapter(goProAdapter);

        Resources res = getResources();

        // A sample size of 1 decodes at full resolution before blurring.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 1;
        // The list is a field, so clearing it stops a recreated view from appending a second set
        // after the first.
        backgrounds.clear();
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.img_emotion_running_sunrise_small, o);
        getActivity();
        new BlurHelper();
        backgrounds.add(BlurHelper.blur(bitmap, 6));
        bitmap.recycle();

        // The source bitmap is recycled right after blurring, so only the blurred images stay in
        // memory.
        for (ProFeature f : GoProPagerAdapter.getAvailableGoProTypes2()) {
            bitmap = BitmapFactory.decodeResource(res, getBackgroundForFeature(f), o);
            getActivity();
            new BlurHelper();
            backgrounds.add(BlurHelper.blur(bitmap, 6));
            bitmap.recycle();
        }

        // With a single page the indicator is hidden and the start page lookup is skipped.
        if (goProAdapter.getCount() == 1) {
            indicator.setVisibility(View.GONE);
        } else {
            int startPage = 0;
            if (arguments != null) {
                String showItemStr = arguments.getString(ARG_SHOW_ITEM);
                if (showItemStr != null) {
                    ProFeature ProFeature = Enum.valueOf(ProFeature.class, showItemStr);

                    // getPositionOf returns -1 for a feature the adapter lacks; the pager then
                    // stays on page 0.
                    int startPos = goProAdapter.getPositionOf(ProFeature);
                    startPage = startPos != -1 ? startPos : startPage;
                }
            }
            viewPager.setCurrentItem(startPage, false);
            indicator.setViewPager(viewPager);
        }
        // Keeps up to 20 pages on each side alive, so swiping does not recreate page fragments.
        viewPager.setOffscreenPageLimit(20);

        viewPager.setPageTransformer(/*reverseDrawingOrder*/false, new ZoomOutPageTransformer());

        // Fades alpha from 0 to 1 over 350 ms; start shows the indicator and reverse hides it.
        indicatorAnimator = ObjectAnimator.ofFloat(indicator, "alpha", 0, 1);
        indicatorAnimator.setInterpolator(new AccelerateInterpolator());
        indicatorAnimator.setDuration(350);
        // First hide is scheduled 500 ms after creation, so the indicator is briefly visible on
        // entry.
        hideIndicatorHandler.sendEmptyMessageDelayed(0, 500);
        // Only the left image shows until a swipe starts blending in the right one.
        bgRight.setAlpha(0);
        indicator.setOnPageChangeListener(this);

        // Pushes the pager below the tabs; the cast requires the pager's parent to be a
        // RelativeLayout.
        if (hasTabsOnTop) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.go_pro_margin_top_tab);
            viewPager.setLayoutParams(params);
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting to -1 first defeats the changed-index check in setLeftPageIndex, so the
        // restored index is always redrawn on the freshly bound image views.
        int pos = leftPageIndex;
        leftPageIndex = -1;
        setLeftPageIndex(pos);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so the backgrounds come back on the same page after recreation.
        outState.putInt(STATE_LEFT_PAGE_INDEX, leftPageIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // On a fresh view the pager's current item is used, which already reflects the start
            // page chosen in onCreateView.
            leftPageIndex = savedInstanceState.getInt(STATE_LEFT_PAGE_INDEX, 0);
        } else {
            leftPageIndex = viewPager.getCurrentItem();
        }
    }

    /**
     * -1 means no background has been drawn yet.
     */
    private int leftPageIndex = -1;

    // we only draw the background when index has changed
    private void setLeftPageIndex(int pageIndex) {
        // Example with 5 backgrounds and index 4: left shows entry 4 and right keeps its previous
        // image, since no entry 5 exists.
        if (pageIndex != leftPageIndex) {
            bgLeft.setImageBitmap(backgrounds.get(pageIndex));
            if (backgrounds.size() > pageIndex + 1) {
                bgRight.setImageBitmap(backgrounds.get(pageIndex + 1));
            }
            leftPageIndex = pageIndex;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While the indicator is visible, a pending hide is cancelled, so it stays shown during a
        // scroll. It is hidden again when scrolling goes idle.
        if (isIndicatorHidden) {
            indicatorAnimator.start();
            isIndicatorHidden = false;
        } else {
            hideIndicatorHandler.removeMessages(0);
        }

        // blend 2 backgrounds
        if (positionOffset != 0) {
            // Example: swiping from page 2 toward page 3 at offset 0.3 draws entry 2 on the left
            // at alpha 0.7 and entry 3 on the right at alpha 0.3. At the last page there is no
            // right image, so the alphas are left unchanged.
            setLeftPageIndex(position);
            if (backgrounds.size() > position + 1) {
                // opacity of RIGHT background
                bgRight.setAlpha(positionOffset);
                // opacity of LEFT background
                bgLeft.setAlpha(1 - positionOffset);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Fires 500 ms after the pager settles, unless the next scroll removes the message
            // first.
            hideIndicatorHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onItemClicked(int pos) {
        // The overview's item index is one less than the pager position, matching page 0 being the
        // page that onBackPressed returns to.
        viewPager.setCurrentItem(pos + 1, true);
    }

    @Override
    public boolean onBackPressed() {
        boolean result;
        // Returns true only when it handled back by animating to page 0; false lets the caller
        // handle the back press.
        if (showOverview && showOverviewOnBackPressed && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, true);
            result = true;

        } else {
            result = false;
        }

        return result;
    }

    /**
     * position is the page's offset from the centre in page widths: 0 is centred, and -1 or 1 is
     * one page to the left or right.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.95f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            // Pages more than one width away are made fully transparent.
            if (!(position >= -1 && position <= 1)) {
                view.setAlpha(0);

            } else { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example: a 1000x2000 page at position 0.5 gets a scale of 0.95, a horizontal
                // margin of 25 and a vertical margin of 50. The shift is then 25 - 50/2 = 0.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // Alpha maps scale 0.95..1 onto 0.5..1: a scale of 0.98 gives 0.5 + 0.6 * 0.5 =
                // 0.8.
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
            }
        }
    }
}
