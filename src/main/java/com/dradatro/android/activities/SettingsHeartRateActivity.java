/*
 * Lets the user pick how heart-rate data reaches the app (Bluetooth LE, classic Bluetooth, headset
 * or ANT+), connect a sensor and watch its live readings. Picking a list row calls
 * setHeartRateMode with the service state, which resets the old sensor setup, stores the mode in
 * the shared HeartRateSettings and starts the matching connect routine. These routines may go
 * through the Bluetooth-enable request, the BLE device list or a paired-device dialog, with
 * results coming back through onActivityResult. Sensor events registered with EventManager arrive
 * in the public handlers and are moved onto the UI thread before PulseSensorViewHolder updates the
 * status rows. The activity's fields track the screen state and the shared mode setting.
 */
package com.dradatro.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.view.Menu;
import android.view.MenuItem;
import com.headset.detection.HeadsetDetector;
import com.dradatro.android.activities.base.DradatroFragmentActivity;
import com.dradatro.android.ble.AbstractBluetoothLEConnection;
import com.dradatro.android.ble.BluetoothLEConnectionFactory;
import com.dradatro.android.common.ui.layout.MessageHelper;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.Logger;
import com.dradatro.android.data.SensorInfo;
import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.events.sensor.SensorStatusEvent;
import com.dradatro.android.layout.DialogHelper;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.Sensor.SourceType;
import com.dradatro.android.sensor.Sensor.SourceCategory;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.util.AppUtils;
import com.dradatro.android.util.BluetoothDeviceScanner;
import com.dradatro.android.viewmodel.HeartRateSettings;
import com.dradatro.android.viewmodel.HeartRateSettings.HeartRateMode;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.List;

public class SettingsHeartRateActivity extends DradatroFragmentActivity
{

    // States passed to setHeartRateMode
    private static final int STATE_NOT_CONNECTED = 0;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_CONNECTED_DISCONNECTABLE = 4;
    private static final int STATE_CONFIGURED = 8;
    private static final int HEART_RATE_MODE_SERVICE = 16;

    // Values of pulseSensorState
    private static final int SENSOR_STATE_HEADSET = 1;
    private static final int SENSOR_STATE_BLUETOOTH = 2;
    private static final int SENSOR_STATE_DISABLED = 3;
    private static final int SENSOR_STATE_ANT = 4;
    private static final int SENSOR_STATE_BLE = 5;

    /**
     * Request code for the BLE device list; request code 1 is used for the system Bluetooth-enable
     * prompt.
     */
    private static final int REQUEST_CONNECT_DEVICE = 10;

    /**
     * Built in onCreate after setContentView, because its constructor looks up views in the
     * inflated layout.
     */
    PulseSensorViewHolder pulseSensorViewHolder;
    private int pulseSensorState = SENSOR_STATE_DISABLED;

    HeartRateSettings heartRateSettings;
    private View purchaseInfoView;
    private ImageView purchaseBannerImage;
    CheckBox autoConnectCheckBox;

    ConnectionTypeAdapter connectionTypeAdapter;
    ListView connectionTypesList;
    private View disconnectButton;
    private View startScanningButton;
    private View connectionDetailsView;
    private View connectionDetailsHrTypeView;
    private TextView disconnectLabel;

    private MenuItem scanMenuItem;

    /**
     * True only while updateConnectionState runs. connectBle and connectBluetooth check it to skip
     * opening pickers, and connectBluetooth also uses it to go ahead while the adapter is off.
     */
    private boolean isUpdatingMode = false;

    /**
     * Read from a boolean resource in onCreate. When true, scanning is offered as an action bar
     * item, and the inline scan button stays hidden.
     */
    private boolean showScanInActionBar = false;

    /**
     * Holds the wanted scan item visibility so onCreateOptionsMenu can apply it when the menu is
     * rebuilt after setScanMenuVisible has already run.
     */
    private boolean scanMenuVisible = false;


