/*
 * Shows a grid of three smartwatch entries in a custom layout instead of preference XML, which is
 * why both preference hooks are empty. onCreateView rebuilds the entry list and binds a
 * BaseAdapter that draws each entry's icon and a label for availability, pro lock or install
 * state. A tap either shows an "unavailable" toast, opens the pro upsell, launches the installed
 * companion app or opens its store page. The adapter and the click handler read the same
 * watchEntries list and configuration, so grid positions map directly to list indices.
 */
package com.dradatro.android.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.DeviceUtil;
import com.dradatro.android.common.util.PackageUtil;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.smartwatch.pebble.PebbleControl;
import com.dradatro.android.util.upsell.ProFeature;
import com.dradatro.android.util.upsell.ProFeatureManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsWatchPreferenceFragment extends DradatroBasePreferenceFragment {

	@Override
	protected void initializePreferences() {
	}

	@Override
	protected void injectPreferences() {
	}

	private View rootView;
	private GridView gridView;
    private final List<WatchEntry> watchEntries = new ArrayList<WatchEntry>();
    /**
     * Read once when the fragment is constructed; the cast assumes the project configuration is a
     * DradatroConfiguration.
     */
    private final DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings_watch,container,false);

        final Activity activity = getActivity();

        // Cleared first so a recreated view does not add the three entries again; the order added
        // here is the grid order.
        watchEntries.clear();
        watchEntries.add(new WatchEntry(SettingsWatchPreferenceFragment.WatchEntry.WatchType.PEBBLE, activity));
        watchEntries.add(new WatchEntry(SettingsWatchPreferenceFragment.WatchEntry.WatchType.SAMSUNG, activity));
        watchEntries.add(new WatchEntry(SettingsWatchPreferenceFragment.WatchEntry.WatchType.SONY, activity));

        gridView = (GridView) this.rootView.findViewById(R.id.settings_watch_grid);

        gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid position indexes straight into watchEntries, matching the adapter's
				// getItem.
				final WatchEntry entry = watchEntries.get(position);

                if (!entry.isAvailable()) {
                    Toast.makeText(getActivity(), R.string.not_available_on_your_devices, Toast.LENGTH_SHORT).show();
                }
                else if (!configuration.isSmartwatchFeatureUnlocked() && !entry.isFreeWithoutPro()) {
					startActivity(ProFeatureManager.getInstance().getNavigator().createUpsellIntent(getActivity(), "settings", "smartwatch_connect", ProFeature.smartwatchConnect));
				}
                else {
                    final String packageName = entry.getPackageName();

                    if (packageName != null) {
                        if (entry.isInstalled()) {
                            // Launch happens only when the package manager has a launch intent for
                            // the package; otherwise the tap does nothing.
                            final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);

                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                        // Open the store page of the companion app
                        else {
                            // SAMSUNG uses its own store URI pattern and the other types use the
                            // market details pattern, with the package name filled into %s.
                            final String url = entry.type == WatchEntry.WatchType.SAMSUNG ? "samsungapps://ProductDetail/%s" : "market://details?id=%s";
                            DradatroUtils.startUrlActivity(activity, String.format(url, packageName), null);
                        }
                    }
                }
			}
		});

        return rootView;
    }

	@Override
	public void onDestroyView() {
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
        // Redraws the labels on return, because install and connection state can change while the
        // fragment is not visible.
        adapter.notifyDataSetChanged();
	}

    @Override
    public void onStart() {
        super.onStart();
        TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "settings_smartwatch");
    }

    /**
     * Created with the fragment and reads watchEntries live, so a list rebuilt in onCreateView
     * shows after the next redraw.
     */
    private final BaseAdapter adapter = new BaseAdapter() {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return watchEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return watchEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the WatchType ordinal, so it follows the type rather than the position.
            // For example, position 0 holds PEBBLE and gets id 2.
            return watchEntries.get(position).type.ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemViewHolder viewHolder;

            // Standard view-holder reuse: a new row is inflated and tagged only when no recycled
            // view is passed in. The inflater is created lazily once from the application context.
            if (convertView == null) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(getActivity().getApplicationContext());
                }
                convertView = inflater.inflate(R.layout.settings_watch_item, null);
                viewHolder = new ItemViewHolder();
                convertView.setTag(viewHolder);

                viewHolder.icon = (ImageView) convertView.findViewById(R.id.settings_watch_item_image);
                viewHolder.label = (TextView) convertView.findViewById(R.id.settings_watch_item_text);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            final WatchEntry entry = watchEntries.get(position);

            // Unavailable entries get grey_light text and available ones black.
            if (entry.isAvailable()) {
                viewHolder.label.setTextColor(getResources().getColor(R.color.black));
            }
            else {
                viewHolder.label.setTextColor(getResources().getColor(R.color.grey_light));
            }

            viewHolder.icon.setImageResource(entry.getIconResource());
            // Label priority follows the click handler: not_available first, then the pro label
            // for locked non-free entries, then the install or connection status.
            if (!entry.isAvailable()) {
                viewHolder.label.setText(R.string.not_available);
            }
            else {
                if(!configuration.isSmartwatchFeatureUnlocked()
                    && !entry.isFreeWithoutPro()) {
                    viewHolder.label.setText(R.string.pro);
                }
                else {
                    viewHolder.label.setText(entry.getStatusText());
                }
            }

            return convertView;
        }

        final class ItemViewHolder {
            private ImageView icon;
            private TextView label;
        }
    };

    /**
     * Describes one watch type. Its three status strings are static and loaded from resources by
     * the first instance built, then shared by all later instances.
     */
    private static final class WatchEntry {

        private enum WatchType {SAMSUNG, SONY, PEBBLE}
        private static boolean textsLoaded;
        private static String connectedText;
        private static String setupText;
        private static String downloadText;

        private final WatchType type;
        private final Context context;

        public WatchEntry(WatchType type, Context context) {
            this.type = type;
            // Only the application context is kept, and isInstalled and getStatusText use it
            // later.
            this.context = context.getApplicationContext();

            if (!textsLoaded && context != null) {
                final Context contextAppCtx = context.getApplicationContext();
                connectedText = contextAppCtx.getString(R.string.settings_smartwatch_connected);
                setupText = contextAppCtx.getString(R.string.settings_smartwatch_setup);
                downloadText = contextAppCtx.getString(R.string.settings_smartwatch_download);
                textsLoaded = true;
            }
        }

        boolean isAvailable() {
            switch (type) {
                case PEBBLE:
                case SONY:
                    return true;
                case SAMSUNG:
                    //at least 4.3
                    return DeviceUtil.isSamsung() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
                // Returns false for any type not listed, so such an entry would show as not
                // available.
                default:
                    return false;
            }
        }

        /**
         * Only SONY needs the smartwatch feature unlocked; PEBBLE and SAMSUNG are usable without
         * pro.
         */
        boolean isFreeWithoutPro() {
            switch (type) {
                case PEBBLE:
                case SAMSUNG:
                    return true;
                default:
                    return false;
            }
        }

        int getIconResource() {
            switch (type) {
                case SAMSUNG:
                    return R.drawable.img_smartwatch_samsung;
                case SONY:
                    return R.drawable.img_smartwatch_sony;
                case PEBBLE:
                    return R.drawable.img_smartwatch_pebble;
                default:
                    // -1 is returned only for a type with no icon case.
                    return -1;
            }
        }

        private boolean isInstalled() {
            final String packageName = getPackageName();

            switch (type) {
                case PEBBLE:
                case SAMSUNG:
                case SONY:
                    // Each listed type counts as installed only when PackageUtil reports its
                    // companion package as enabled.
                    return PackageUtil.isPackageEnabled(context, packageName);
                default:
                    return false;
            }
        }

        /**
         * A missing companion app gives the download text. Once installed, PEBBLE shows the
         * connected text only while PebbleControl reports a connection, and the other types always
         * show the setup text.
         */
        String getStatusText() {

            String result;

            if (!isInstalled()) {
                result = downloadText;
            }
            else {
                switch (type) {
                    case PEBBLE:
                        result = PebbleControl.isPebbleConnected(context) ? connectedText : setupText;
                        break;
                    case SAMSUNG:
                        result = setupText;
                        break;
                    case SONY:
                        result = setupText;
                        break;
                    default:
                        result = "";
                }
            }

            return result;
        }

        /**
         * Companion package per type, used both for the install check and for the launch or store
         * link; an unlisted type gets null, which the click handler skips.
         */
        private String getPackageName() {
            switch (type) {
                case PEBBLE:
                    return "com.getpebble.android";
                case SONY:
                    return "com.sonyericsson.extras.liveware";
                case SAMSUNG:
                    return "com.samsung.android.app.watchmanager";
                default:
                    return null;
            }
        }
    }
}
