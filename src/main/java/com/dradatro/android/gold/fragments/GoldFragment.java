/*
 * Base screen for buying Gold. It reads trigger, screen and deep-link flags from its arguments,
 * shows monthly and yearly purchase buttons with store prices and a computed yearly discount, and
 * drives the purchase-verification flow. A purchase starts in checkForLoginAndPurchase, which
 * either hands the SKU to GoldNavigation or asks the user to log in. A local "billing-update"
 * broadcast saves a purchase and page-tracking snapshot into the shared GoldState and starts
 * GoldPurchaseService, and EventBus events then show and hide a blocking progress dialog and
 * report the result. Registrations are paired with lifecycle callbacks: billing updates in
 * onCreate/onDestroy, price updates and EventBus in onViewCreated/onDestroyView, and connectivity
 * in onResume/onPause.
 */
package com.dradatro.android.gold.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.gold.GoldProvider;
import com.dradatro.android.gold.GoldResources;
import com.dradatro.android.gold.events.GoldPurchaseVerificationDoneEvent;
import com.dradatro.android.gold.events.GoldPurchasedEvent;
import com.dradatro.android.gold.events.GoldSkusChangedEvent;
import com.dradatro.android.gold.events.GoldStateChangedEvent;
import com.dradatro.android.gold.manager.GoldPageTracking;
import com.dradatro.android.gold.manager.GoldPurchaseState;
import com.dradatro.android.gold.manager.GoldState;
import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.gold.navigation.GoldTracker;
import com.dradatro.android.gold.service.GoldPurchaseService;
import com.dradatro.android.gold.ui.GoldHeaderView;

import de.greenrobot.event.EventBus;

public abstract class GoldFragment extends Fragment
{
    protected static final String ARG_FROM_TRIGGER = "fromTrigger";
    protected static final String ARG_TRIGGER_TO_OVERVIEW = "triggerToOverview";
    protected static final String ARG_INLINE_SCREEN_NAME = "inlineScreenName";
    /**
     * Besides its name, onCreate reads this flag into isDeepLink, which lets a later price
     * broadcast start a purchase automatically in updateUi.
     */
    public static final String ARG_SHOW_PURCHASE_DIALOG = "showPurchaseDialog";
    public static final String ARG_GOLD_DEEP_LINK_IS_YEAR_PURCHASE = "isYearPurchase";

    protected View root;
    protected Button monthly;
    protected LinearLayout yearly;
    protected TextView yearlyPrice;
    protected TextView yearlyDiscount;
    /**
     * Keeps progress dialogs from stacking. It is set in showVerificationDialog and cleared in
     * hideVerificationDialog.
     */
    protected boolean verificationDialogShown = false;

    protected String fromTrigger;
    protected String triggerToOverview;
    protected String inlineScreenName;

    /**
     * True between onResume and onPause. Verification dialogs are shown, and verification results
     * handled, only while it is true.
     */
    protected boolean active = false;

    protected ProgressDialog progressDialog;
    /**
     * Together with previousScreen, this forms a handshake with inlineGotVisible. If the inline
     * becomes visible before onCreate, the screen name is parked in previousScreen and onCreate
     * applies it; once created is true, inlineGotVisible writes the tracking values directly.
     */
    protected boolean created = false;
    protected String previousScreen = null;
    protected boolean isDeepLink;
    protected boolean isYearPurchase;

    /**
     * Because onCreate reads ARG_SHOW_PURCHASE_DIALOG as isDeepLink, true here enables the
     * automatic purchase. isSkuYear then picks SKU index 0, otherwise index 1.
     */
    public static Bundle createDeepLinkBundle(boolean showPurchaseDialog, boolean isYearSku)
    {
        Bundle args = new Bundle();

        args.putBoolean(ARG_SHOW_PURCHASE_DIALOG, showPurchaseDialog);
        args.putBoolean(ARG_GOLD_DEEP_LINK_IS_YEAR_PURCHASE, isYearSku);

        return args;
    }