    /**
     * A row tap goes through HEART_RATE_MODE_SERVICE, so the previous sensor setup is reset when
     * the mode changes and a connection attempt for the tapped mode starts.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
        {
            HeartRateSettings.HeartRateMode mode = connectionTypeAdapter.getItem(position);
            setHeartRateMode(HEART_RATE_MODE_SERVICE, mode);
        }
    };

    @Override
    protected void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        setContentView(R.layout.activity_settings_heart_rate);

        this.heartRateSettings = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings();
        this.pulseSensorViewHolder = new PulseSensorViewHolder(this);
        this.showScanInActionBar = getResources().getBoolean(R.bool.settings_heart_rate_show_scan_in_ab);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViews();
        registerSensorEvents();
        populateConnectionTypes();

        // The list gets a fixed height equal to all its rows, so each connection type is shown
        // without the list scrolling. For example, rows of 48 px and dividers of 1 px with four
        // modes give 4 × 49 = 196 px.
        int listHeight = 0;
        int count = this.connectionTypeAdapter.getCount();
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.settings_heart_rate_device_type_height) + getResources().getDimensionPixelSize(R.dimen.divider_height);
        listHeight = count * itemHeight;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight);
        this.connectionTypesList.setLayoutParams(params);

        if (this.btleSupported)
        {
            this.purchaseBannerImage.setImageResource(R.drawable.hr_settings_btle_strap);
        }
        else
        {
            this.purchaseBannerImage.setImageResource(R.drawable.hr_settings_strap_dongle);
        }

        // Brings the screen in line with the stored mode, and falls back to the disabled state if
        // the needed radio or headset is no longer there.
        updateConnectionState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is inflated only in action bar scan mode, so scanMenuItem stays null otherwise
        // and setScanMenuVisible must check for that.
        if (this.showScanInActionBar)
        {
            getMenuInflater().inflate(R.menu.menu_settings_heart_rate, menu);
            this.scanMenuItem = menu.findItem(R.id.menu_settings_heart_rate_scan_for_devices);
            this.scanMenuItem.setVisible(this.scanMenuVisible);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            finish();
            return true;
        case R.id.menu_settings_heart_rate_scan_for_devices:
            startSensorConnection();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Set by populateConnectionTypes when the device supports BLE, and read in onCreate to choose
     * the banner image.
     */
    boolean btleSupported = false;

    /**
     * Builds the list in a fixed order: BLE (only if supported), then Bluetooth, then Headset,
     * then ANT when the com.dsi.ant.a_2.a check returns true. The adapter gets resource id 0
     * because its getView inflates its own row layout.
     */
    private void populateConnectionTypes()
    {
        BluetoothLEConnectionFactory.BLEConnectionType bleConnectionType = BluetoothLEConnectionFactory.getBLEConnectionTypeOfDevice(this);
        List<HeartRateSettings.HeartRateMode> connectionTypes = new ArrayList<HeartRateSettings.HeartRateMode>();
        if (bleConnectionType != BluetoothLEConnectionFactory.BLEConnectionType.NOT_SUPPORTED)
        {
            connectionTypes.add(HeartRateSettings.HeartRateMode.BLE);
            this.btleSupported = true;
        }
        connectionTypes.add(HeartRateSettings.HeartRateMode.BLUETOOTH);
        connectionTypes.add(HeartRateSettings.HeartRateMode.HEADSET);

        if (com.dsi.ant.a_2.a(this))
        {
            connectionTypes.add(HeartRateSettings.HeartRateMode.ANT);
        }
        this.connectionTypeAdapter = new ConnectionTypeAdapter(this, 0, connectionTypes);
        this.connectionTypesList.setAdapter(this.connectionTypeAdapter);
    }

    /**
     * While the flag is set, connect routines that look at isUpdatingMode do not open pickers.
     * Bluetooth modes fall back to DISABLED when the adapter is off, and headset mode falls back
     * when no headset is plugged in. ANT and any other mode are shown as configured with no
     * checks.
     */
    private void updateConnectionState()
    {
        // Need a flag to distinguish when updating the mode from interacting with the mode
        this.isUpdatingMode = true;
        switch (this.heartRateSettings.mode.get())
        {
        case DISABLED:
            disableHeartRate(false);
            break;
        case BLUETOOTH:
        case BLE:
            if (BluetoothAdapter.getDefaultAdapter().isEnabled())
            {
                setHeartRateMode(STATE_CONFIGURED, this.heartRateSettings.mode.get());
            }
            else
            {
                // Reset to Not Configured
                this.heartRateSettings.mode.set(HeartRateMode.DISABLED);
                setHeartRateMode(STATE_NOT_CONNECTED, this.heartRateSettings.mode.get());
            }
            break;
        case HEADSET:
            if (HeadsetDetector.isHeadsetConnected(getApplicationContext()))
            {
                setHeartRateMode(STATE_CONFIGURED, this.heartRateSettings.mode.get());
            }
            else
            {
                // Reset to Not Configured
                this.heartRateSettings.mode.set(HeartRateMode.DISABLED);
                setHeartRateMode(STATE_NOT_CONNECTED, this.heartRateSettings.mode.get());
            }
            break;
        default:
            setHeartRateMode(STATE_CONFIGURED, this.heartRateSettings.mode.get());
        }
        this.isUpdatingMode = false;
    }

