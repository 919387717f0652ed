/*
 * Static helpers that switch an activity's toolbar between logo, title, drawer indicator and back
 * arrow, and that lock or unlock the navigation drawer. Every method does nothing for a null
 * activity. Each show method sets the toolbar's start inset to the content_inset_narrow dimension,
 * and each hide method sets the content_inset_wide dimension.
 */
package com.dradatro.android.common.util;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

import com.dradatro.android.common.R;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.ui.drawer.DrawerActivity;

public final class ToolbarHelper
{
    public static void showLogo(DrawerActivity drawerActivity)
    {
        if (drawerActivity != null)
        {
            // Turns the title off so only the logo shows; setTitle does the reverse.
            drawerActivity.getSupportActionBar().setLogo(R.drawable.ic_logo);
            drawerActivity.getSupportActionBar().setDisplayUseLogoEnabled(true);
            drawerActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            applyNarrowContentInset(drawerActivity.getToolbar());
        }
    }

    public static void showDrawerIndicator(DrawerActivity drawerActivity)
    {
        if(drawerActivity != null)
        {
            ActionBarDrawerToggle drawerToggle = drawerActivity.getDrawerToggle();
            drawerToggle.setDrawerIndicatorEnabled(true);
            // Null clears any custom back drawable that showBackIndicator set, so the toggle falls
            // back to the theme's default up indicator.
            drawerToggle.setHomeAsUpIndicator(null);
            applyNarrowContentInset(drawerActivity.getToolbar());
        }
    }

    public static void showBackIndicator(DrawerActivity drawerActivity)
    {
        if (drawerActivity != null)
        {
            ActionBarDrawerToggle drawerToggle = drawerActivity.getDrawerToggle();
            // With the drawer indicator off, the toggle shows the given drawable as the home-as-up
            // icon in place of the drawer icon.
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.setHomeAsUpIndicator(R.drawable.ic_back_indicator);
            applyNarrowContentInset(drawerActivity.getToolbar());
        }
    }

    public static void showBackArrow(BaseActivity baseActivity)
    {
        if (baseActivity != null)
        {
            // Unlike showBackIndicator, this sets the icon on the toolbar directly and needs no
            // drawer toggle, so it works for any BaseActivity.
            baseActivity.getToolbar().setNavigationIcon(R.drawable.ic_back_arrow);
            applyNarrowContentInset(baseActivity.getToolbar());
        }
    }

    public static void hideDrawerIndicator(DrawerActivity drawerActivity)
    {
        if(drawerActivity != null)
        {
            ActionBarDrawerToggle drawerToggle = drawerActivity.getDrawerToggle();
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.setHomeAsUpIndicator(null);

            // The toolbar's navigation icon is also cleared, which removes the icon entirely
            // rather than only changing the toggle's state.
            drawerActivity.getToolbar().setNavigationIcon(null);
            applyWideContentInset(drawerActivity.getToolbar());
        }
    }

    public static void hideBackArrow(BaseActivity baseActivity)
    {
        if (baseActivity != null)
        {
            baseActivity.getToolbar().setNavigationIcon(null);
            applyWideContentInset(baseActivity.getToolbar());
        }
    }

    /**
     * Locks the navigation drawer in the locked-closed state
     *
     * @param drawerActivity
     */
    public static void lockDrawer(DrawerActivity drawerActivity)
    {
        if (drawerActivity != null)
        {
            drawerActivity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Re-enables the navigation drawer after it was disabled using {@link #lockDrawer(DrawerActivity)}
     *
     * @param drawerActivity
     */
    public static void unlockDrawer(DrawerActivity drawerActivity)
    {
        if (drawerActivity != null)
        {
            //re-enables the navigation drawer
            drawerActivity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public static void setTitle(ActionBarActivity activity, int stringResId)
    {
        if (activity != null)
        {
            // Resolves the resource and delegates, so both overloads set the same logo and title
            // flags.
            setTitle(activity, activity.getString(stringResId));
        }
    }

    public static void setTitle(ActionBarActivity activity, String title)
    {
        if (activity != null)
        {
            activity.getSupportActionBar().setDisplayUseLogoEnabled(false);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setTitle(title);
        }
    }

    private static void applyWideContentInset(Toolbar toolbar)
    {
        // Only the start inset is set; both inset helpers force the end inset to 0.
        toolbar.setContentInsetsAbsolute(toolbar.getResources().getDimensionPixelSize(R.dimen.content_inset_wide), 0);
    }

    private static void applyNarrowContentInset(Toolbar toolbar)
    {
        toolbar.setContentInsetsAbsolute(toolbar.getResources().getDimensionPixelSize(R.dimen.content_inset_narrow), 0);
    }
}