    /**
     * Passed to GoldNavigation.showPurchaseSuccess when verification returns 200.
     */
    public abstract boolean shouldShowMoreInPurchaseDialog();

    public static Bundle createOverviewArgs()
    {
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_PURCHASE_DIALOG, false);

        return args;
    }

    public static Bundle createBenefitArgsForInline(String fromTrigger, String triggerToOverview, String inlineScreenName)
    {
        Bundle args = new Bundle();
        args.putString(GoldFragment.ARG_FROM_TRIGGER, fromTrigger);
        args.putString(GoldFragment.ARG_TRIGGER_TO_OVERVIEW, triggerToOverview);
        args.putString(GoldFragment.ARG_INLINE_SCREEN_NAME, inlineScreenName);
        args.putBoolean(GoldFragment.ARG_SHOW_PURCHASE_DIALOG, false);
        //we set this so we don't show the purchase dialog in the Gold Overview

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments must have been set before the fragment is created, for example from one of the
        // create*Args bundles. Absent keys read as null strings or false.
        Bundle args = getArguments();
        fromTrigger = args.getString(GoldFragment.ARG_FROM_TRIGGER);
        triggerToOverview = args.getString(GoldFragment.ARG_TRIGGER_TO_OVERVIEW);
        inlineScreenName = args.getString(GoldFragment.ARG_INLINE_SCREEN_NAME);
        isDeepLink = args.getBoolean(GoldFragment.ARG_SHOW_PURCHASE_DIALOG);
        isYearPurchase = args.getBoolean(GoldFragment.ARG_GOLD_DEEP_LINK_IS_YEAR_PURCHASE);

        created = true;
        // previousScreen is non-null only if inlineGotVisible ran before this point. This block
        // mirrors the created branch of inlineGotVisible, so the page count reset, the trigger and
        // the previous screen are recorded in either order.
        if (previousScreen != null)
        {
            log("Gold", "GoldFragment::onCreate fragment already visible in onCreate -> set values");
            int pageCount = 0;
            GoldState.getInstance().getPageState().pageCount.set(pageCount);
            log("Gold", "GoldFragment::onCreate pageCount = " + pageCount);
            GoldState.getInstance().getPageState().trigger.set(fromTrigger);
            ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().premiumTrigger.set(fromTrigger);
            GoldState.getInstance().getPageState().previousScreen.set(previousScreen);
        }
        // The start time is reset on every creation, whether or not the inline was already
        // visible.
        GoldState.getInstance().getPageState().startTime.set(System.currentTimeMillis());

        // Static flag set here and cleared in onDestroy.
        GoldPurchaseService.goldFragmentOpen = true;

        //initialise the provider early
        GoldProvider.getInstance(getActivity());
        IntentFilter filter = new IntentFilter("billing-update");
        // Registered in onCreate rather than onViewCreated, so billing updates are still handled
        // while the view is torn down. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(billingUpdateReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        root = inflater.inflate(GoldResources.layout.fragment_gold, container, false);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        log("Gold", "GoldFragment::onViewCreated");

        super.onViewCreated(view, savedInstanceState);
        View.OnClickListener monthlyClickListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                GoldTracker.getInstance(getActivity()).trackPremiumClick(getActivity(), "1month.click", "");
                // Index 1 is the monthly SKU here and index 0 the yearly one below, matching the
                // choice made for deep links in updateUi.
                checkForLoginAndPurchase(GoldProvider.getInstance(getContext()).getGoldSku(1));
            }
        };
        View.OnClickListener yearlyClickListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                GoldTracker.getInstance(getActivity()).trackPremiumClick(getActivity(), "12month.click", "");
                checkForLoginAndPurchase(GoldProvider.getInstance(getContext()).getGoldSku(0));
            }
        };
        yearly = (LinearLayout) view.findViewById(GoldResources.id.gold_yearly_button);
        yearly.setOnClickListener(yearlyClickListener);
        monthly = (Button) view.findViewById(GoldResources.id.gold_monthly_button);
        monthly.setOnClickListener(monthlyClickListener);
        yearlyPrice = (TextView) view.findViewById(GoldResources.id.gold_yearly_price);
        yearlyDiscount = (TextView) view.findViewById(GoldResources.id.gold_yearly_discount);
        // Passes false, so creating the view never starts a deep-link purchase by itself.
        updateUi(false);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(priceUpdateReceiver, new IntentFilter("billing-prices"));

        // Sticky registration immediately delivers the most recent sticky event of each handled
        // type. At this point active is still false, because onResume has not run yet.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        log("Gold", "GoldFragment::onResume");

        // Refreshes the view in case login, network or Gold state changed while paused.
        updateUi(false);

        active = true;

        //Update the view if network connection changes
        getActivity().registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setContentFragment(Fragment f)
    {
        // commit() is asynchronous, so the replacement takes effect when the transaction runs, not
        // on return.
        getFragmentManager().beginTransaction().replace(GoldResources.id.gold_content_container, f).commit();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        log("Gold", "GoldFragment::onPause");

        active = false;
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws.
        getActivity().unregisterReceiver(connectionReceiver);
    }

    @Override
    public void onDestroyView()
    {
        log("Gold", "GoldFragment::onDestroyView");

        // Dismisses any verification dialog and stops EventBus delivery before the views go away,
        // since the handlers touch views and the activity.
        hideVerificationDialog();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(priceUpdateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        log("Gold", "GoldFragment::onDestroy");

        GoldPurchaseService.goldFragmentOpen = false;

        // Paired with the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(billingUpdateReceiver);
        super.onDestroy();
    }

    /**
     * The body is empty, so every log(...) call in this class does nothing unless a subclass
     * overrides it.
     */
    protected void log(String tag, String message)
    {
    }

    protected void checkForLoginAndPurchase(String sku)
    {
        // Logged-in users go on to code validation with the chosen SKU; everyone else gets a
        // dialog offering the login screen.
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn())
        {
            GoldNavigation.validateRedeemCode(getActivity(), sku);
        }
        else
        {
            showLoginDialog();
        }
    }

    public void onEventMainThread(GoldStateChangedEvent event)
    {
        log("Gold", "GoldFragment::GoldStateChangedEvent");
        // UI work is skipped once the activity is finishing. The header is looked up in the
        // activity's layout, and the instanceof check also filters out a missing view.
        if (!getActivity().isFinishing())
        {
            View stubView = getActivity().findViewById(GoldResources.id.gold_header);
            if (stubView instanceof GoldHeaderView)
            {
                ((GoldHeaderView) stubView).updateGoldStatus();
            }
            updateUi(false);
        }
    }

    public void onEventMainThread(GoldPurchasedEvent event)
    {
        log("Gold", "GoldFragment::GoldPurchasedEvent");

        showVerificationDialog();
    }

    public void onEventMainThread(GoldPurchaseVerificationDoneEvent event)
    {
        log("Gold", "GoldFragment::GoldPurchaseVerificationDoneEvent result = " + event.getResult() + ", " + event.timestamp);

        // When inactive, nothing happens and the event stays sticky, because it is removed only
        // inside this branch.
        if (active)
        {
            //Consume the sticky event so it is not delivered again
            EventBus.getDefault().removeStickyEvent(event);

            hideVerificationDialog();

            // 200 shows the success screen. -500 is split by current connectivity into the
            // verification-error or the no-network texts, and any other code shows the generic
            // purchase error.
            switch (event.getResult())
            {
                case 200:
                    GoldNavigation.showPurchaseSuccess(getActivity(), shouldShowMoreInPurchaseDialog());
                    break;
                case -500:
                    if (DradatroUtils.isNetworkAvailable(getActivity()))
                    {
                        // error on our side
                        showPurchaseErrorDialog(GoldResources.string.gold_verification_error_title, GoldResources.string.gold_verification_error_message);
                    }
                    else
                    {
                        // user does not have a network connection
                        showPurchaseErrorDialog(GoldResources.string.gold_no_network_title, GoldResources.string.gold_no_network_message);
                    }
                    break;
                default:
                    showPurchaseErrorDialog(GoldResources.string.gold_purchase_error_title, GoldResources.string.gold_purchase_error_message);
            }
        }
    }

    public void onEventMainThread(GoldSkusChangedEvent event)
    {
        updateUi(false);
    }

    protected final BroadcastReceiver billingUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            log("Gold", "GoldFragment::billingUpdateReceiver.onReceive");

            FragmentActivity activity = getActivity();
            if (!activity.isFinishing())
            {
                if (intent.hasExtra("sku"))
                {
                    String skuId = intent.getStringExtra("sku");
                    // Empty, missing or non-Gold SKUs stop here, as do SKUs that PurchaseStore
                    // already marks as verified. Verification is therefore started only for
                    // unverified Gold SKUs.
                    if (!TextUtils.isEmpty(skuId) && GoldProvider.getInstance(context).isGoldSku(skuId))
                    {
                        log("Gold", "GoldFragment::billingUpdateReceiver.onReceive it's a gold sku: " + skuId);
                    }
                    else
                    {
                        log("Gold", "GoldFragment::billingUpdateReceiver.onReceive sku is not a gold sku: " + skuId);
                        return;
                    }
                    if (PurchaseStore.getInstance(context).isVerified(skuId))
                    {
                        log("Gold", "GoldFragment::billingUpdateReceiver.onReceive sku is already verified");
                        return;
                    }
                    else
                    {
                        // The snapshot is taken only for new or updated purchases. The
                        // verification service below starts for any unverified Gold SKU, with or
                        // without these flags.
                        if (intent.getBooleanExtra("updatePurchase", false) || intent.getBooleanExtra("newPurchase", false))
                        {
                            log("Gold", "GoldFragment::billingUpdateReceiver.onReceive save values for tracking (new purchase)");
                            String orderId = intent.getStringExtra("orderId");
                            String currency = PurchaseStore.getInstance(activity).getPriceCurrency(skuId);
                            long price = PurchaseStore.getInstance(activity).getPriceMicros(skuId);

                            String purchaseScreen = null;
                            // An inline screen name takes precedence over the tracker's current
                            // screen name.
                            if (inlineScreenName == null)
                            {
                                purchaseScreen = GoldTracker.getInstance(activity).getScreenName();
                            }
                            else
                            {
                                purchaseScreen = inlineScreenName;
                            }

                            GoldPurchaseState purchaseState = GoldState.getInstance().getPurchaseState();
                            purchaseState.sku.set(skuId);
                            purchaseState.currency.set(currency);
                            purchaseState.price.set(price);
                            purchaseState.transactionId.set(orderId);
                            purchaseState.purchaseScreen.set(purchaseScreen);

                            // Copies the current page-tracking values into the purchase state, so
                            // the purchase keeps the page count, previous screen, trigger screen
                            // and trigger as they were at this moment.
                            GoldPageTracking pageTracking = GoldState.getInstance().getPageState();
                            purchaseState.pageCount.set(pageTracking.pageCount.get());
                            purchaseState.previousScreen.set(pageTracking.previousScreen.get());
                            purchaseState.triggerScreen.set(pageTracking.triggerScreen.get());
                            purchaseState.trigger.set(pageTracking.trigger.get());

                            LogFacade.debug("Gold", "Purchase-Snapshot gets saved...");
                            LogFacade.debug("Gold", "sku:\t" + skuId);
                            LogFacade.debug("Gold", "currency:\t" + currency);
                            LogFacade.debug("Gold", "price:\t" + price);
                            LogFacade.debug("Gold", "transactionId:\t" + orderId);
                            LogFacade.debug("Gold", "purchaseScreen:\t" + purchaseScreen);
                            LogFacade.debug("Gold", "pageCount:\t" + purchaseState.pageCount);
                            LogFacade.debug("Gold", "previousScreen:\t" + purchaseState.previousScreen);
                            LogFacade.debug("Gold", "triggerScreen:\t" + purchaseState.triggerScreen);
                            LogFacade.debug("Gold", "trigger:\t" + purchaseState.trigger);
                        }

                        log("Gold", "GoldFragment::billingUpdateReceiver.onReceive starting verification service");
                        activity.startService(new Intent(activity, GoldPurchaseService.class));
                    }
                }
                else
                {
                    log("Gold", "GoldFragment::billingUpdateReceiver.onReceive no sku in intent extra");
                    log("Gold", "GoldFragment::billingUpdateReceiver.onReceive extras received: " + intent.getExtras());
                }
            }
        }
    };

    protected final BroadcastReceiver priceUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            log("Gold", "GoldFragment::priceUpdateReceiver.onReceive");
            // Only price broadcasts pass true, so a deep-link purchase is attempted only once
            // prices have arrived.
            updateUi(true);
        }
    };

    protected final BroadcastReceiver connectionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            log("Gold", "GoldFragment::connectionReceiver.onReceive");
            updateUi(false);
        }
    };

    protected final boolean showAnnoyingLog = true;

    /**
     * Does nothing until onCreateView has set root. For Gold users it hides the purchase buttons.
     * Otherwise it shows them, labels them with store prices when a price exists, the network is
     * up and the user is logged in, and optionally starts the deep-link purchase.
     */
    private void updateUi(boolean checkForDeepLink)
    {
        if (root != null)
        {
            if (GoldState.getInstance().isGoldUser())
            {
                GoldProvider.getInstance(getActivity());
                root.findViewById(GoldResources.id.gold_purchase_buttons).setVisibility(View.GONE);
            }
            else
            {
                root.findViewById(GoldResources.id.gold_purchase_buttons).setVisibility(View.VISIBLE);
                if (monthly != null && yearlyPrice != null && yearlyDiscount != null)
                {
                    // isAdded guards getString and getContext, which need the fragment to be
                    // attached.
                    if (isAdded())
                    {
                        String monthlySku = GoldProvider.getInstance(this.getContext()).getGoldSku(1);
                        String yearlySku = GoldProvider.getInstance(this.getContext()).getGoldSku(0);

                        boolean isLoggedIn = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn();
                        boolean isConnected = DradatroUtils.isNetworkAvailable(getActivity());
                        String monthlyPriceFormatted = PurchaseStore.getInstance(getActivity()).getPrice(monthlySku);
                        String yearlyPriceFormatted = PurchaseStore.getInstance(getActivity()).getPrice(yearlySku);

                        // if we don't have any prices, dont show any
                        if (!TextUtils.isEmpty(monthlyPriceFormatted) && isConnected && isLoggedIn)
                        {
                            monthly.setText(getString(GoldResources.string.gold_monthly_price_prefix) + " " + monthlyPriceFormatted);
                        }
                        else
                        {
                            monthly.setText(getString(GoldResources.string.gold_monthly));
                        }

                        if (!TextUtils.isEmpty(yearlyPriceFormatted) && isConnected && isLoggedIn)
                        {
                            yearlyPrice.setText(getString(GoldResources.string.gold_yearly_price_prefix) + " " + yearlyPriceFormatted);
                        }
                        else
                        {
                            yearlyPrice.setText(getString(GoldResources.string.gold_yearly));
                        }

                        float yearlyPriceMicros = PurchaseStore.getInstance(getActivity()).getPriceMicros(yearlySku);
                        float monthlyPriceMicros = PurchaseStore.getInstance(getActivity()).getPriceMicros(monthlySku);

                        // if we don't have any prices, don't show a discount percentage
                        if (!TextUtils.isEmpty(yearlyPriceFormatted) &&
                            !TextUtils.isEmpty(monthlyPriceFormatted) &&
                            isConnected &&
                            isLoggedIn &&
                            yearlyPriceMicros != 0 &&
                            monthlyPriceMicros != 0)
                        {
                            // Saving against twelve monthly payments, truncated toward zero.
                            // Example: yearly 24,000,000 micros and monthly 3,000,000 give
                            // 24,000,000×100/36,000,000 ≈ 66.67, then 100−66.67 ≈ 33.33, shown as
                            // 33. The nonzero checks above keep the divisor away from zero, and a
                            // yearly price above twelve months yields a negative number.
                            int percentage = (int) (100 - (yearlyPriceMicros * 100 / (monthlyPriceMicros * 12)));

                            yearlyDiscount.setText(getString(GoldResources.string.gold_yearly_discount_format, percentage) + getString(GoldResources.string.gold_yearly_discount_suffix));
                            yearlyDiscount.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            yearlyDiscount.setVisibility(View.GONE);
                        }
                    }
                }

                // Reached only from price broadcasts and only for non-Gold users. isYearPurchase
                // picks SKU index 0, otherwise index 1.
                if (checkForDeepLink && isDeepLink)
                {
                    if (isYearPurchase)
                    {
                        checkForLoginAndPurchase(GoldProvider.getInstance(getContext()).getGoldSku(0));

                    }
                    else
                    {
                        checkForLoginAndPurchase(GoldProvider.getInstance(getContext()).getGoldSku(1));
                    }
                }
            }
        }
    }

    private void showPurchaseErrorDialog(int title, int message)
    {
        AlertDialog.Builder builder = getBaseDialogBuilder(title, message);
        // With a null listener, the button only dismisses the dialog.
        builder.setPositiveButton(GoldResources.string.ok, null);
        builder.show();
    }

    private void showLoginDialog()
    {
        AlertDialog.Builder builder = getBaseDialogBuilder(GoldResources.string.gold_login_title, GoldResources.string.gold_login_message);
        builder.setPositiveButton(GoldResources.string.login, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The configured value is used as a fully qualified activity class name.
                // CLEAR_TOP|SINGLE_TOP brings an existing instance in the task to the front, and
                // the extra marks the login as coming from Gold. Any failure to resolve or start
                // the class is logged, not rethrown.
                String packageName = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration().getWhatsNewTitle();
                try
                {
                    Class<?> clazz = Class.forName(packageName);

                    Intent intent = new Intent(getActivity(), clazz);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("loginFromGold", true);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    LogFacade.error("Gold", "Could not launch activity for login", e);
                }
            }
        });
        builder.setNegativeButton(GoldResources.string.cancel, null);
        builder.show();
    }

    private AlertDialog.Builder getBaseDialogBuilder(int title, int message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        return builder;
    }

    private void showVerificationDialog()
    {
        // Shown only while resumed, and only once until it is hidden. It is not cancelable, so it
        // stays up until hideVerificationDialog runs.
        if (!verificationDialogShown && active)
        {
            verificationDialogShown = true;
            Context context = getActivity();
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setTitle(context.getString(GoldResources.string.gold_verification_title));
            dialog.setMessage(context.getString(GoldResources.string.gold_verification_message));
            dialog.show();
            progressDialog = dialog;
        }
    }

    private void hideVerificationDialog()
    {
        if (verificationDialogShown)
        {
            verificationDialogShown = false;
            // Dismissal goes through DialogUtils together with the activity instead of calling
            // dismiss on the dialog directly.
            DialogUtils.dismissDialogIfAttached(getActivity(), progressDialog);
        }
    }

    public void inlineGotVisible(String previousScreenName)
    {
        // After onCreate, the tracking values are written immediately and pageCount is reset to 0.
        // Before onCreate, only the screen name is kept, for onCreate to apply.
        if (created)
        {
            log("Gold", "fragment got visible -> set values");
            int pageCount = 0;
            GoldState.getInstance().getPageState().pageCount.set(pageCount);
            log("Gold", "pageCount = " + pageCount);
            GoldState.getInstance().getPageState().trigger.set(fromTrigger);
            ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().premiumTrigger.set(fromTrigger);
            GoldState.getInstance().getPageState().previousScreen.set(previousScreenName);
        }
        else
        {
            //not created yet, onCreate applies the values
            previousScreen = previousScreenName;
        }
    }
}
