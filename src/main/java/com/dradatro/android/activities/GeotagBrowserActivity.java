/*
 * Full-screen photo pager that reads geotagged photos from the intent, pages through their URL
 * strings with a fading, shrinking transition, and toggles an immersive mode. The fullscreen flag
 * is the shared state: setFullscreen stores it, and applySystemUi slides the toolbar away or back
 * and sets system UI flags on the pager. The flag is saved with the instance state and reapplied
 * on restore. An optional delayed runnable returns to fullscreen 100 ms after leaving it.
 */
package com.dradatro.android.activities;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.PageTransformer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradatro.android.adapter.StringListPagerAdapter;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.data.GeotaggedPhoto;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.AppUtils;

import java.util.ArrayList;

public class GeotagBrowserActivity extends BaseActivity {

    private ViewPager viewPager;

    private ArrayList<GeotaggedPhoto> photos;

    private ArrayList<String> imageUrls;

    private StringListPagerAdapter pagerAdapter;

    /**
     * Main-thread handler used only to post and cancel the delayed return to fullscreen.
     */
    private final Handler handler = new Handler();

    /**
     * Starts false, so the first screen shows the toolbar; onRestoreInstanceState overwrites it
     * from saved state.
     */
    private boolean fullscreen = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setContentLayout(R.layout.activity_geotag_browser);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The extra is named imageUrls but holds GeotaggedPhoto objects; they are mapped to the
        // URL strings the adapter pages through.
        this.photos = (ArrayList<GeotaggedPhoto>) getIntent().getSerializableExtra("imageUrls");
        this.imageUrls = AppUtils.getPhotoUris(this.photos);

        this.viewPager = (ViewPager) this.findViewById(R.id.pager);

        this.pagerAdapter = new StringListPagerAdapter(getSupportFragmentManager(), this.imageUrls);
        this.viewPager.setAdapter(this.pagerAdapter);

        // Passing true reverses the drawing order, so the page on the left is drawn above the one
        // coming in from the right.
        this.viewPager.setPageTransformer(true, new PageTransformer() {

            public void transformPage(View view, float position) {
                // Pages to the left of the current one, or a full page away, are reset to their
                // normal look so a reused page keeps no leftover alpha or scale.
                if (position < 0.0f || position >= 1.0f) {
                    view.setTranslationX(0.0f);
                    view.setAlpha(1.0f);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                } else {
                    // For a page entering from the right, the translation cancels the pager's own
                    // slide so the page stays put while fading and shrinking. At position 0.5 it
                    // shifts by minus half its width, alpha is 0.5 and scale is 1 - 0.15 = 0.85.
                    view.setTranslationX(-position * view.getWidth());
                    view.setAlpha(Math.max(0, 1 - position));
                    final float scale = Math.max(0, 1 - 0.3f * position);
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
            }
        });

        // Below KitKat the toolbar gets a top margin equal to the status bar height so it starts
        // below the bar.
        if (Build.VERSION.SDK_INT < VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams toolbarLp = (RelativeLayout.LayoutParams) this.getToolbar().getLayoutParams();
            toolbarLp.topMargin = DradatroUtils.getStatusBarHeight(this);
        }

        // Applies the initial windowed state without scheduling the delayed return.
        this.setFullscreen(this.fullscreen, false);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        // The up arrow closes the activity instead of navigating to a parent.
        case android.R.id.home:
            this.finish();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("fullscreen", this.fullscreen);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reapplies the saved mode, since the recreated views start out windowed.
        this.fullscreen = savedInstanceState.getBoolean("fullscreen");
        this.setFullscreen(this.fullscreen, false);
    }

    public final void toggleFullscreen() {
        // Passes false, so leaving fullscreen through a toggle never schedules the automatic
        // return.
        this.setFullscreen(!this.fullscreen, false);
    }

    /**
     * Re-enters fullscreen with runnable true; entering fullscreen removes pending posts, so this
     * does not reschedule itself.
     */
    private Runnable fullscreenRunnable = new Runnable() {

        @Override
        public void run() {
            setFullscreen(true, true);
        }
    };

    /**
     * Entering fullscreen cancels any pending return. Leaving it with runnable true posts the
     * return after 100 ms, and each such leave adds another post until fullscreen is entered
     * again.
     */
    protected final void setFullscreen(boolean fullscreen, boolean runnable) {
        this.fullscreen = fullscreen;

        if (this.fullscreen) {
            this.applySystemUi(true);
            this.handler.removeCallbacks(this.fullscreenRunnable);
        } else {
            this.applySystemUi(false);
            if (runnable) {
                this.handler.postDelayed(this.fullscreenRunnable, 100);
            }
        }
    }

    @TargetApi(VERSION_CODES.JELLY_BEAN)
    private void applySystemUi(boolean fullscreen) {
        Toolbar toolbar = this.getToolbar();

        if (fullscreen) {
            // The toolbar moves up by its own height plus the status bar height so it clears the
            // top completely; with a 56 px toolbar and a 24 px status bar it ends at -80.
            toolbar.animate().translationY(-toolbar.getHeight() - DradatroUtils.getStatusBarHeight(this));
        } else {
            toolbar.animate().translationY(0);
        }

        if (Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
            int uiOptions;

            if (fullscreen) {
                // LAYOUT_STABLE and LAYOUT_FULLSCREEN are set in both branches so the content
                // layout does not jump when the status bar hides; only FULLSCREEN and LOW_PROFILE
                // differ.
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }

            this.viewPager.setSystemUiVisibility(uiOptions);
        } else {
            // Older versions only dim the system bars, since the flags above need Jelly Bean.
            int uiOptions = fullscreen ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_VISIBLE;
            this.viewPager.setSystemUiVisibility(uiOptions);
        }
    }
}
