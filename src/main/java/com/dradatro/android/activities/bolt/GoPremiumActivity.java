/*
 * Hosts GoPremiumFragment in the base fragment container and owns a BillingHelper, which it
 * exposes through SettingsProvider.getSettings(). On a fresh start, the fragment's arguments merge
 * overview arguments, the go-pro types from the project configuration, a variant bundle chosen by
 * an A/B flag, and the origin string. The billing helper is created and started at the end of
 * onCreate, receives activity results, and is disposed in onDestroy.
 */
package com.dradatro.android.activities.bolt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.billing.BillingHelper;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.fragments.bolt.GoPremiumFragment;
import com.dradatro.android.gold.GoldProvider;
import com.dradatro.android.gold.SettingsProvider;
import com.dradatro.android.gold.fragments.GoldFragment;
import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.AppConstants;

public class GoPremiumActivity extends BaseActivity implements SettingsProvider
{
    private static final String originExtraKey = null;
    private BillingHelper purchaseHelper;
    private Fragment contentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initContentView(null);

        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            if (intent == null)
            {
                return;
            }
            String origin = intent.getStringExtra(originExtraKey);
            // "upselling_simple" adds variant bundle 11 and "upselling_background" adds variant
            // bundle 10; any other value adds no variant bundle.
            String abTestVersion = AppConstants.ApptimizeFlags.upsellingOverviewIdentifiers.value();

            Bundle args = new Bundle();
            // putAll copies in order, so a key present in several bundles keeps the value from the
            // last bundle, and "origin" is written last of all.
            args.putAll(GoldFragment.createOverviewArgs());
            args.putAll(GoPremiumFragment.getTypeArguments(((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).getAvailableGoProTypes()));
            if (abTestVersion.equals("upselling_simple"))
            {
                args.putAll(GoPremiumFragment.getCurrentVariantBundle(11));
            }
            else if (abTestVersion.equals("upselling_background"))
            {
                args.putAll(GoPremiumFragment.getCurrentVariantBundle(10));
            }
            args.putString("origin", origin);

            contentFragment = GoPremiumFragment.newInstance(args);

            // The tag "goPremiumFragment" lets the recreated activity find this instance in the
            // else branch instead of adding a second one.
            getSupportFragmentManager().beginTransaction().add(R.id.activity_base_fragment_content, contentFragment, "goPremiumFragment").commit();
        }
        else
        {
            contentFragment = getSupportFragmentManager().findFragmentByTag("goPremiumFragment");
        }

        GoldProvider.getInstance(this);
        String skus[] = GoldProvider.getAllGoldSkus2();
        String advancedSkus[] = null;
        String licenceKey = GoldNavigation.getLicenseKey();
        // The gold SKUs go in the second argument and null in the first, together with the license
        // key from GoldNavigation.
        purchaseHelper = new BillingHelper(advancedSkus, skus, licenceKey, false, true);
        purchaseHelper.start(this);
    }

    /**
     * Creates an intent
     *
     * @param context context
     * @param origin  which is passed as extra Intent data
     * @return intent
     */
    public static Intent createIntent(Context context, String origin)
    {
        Intent intent = new Intent(context, GoPremiumActivity.class);
        intent.putExtra(originExtraKey, origin);
        // NEW_TASK lets callers holding a non-activity context start this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The billing helper is released after the base teardown.
        purchaseHelper.dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);
        // Results of purchase flows arrive here and are forwarded to the billing helper after the
        // base class has seen them.
        purchaseHelper.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public final BillingHelper getSettings()
    {
        // Returns the helper created in onCreate; it is null before that point.
        return purchaseHelper;
    }
}