    /**
     * Attaches the click listeners. The disconnect button blocks the type list for a few seconds
     * after disabling, while tapping the banner or purchase info disables right away without that
     * block.
     */
    private void findViews()
    {
        this.purchaseBannerImage = (ImageView) this.findViewById(R.id.hr_settings_purchase_banner);
        this.autoConnectCheckBox = (CheckBox) this.findViewById(R.id.chkHeartRateAutoConnectEnabled);
        this.purchaseInfoView = this.findViewById(R.id.hr_settings_purchase_info);
        this.disconnectButton = this.findViewById(R.id.btn_disconnect);
        this.disconnectLabel = (TextView) this.findViewById(R.id.btn_disconnect_label);
        this.startScanningButton = this.findViewById(R.id.btn_start_scanning);
        this.connectionTypesList = (ListView) this.findViewById(R.id.connection_types);
        this.connectionTypesList.setOnItemClickListener(this.onItemClickListener);
        this.connectionDetailsView = this.findViewById(R.id.connection_details);
        this.connectionDetailsHrTypeView = this.findViewById(R.id.connection_details_hr_type);

        if (this.showScanInActionBar)
        {
            this.startScanningButton.setVisibility(View.GONE);
        }
        else
        {
            this.startScanningButton.setVisibility(View.VISIBLE);
            this.startScanningButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startSensorConnection();
                }
            });
        }

        this.disconnectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                disableHeartRate(true);
            }
        });

        View.OnClickListener disableHeartRateListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                disableHeartRate(false);
                // disableHeartRate has already stored DISABLED and shown the search view, so this
                // second call repeats the same state and refreshes the status rows again.
                setHeartRateMode(STATE_NOT_CONNECTED, HeartRateSettings.HeartRateMode.DISABLED);

            }
        };

        this.purchaseBannerImage.setOnClickListener(disableHeartRateListener);
        this.purchaseInfoView.setOnClickListener(disableHeartRateListener);
        this.autoConnectCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The checkbox writes straight to the shared setting. onResume reads it back so
                // changes made elsewhere show up when returning to this screen.
                SettingsHeartRateActivity.this.heartRateSettings.autoConnectEnabled.set(((CheckBox) v).isChecked());
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.autoConnectCheckBox.setChecked(this.heartRateSettings.autoConnectEnabled.get());
        // Refreshes the sensor rows for the stored mode, which may have changed while the activity
        // was in the background.
        this.pulseSensorViewHolder.updateStatusForMode(this.heartRateSettings.mode.get());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Paired with registerSensorEvents in onCreate, so the listener stays registered for the
        // whole life of the activity, including while paused.
        unregisterSensorEvents();
    }

    /**
     * Each registration links an event type to a handler name from EventMethod. The public
     * onSensorValueReceived and onSensorStatusChanged below are not called from within this class.
     */
    private void registerSensorEvents()
    {
        EventManager.getInstance().register(this, EventMethod.SENSOR_VALUE_RECEIVED.getName(), ProcessedSensorEvent.class);
        EventManager.getInstance().register(this, EventMethod.SENSOR_STATUS_CHANGED.getName(), SensorStatusEvent.class);
    }

    private void unregisterSensorEvents()
    {
        EventManager.getInstance().unregister(this, ProcessedSensorEvent.class);
        EventManager.getInstance().unregister(this, SensorStatusEvent.class);
    }

    /**
     * May be called off the UI thread, so the popup is posted with runOnUiThread. Events for other
     * sensor categories, or with a quality code not above POOR's code, are ignored.
     */
    public void onSensorStatusChanged(final SensorStatusEvent event)
    {
        if (event.getSensorCategory() == SourceCategory.HEART_RATE)
        {
            final int signalStrength = event.getQuality().getCode();
            if (signalStrength > Sensor.SensorQuality.SourceQuality.POOR.getCode())
            {
                this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showPairingPopup(SettingsHeartRateActivity.this.heartRateSettings.mode.get());
                    }
                });
            }
        }
    }

    /**
     * Bluetooth and BLE get a dialog whose body is HTML loaded into a WebView. Each other mode
     * gets the generic dialog built by DialogHelper.
     */
    private void showPairingPopup(final HeartRateSettings.HeartRateMode mode)
    {
        if (mode == HeartRateSettings.HeartRateMode.BLE || mode == HeartRateSettings.HeartRateMode.BLUETOOTH)
        {
            View contentView = LayoutInflater.from(SettingsHeartRateActivity.this).inflate(R.layout.popup_webview, null, false);
            ((TextView) contentView.findViewById(R.id.popup_webview_title)).setText(R.string.hr_pairing_failed);
            WebView wv = (WebView) contentView.findViewById(R.id.popup_webview_webview);

            String content = "";
            if (mode == HeartRateMode.BLUETOOTH)
            {
                content = getString(R.string.hr_pairing_failed_content_legacy_bluetooth);
            }
            else
            {
                content = getString(R.string.weak_gps_content);
            }

            // The string resource is turned into HTML by AppUtils.formatHtml and loaded as UTF-8,
            // and the text encoding setting is also set to UTF-8.
            wv.loadDataWithBaseURL("sportsapp://sportsapp.example", AppUtils.formatHtml(content), "text/html", "utf-8", null);
            wv.getSettings().setDefaultTextEncodingName("utf-8");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            builder.setPositiveButton(android.R.string.ok, null);
            DialogHelper.showDialog(this, builder.create());
        }
        else
        {
            // other modes get a generic connection error dialog
            DialogHelper.showDialog(SettingsHeartRateActivity.this, DialogHelper.createDialog(SettingsHeartRateActivity.this, R.string.connect_sensor, R.string.bluetooth_heart_rate_connection_error, R.string.ok));
        }
    }

    /**
     * Only heart-rate source types are passed on, and their data is cast to RawHeartRateData.
     * Values from any other sensor are dropped.
     */
    public void onSensorValueReceived(final ProcessedSensorEvent<?> event)
    {
        switch (event.getSensorType())
        {
        case HEART_RATE_BLUETOOTH_POLAR:
        case HEART_RATE_BLUETOOTH_ZEPHYR:
        case HEART_RATE_HEADSET:
        case HEART_RATE_ANTPLUS:
        case HEART_RATE_BLE:
            onSensorDataReceived((RawHeartRateData) event.getSensorData());
            break;
        default:
            break;
        }
    }

    /**
     * Null data is ignored. When the stored mode is already DISABLED, a late reading triggers one
     * more sensor reset instead of a display update. Both paths run on the UI thread because they
     * touch views.
     */
    public void onSensorDataReceived(final RawHeartRateData sensorData)
    {
        if (sensorData != null)
        {
            if (this.heartRateSettings.mode.get() == HeartRateMode.DISABLED)
            {
                // hr data was received, however, hr mode was changed to disabled before that => disable this hr data
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        sendSensorConfigChange(HeartRateMode.DISABLED);
                    }
                });
            }
            else
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        SettingsHeartRateActivity.this.pulseSensorViewHolder.updateSensorDisplay(sensorData);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Code 1 is the Bluetooth-enable prompt: on success the connection flow starts again,
        // which now finds the adapter on; on refusal the mode is disabled and a toast explains.
        // Code 2 shows the paired-device picker whatever the result.
        switch (requestCode)
        {
        case 1:
            if (resultCode == Activity.RESULT_OK)
            {
                startSensorConnection();
            }
            else
            {
                disableHeartRate(false);
                Toast.makeText(this, R.string.bt_not_enabled, Toast.LENGTH_SHORT).show();
            }
            break;
        case 2:
            showDevicePicker();
            break;
        // The returned address is stored as preferred before the BLE configuration event fires, so
        // it is already set when that event is handled. Any other result, including back with no
        // pick, disables heart rate.
        case REQUEST_CONNECT_DEVICE:
            // When LE Device List Activity returns with a device to connect
            if (resultCode == Activity.RESULT_OK && data != null)
            {
                // Get the device MAC address
                String address = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
                Logger.debug("HR-settings", "Starting HR sensor with adress: " + address);
                // Connect over BLE
                this.heartRateSettings.preferredDeviceAddress.set(address);
                SensorConfigurationChangedEvent event = new SensorConfigurationChangedEvent(SourceType.HEART_RATE_BLE, SourceCategory.HEART_RATE);
                EventManager.getInstance().fire(event);
                setHeartRateMode(STATE_CONNECTED, HeartRateSettings.HeartRateMode.BLE);

            }
            else
            {
                disableHeartRate(false);
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the given mode and updates the screen for the given state.
     */
    public void setHeartRateMode(final int state, final HeartRateMode mode)
    {
        if (state == HEART_RATE_MODE_SERVICE)
        {
            sendSensorConfigChange(mode);
        }
        this.heartRateSettings.mode.set(mode);
        this.pulseSensorViewHolder.updateStatusForMode(mode);
        switch (state)
        {
        case STATE_NOT_CONNECTED:
            showSensorSearch();
            break;
        case STATE_CONNECTED:
            // Rebuilds the options menu so the scan item picks up the current scanMenuVisible
            // value.
            supportInvalidateOptionsMenu();
            showConnectedState(mode, false, false, false);
            break;
        case STATE_CONNECTED_DISCONNECTABLE:
            showConnectedState(mode, false, true, false);
            break;
        case STATE_CONFIGURED:
            showConnectedState(mode, true, false, true);
            break;
        case HEART_RATE_MODE_SERVICE:
            startModeService(mode);
            break;
        default:
            break;
        }
    }

    /**
     * Starts the background service, then shows the type list and hides the details, disconnect
     * button and scan action while the connect routine for the chosen mode runs. DISABLED has no
     * case and so starts no connection.
     */
    private void startModeService(final HeartRateMode mode)
    {
        startService(new Intent(this, DradatroService.class));
        this.connectionTypesList.setVisibility(View.VISIBLE);
        this.connectionDetailsView.setVisibility(View.GONE);
        this.disconnectButton.setVisibility(View.GONE);
        setScanMenuVisible(false);

        switch (mode)
        {
        case BLUETOOTH:
            connectBluetooth();
            break;
        case BLE:
            connectBle();
            break;
        case HEADSET:
            connectHeadset();
            break;
        case ANT:
            connectAntPlus();
            break;
        }
    }

    /**
     * STATE_CONNECTED hides both the disconnect button and scan. STATE_CONNECTED_DISCONNECTABLE
     * shows the button labelled Disconnect. STATE_CONFIGURED shows scan and the same button
     * labelled Cancel. Whatever the label, the button calls disableHeartRate(true).
     */
    private void showConnectedState(HeartRateMode mode, boolean scanEnabled, boolean showDisconnectButton, boolean showCancel)
    {
        this.purchaseInfoView.setVisibility(View.GONE);
        this.purchaseBannerImage.setVisibility(View.GONE);
        this.connectionTypesList.setVisibility(View.GONE);
        this.connectionDetailsView.setVisibility(View.VISIBLE);
        // The details header uses the same binding as a list row, so the chosen mode looks the
        // same in both places.
        this.connectionTypeAdapter.bindModeView(mode, this.connectionDetailsHrTypeView);
        if (showDisconnectButton || showCancel)
        {
            this.disconnectButton.setVisibility(View.VISIBLE);
            if (showDisconnectButton)
            {
                this.disconnectLabel.setText(R.string.disconnect);
            }
            else
            {
                this.disconnectLabel.setText(android.R.string.cancel);
            }
        }
        else
        {
            this.disconnectButton.setVisibility(View.GONE);
        }
        setScanMenuVisible(scanEnabled);
        // BLE shows the auto-connect checkbox only when the factory reports support. All other
        // modes always show it.
        if (mode == HeartRateMode.BLE)
        {
            boolean autoConnectSupported = BluetoothLEConnectionFactory.isAutoConnectSupported(this);
            this.autoConnectCheckBox.setVisibility(autoConnectSupported ? View.VISIBLE : View.GONE);
        }
        else
        {
            this.autoConnectCheckBox.setVisibility(View.VISIBLE);
        }
    }


    private void showSensorSearch()
    {
        this.purchaseInfoView.setVisibility(View.VISIBLE);
        this.purchaseBannerImage.setVisibility(View.VISIBLE);
        this.connectionTypesList.setVisibility(View.VISIBLE);
        this.connectionDetailsView.setVisibility(View.GONE);
        this.disconnectButton.setVisibility(View.GONE);
        setScanMenuVisible(false);
    }

    /**
     * In action bar mode only the flag and menu item change. In inline mode the scan button is
     * shown or hidden directly.
     */
    private void setScanMenuVisible(boolean visible)
    {
        if (this.showScanInActionBar)
        {
            this.scanMenuVisible = visible;
            if (this.scanMenuItem != null)
            {
                this.scanMenuItem.setVisible(visible);
            }
        }
        else
        {
            this.startScanningButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void connectBle()
    {
        // The mode is already stored by setHeartRateMode at this point, so this call resets the
        // sensor only for DISABLED. The device list opens only outside updateConnectionState.
        sendSensorConfigChange(HeartRateMode.BLE);
        if (!this.isUpdatingMode)
        {
            startSensorConnection();
        }
    }

    /**
     * A reset event fires for DISABLED, or when the mode differs from the stored one. For example,
     * stored BLE and new HEADSET resets, while stored BLE and new BLE does not. After a reset the
     * display shows "not available".
     */
    final void sendSensorConfigChange(final HeartRateMode mode)
    {
        // Resets the heart rate sensor configuration when disabling or switching to another mode
        if (mode.equals(HeartRateMode.DISABLED) || !mode.equals(this.heartRateSettings.mode.get()))
        {
            SensorConfigurationChangedEvent configChangedEvent = new SensorConfigurationChangedEvent(SourceType.NOT_SET, SourceCategory.HEART_RATE, true);
            EventManager.getInstance().fire(configChangedEvent);
            this.pulseSensorViewHolder.updateSensorDisplay(null);
        }
    }

    /**
     * Branches on the stored mode, so setHeartRateMode must have stored it first. A disabled
     * adapter leads to the enable prompt, and onActivityResult code 1 calls back here once it is
     * enabled.
     */
    final void startSensorConnection()
    {
        if (this.heartRateSettings.mode.get().equals(HeartRateMode.BLE))
        {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
            {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 1);
            }
            else
            {
                Intent serverIntent = new Intent(this, BluetoothLEDeviceListActivity.class);
                // Tells the device list which BLE sensor type to scan for, sent as its int value.
                serverIntent.putExtra("BLE_SENSOR_TYPE", AbstractBluetoothLEConnection.BleSensorType.HEART_RATE.asInt());
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            }
        }
        else
        {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
            {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 1);
            }
            else
            {
                showDevicePicker();
            }
        }
    }

    /**
     * A preferred address counts as usable only if it is non-null, non-empty and longer than two
     * characters. In that case the classic Bluetooth configuration event fires at once. Otherwise
     * the paired-device picker opens, unless isUpdatingMode is set.
     */
    private void connectBluetooth()
    {
        sendSensorConfigChange(HeartRateMode.BLUETOOTH);
        if (BluetoothAdapter.getDefaultAdapter() == null)
        {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
        }
        else
        {
            // During updateConnectionState the adapter check is bypassed, so a stored address is
            // used even while Bluetooth is off.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled() || this.isUpdatingMode)
            {
                if (this.heartRateSettings.preferredDeviceAddress.get() != null && !this.heartRateSettings.preferredDeviceAddress.get().equals("") && this.heartRateSettings.preferredDeviceAddress.get().length() > 2)
                {
                    SensorConfigurationChangedEvent event = new SensorConfigurationChangedEvent(SourceType.HEART_RATE_BLUETOOTH_POLAR, SourceCategory.HEART_RATE);
                    EventManager.getInstance().fire(event);
                }
                else
                {
                    if (!this.isUpdatingMode)
                    {
                        showDevicePicker();
                    }
                }
            }
            else
            {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 1);
            }
        }
    }

    /**
     * Both the ANT+ plugins package and the ANT radio service with versionCode at least 40000 must
     * be present. If either is missing, heart rate is disabled and a dialog names what is missing.
     */
    private void connectAntPlus()
    {
        // check if ANT and ANT plugins are installed on device

        PackageInfo antRadioVersion = AppUtils.getPackageInfo(getApplicationContext(), "com.dsi.ant.service.socket");
        final boolean hasAntPlugins = AppUtils.isPackageInstalled(getApplicationContext(), "com.dsi.ant.plugins.antplus");
        boolean hasAntRadio = antRadioVersion != null && antRadioVersion.versionCode >= 40000; // package version 4.0.0 or above needed
        if (!hasAntPlugins || !hasAntRadio)
        {
            disableHeartRate(false);
            String dialogContent = getString(R.string.ant_dependency_missing_body,
                    (hasAntPlugins ? "ANT Radio Service (04.00.00+)" : "ANT+ Plugins"));
            MessageHelper.createDialog(this,
                    getString(R.string.ant_dependency_missing_title),
                    dialogContent,
                    getString(R.string.go_to_store),
                    new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The store button opens the page for the same package named in the
                            // dialog.
                            if (!hasAntPlugins)
                            {
                                AppUtils.openStorePage(getApplicationContext(), "com.dsi.ant.plugins.antplus");
                            }
                            else
                            {
                                AppUtils.openStorePage(getApplicationContext(), "com.dsi.ant.service.socket");
                            }
                        }
                    },
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // cancelled => enable scan button again
                            SettingsHeartRateActivity.this.startScanningButton.setVisibility(View.VISIBLE);
                        }
                    }).show();
        }
        else
        {
            // Both packages are present, so the ANT+ source is configured and the screen switches
            // to the connected state.
            SensorConfigurationChangedEvent event = new SensorConfigurationChangedEvent(SourceType.HEART_RATE_ANTPLUS, SourceCategory.HEART_RATE);
            EventManager.getInstance().fire(event);
            setHeartRateMode(STATE_CONNECTED, HeartRateSettings.HeartRateMode.ANT);
        }
    }

    /**
     * Clears the preferred address first, then sets it to an empty string only when a headset is
     * detected. The headset source is configured and shown as connected. Otherwise a dialog is
     * shown and heart rate is disabled.
     */
    private void connectHeadset()
    {
        sendSensorConfigChange(HeartRateMode.HEADSET);
        this.heartRateSettings.preferredDeviceAddress.set(null);
        if (HeadsetDetector.isHeadsetConnected(getApplicationContext()))
        {
            this.heartRateSettings.preferredDeviceAddress.set("");

            SensorConfigurationChangedEvent event = new SensorConfigurationChangedEvent(SourceType.HEART_RATE_HEADSET, SourceCategory.HEART_RATE);
            EventManager.getInstance().fire(event);
            supportInvalidateOptionsMenu();
            setHeartRateMode(STATE_CONNECTED, HeartRateSettings.HeartRateMode.HEADSET);
        }
        else
        {
            // Device headset not connected
            DialogHelper.showDialog(this, DialogHelper.createDialog(this, R.string.heart_rate, R.string.heart_rate_headset_not_connected, R.string.ok));
            disableHeartRate(false);
        }
    }

    /**
     * Lists the paired devices collected by BluetoothDeviceScanner, with names and addresses in
     * two parallel arrays that share each index. The dialog cannot be dismissed with back or an
     * outside tap, so the user must choose a device, open the system Bluetooth settings or cancel.
     */
    public void showDevicePicker()
    {
        List<String> deviceNames = new ArrayList<String>();
        List<String> deviceAddresses = new ArrayList<String>();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null)
        {
            // With no Bluetooth adapter both lists stay empty, and the dialog shows only its title
            // and buttons.
            BluetoothDeviceScanner.collectPairedDevices(mBluetoothAdapter, deviceNames, deviceAddresses);
        }

        final String[] nameArray = (String[]) deviceNames.toArray(new String[deviceNames.size()]);
        final String[] adressArray = (String[]) deviceAddresses.toArray(new String[deviceAddresses.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.heartRateBluetoothSettingsPairDevices), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
                // Leaving for the system settings disables heart rate without blocking the type
                // list, so the user can pick a mode right away after pairing.
                SettingsHeartRateActivity.this.disableHeartRate(false);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                SettingsHeartRateActivity.this.disableHeartRate(true);
            }
        });

        builder.setCancelable(false);
        builder.setTitle(getString(R.string.heartRateBluetoothSettingsDeviceSelection));
        builder.setItems(nameArray, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                // The picked index selects the address from the parallel array. connectBluetooth
                // then finds a stored address and fires the classic Bluetooth configuration event.
                SettingsHeartRateActivity.this.heartRateSettings.preferredDeviceAddress.set(adressArray[item]);
                SettingsHeartRateActivity.this.connectBluetooth();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * setHeartRateMode stores DISABLED first, so the following sendSensorConfigChange always fires
     * the reset. The preferred address is cleared and the update flag is dropped.
     */
    private void disableHeartRate(boolean showConnectSensor)
    {
        this.setHeartRateMode(STATE_NOT_CONNECTED, HeartRateSettings.HeartRateMode.DISABLED);
        sendSensorConfigChange(HeartRateMode.DISABLED);
        this.heartRateSettings.preferredDeviceAddress.set("");
        this.isUpdatingMode = false;
        this.autoConnectCheckBox.setVisibility(View.GONE);
        this.pulseSensorViewHolder.updateStatusForMode(HeartRateMode.DISABLED);

        // Only the disconnect and cancel paths ask for this. The list stays disabled for 5000 ms,
        // and postDelayed runs the re-enable on the UI thread.
        if (showConnectSensor)
        {
            supportInvalidateOptionsMenu();
            // Block the connection type list for a while
            this.connectionTypesList.setEnabled(false);
            this.connectionTypesList.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Re-enable after 5 seconds
                    SettingsHeartRateActivity.this.connectionTypesList.setEnabled(true);
                }
            }, 5000);
        }
    }

    /**
     * Owns the status rows. Mode changes set pulseSensorState on the activity, and data updates
     * read it back to decide which rows to fill.
     */
    class PulseSensorViewHolder
    {
        private TextView statusText;
        private TextView nameText;
        private TextView heartRateText;
        private TextView batteryText;
        private View batteryLayout;
        private View nameLayout;
        private View sensorLayout;

        public PulseSensorViewHolder(Activity parent)
        {
            this.statusText = (TextView) parent.findViewById(R.id.pulse_sensor_status);
            this.nameText = (TextView) parent.findViewById(R.id.pulse_sensor_name);
            this.heartRateText = (TextView) parent.findViewById(R.id.current_heart_rate);
            this.batteryText = (TextView) parent.findViewById(R.id.battery_status);

            this.batteryLayout = parent.findViewById(R.id.battery_status_layout);
            this.nameLayout = parent.findViewById(R.id.pulse_sensor_name_layout);
            this.sensorLayout = parent.findViewById(R.id.pulse_sensor_layout);
        }


        /**
         * DISABLED resets every text to "-" and hides the sensor block. Each other mode sets the
         * rows to show for that connection type. Only HEADSET also sets a status text, and the
         * other connected modes leave the earlier texts in place.
         */
        public void updateStatusForMode(HeartRateMode mode)
        {
            switch (mode)
            {
            case DISABLED:
                SettingsHeartRateActivity.this.pulseSensorState = SENSOR_STATE_DISABLED;
                this.batteryText.setText("-");
                this.heartRateText.setText("-");
                this.nameText.setText("-");
                this.statusText.setText("-");
                this.batteryLayout.setVisibility(View.VISIBLE);
                this.sensorLayout.setVisibility(View.GONE);
                break;
            case BLUETOOTH:
                SettingsHeartRateActivity.this.pulseSensorState = SENSOR_STATE_BLUETOOTH;
                this.batteryLayout.setVisibility(View.VISIBLE);
                this.nameLayout.setVisibility(View.VISIBLE);
                this.sensorLayout.setVisibility(View.VISIBLE);
                break;
            case BLE:
                SettingsHeartRateActivity.this.pulseSensorState = SENSOR_STATE_BLE;
                this.batteryLayout.setVisibility(View.GONE);
                // BLE hides the name row. The other sensor modes show it again.
                this.nameLayout.setVisibility(View.GONE);
                this.sensorLayout.setVisibility(View.VISIBLE);
                break;
            case HEADSET:
                SettingsHeartRateActivity.this.pulseSensorState = SENSOR_STATE_HEADSET;
                this.statusText.setText(R.string.settings_heart_rate_headset_listening);
                this.batteryLayout.setVisibility(View.GONE);
                this.nameLayout.setVisibility(View.VISIBLE);
                this.sensorLayout.setVisibility(View.VISIBLE);
                break;
            case ANT:
                SettingsHeartRateActivity.this.pulseSensorState = SENSOR_STATE_ANT;
                this.batteryLayout.setVisibility(View.GONE);
                this.nameLayout.setVisibility(View.VISIBLE);
                this.sensorLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }

        /**
         * A null reading or a negative heart rate counts as no data. A valid reading while the
         * state is disabled changes nothing. In ANT state the name row is left as it was, but
         * status, heart rate and battery are still filled.
         */
        private void updateSensorDisplay(final RawHeartRateData sensorData)
        {
            // DATA AVAILABLE?
            if (sensorData == null || sensorData.getHeartRate() < 0)
            {
                this.statusText.setText(R.string.settings_heart_rate_not_connected);
                this.heartRateText.setText(R.string.settings_heart_rate_not_available);
                this.batteryText.setText(R.string.settings_heart_rate_not_available);
                this.nameText.setText(R.string.settings_heart_rate_not_available);
            }
            else
            {
                if (SettingsHeartRateActivity.this.pulseSensorState != SENSOR_STATE_DISABLED)
                {
                    if (SettingsHeartRateActivity.this.pulseSensorState == SENSOR_STATE_BLUETOOTH || SettingsHeartRateActivity.this.pulseSensorState == SENSOR_STATE_BLE)
                    {
                        // Bluetooth and BLE handled identically
                        if (sensorData.hasSensorInfo())
                        {
                            SensorInfo sensorInfo = sensorData.getSensorInfo();
                            this.nameText.setText(sensorInfo.getName());
                        }
                        else
                        {
                            this.nameText.setText(R.string.settings_heart_rate_not_available);
                        }
                    }
                    else if (SettingsHeartRateActivity.this.pulseSensorState == SettingsHeartRateActivity.SENSOR_STATE_HEADSET)
                    {
                        // Headset
                        String headsetId = SettingsHeartRateActivity.this.getString(R.string.settings_heart_rate_pulse_sensor_uncoded);
                        // The first headset status entry must parse to 0 to 15 and is shown
                        // one-based. For example, "3" shows as "4". Out-of-range or non-numeric
                        // values keep the uncoded label, and a parse failure is logged.
                        if (sensorData.getHeadsetStatus() != null && sensorData.getHeadsetStatus().length > 0)
                        {
                            try
                            {
                                int headsetIdSource = Integer.parseInt(sensorData.getHeadsetStatus()[0]);

                                if (headsetIdSource >= 0 && headsetIdSource <= 15)
                                {
                                    headsetId = String.valueOf(headsetIdSource + 1);
                                }
                            }
                            catch (NumberFormatException e)
                            {
                                Logger.error("sportsapp", "could not parse sportsapp hr headset status", e);
                            }
                        }
                        this.nameText.setText(headsetId);
                    }
                    this.statusText.setText(R.string.settings_heart_rate_connected);
                    this.heartRateText.setText(String.valueOf(sensorData.getHeartRate()));
                    // The battery value is shown as reported with a percent sign added. No range
                    // check is done.
                    this.batteryText.setText(sensorData.getBatteryStatus() + "%");
                }

            }
        }
    }

    /**
     * Adapter over the available modes. bindModeView is also used by showConnectedState for the
     * details header.
     */
    class ConnectionTypeAdapter extends ArrayAdapter<HeartRateSettings.HeartRateMode>
    {
        LayoutInflater inflater;

        public ConnectionTypeAdapter(Context context, int resource, List<HeartRateSettings.HeartRateMode> connectionTypes)
        {
            super(context, resource, connectionTypes);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getPosition(HeartRateSettings.HeartRateMode item)
        {
            // Overridden so a missing mode returns position 0 rather than ArrayAdapter's usual -1.
            return findModePosition(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when one is given, and otherwise inflates the row layout. This
            // is why resource id 0 passed to the constructor is never used.
            View view = convertView != null ? (View) convertView : this.inflater.inflate(R.layout.list_item_heart_rate_mode, null);
            HeartRateSettings.HeartRateMode mode = getItem(position);
            bindModeView(mode, view);
            return view;
        }

        /**
         * Bluetooth and BLE hide the name and show a logo icon. Headset and ANT show a name and
         * hide the icon, and ANT clears the sub-name. DISABLED has no case and leaves the view
         * unchanged.
         */
        public void bindModeView(final HeartRateSettings.HeartRateMode mode, final View view)
        {
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView subName = (TextView) view.findViewById(R.id.name_sub);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            switch (mode)
            {
            case BLUETOOTH:
                name.setVisibility(View.GONE);
                subName.setText(R.string.heart_rate_legacy_bluetooth);
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.ic_logo_bluetooth);
                break;
            case BLE:
                name.setVisibility(View.GONE);
                subName.setText(R.string.settings_heart_rate_ble);
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.ic_logo_ble);
                break;
            case HEADSET:
                name.setVisibility(View.VISIBLE);
                name.setText(R.string.heart_rate_dongle_frequency);
                subName.setText(R.string.settings_heart_rate_headset);
                icon.setVisibility(View.GONE);
                break;
            case ANT:
                name.setVisibility(View.VISIBLE);
                name.setText(R.string.settings_heart_rate_ant);
                subName.setText("");
                icon.setVisibility(View.GONE);
                break;
            default:
                break;

            }
        }

        /**
         * Linear search comparing enum identity. It returns 0 when the mode is not in the list, so
         * callers cannot tell "first row" from "not found".
         */
        public int findModePosition(HeartRateSettings.HeartRateMode item)
        {
            for (int i = 0; i < getCount(); i++)
            {
                HeartRateSettings.HeartRateMode mode = getItem(i);
                if (mode == item)
                {
                    return i;
                }
            }
            return 0;
        }
    }

}
