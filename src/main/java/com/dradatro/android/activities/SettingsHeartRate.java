/*
 * Runs the settings screen where the user picks the heart-rate source: none, classic Bluetooth,
 * headset, ANT+ or Bluetooth LE. The chosen mode and device address live in the shared view
 * model's HeartRateSettings, and each choice stops the previous sensor with a NOT_SET
 * configuration event before firing one for the new source. Sensor readings and status changes
 * come in through EventManager and are shown on the UI thread. onCreate replays the stored mode
 * through the same click path with isInitializing set, so several prompts are skipped, and onPause
 * writes the radio state back. Device choice uses activity results: 1 to enable Bluetooth, 2 for
 * system Bluetooth settings, 10 for the BLE device list.
 */
package com.dradatro.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.headset.detection.HeadsetDetector;
import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.base.DradatroFragmentActivity;
import com.dradatro.android.ble.AbstractBluetoothLEConnection;
import com.dradatro.android.ble.BluetoothLEConnectionFactory;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.app.AppType;
import com.dradatro.android.common.util.log.Logger;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.SensorInfo;
import com.dradatro.android.events.EventType;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.events.sensor.SensorStatusEvent;
import com.dradatro.android.layout.DialogUtil;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.sensor.SensorConstants.SensorSource;
import com.dradatro.android.sensor.SensorConstants.SensorStatus;
import com.dradatro.android.sensor.SensorConstants.SensorType;
import com.dradatro.android.sensor.data.heartrate.HeartRateData;
import com.dradatro.android.service.impl.HeartRateService;
import com.dradatro.android.util.BluetoothUtil;
import com.dradatro.android.util.UrlUtil;
import com.dradatro.android.viewmodel.HeartRateSettings;
import com.dradatro.android.viewmodel.HeartRateSettings.HeartRateMode;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for every source radio except disabled, and for the scan button and
 * purchase text. It is registered with EventManager for processed sensor values and status events
 * in onCreate, and removed in onDestroy.
 */
public class SettingsHeartRate extends DradatroFragmentActivity implements View.OnClickListener
{
	private RadioButton disabledRadioButton;
	private RadioButton bluetoothRadioButton;
	private RadioButton headsetRadioButton;
	private RadioButton antRadioButton;
	private RadioButton bleRadioButton;
	private CheckBox autoConnectCheckBox;
	private TextView pulseSensorText;
	private TextView pulseSensorNameText;
	private LinearLayout pulseSensorNameLayout;
	private TextView currentHeartRateText;
	private TextView batteryStatusText;
	private LinearLayout batteryStatusLayout;
	/**
	 * The label works as state: while it reads scan_for_devices a click starts a scan, and any
	 * other text makes a click disable heart rate and reconnect.
	 */
	Button scanDevicesButton;
	private LinearLayout additionalContainer;
	private TextView pulseSensorNameSettingText;
	private TextView purchaseInfoText;
	private View feedbackView;
	/**
	 * Used only as the view that the delayed re-enable of the radios is posted on.
	 */
	private View radioGroupView;

	// 1 = headset, 2 = bluetooth, 3 = disabled, 4 = ANT+, 5 = BLE
	private int sensorModeCode = 3;
	/**
	 * True only while onCreate replays the stored mode. selectBleMode and selectBluetoothMode
	 * check it to skip opening the scan, the Bluetooth-enable request and the device dialog, and
	 * disableHeartRate resets it to false.
	 */
	private boolean isInitializing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_heart_rate);
		// findViews must run before bindClickListeners, because the listeners are attached to the
		// fields it fills.
		this.findViews();
		this.bindClickListeners();
		this.registerSensorEvents();

		if (com.dsi.ant.a_2.a(this))
		{
			this.antRadioButton.setVisibility(View.VISIBLE);
		}

		// The BLE radio is removed from the layout when the factory reports that this device has
		// no BLE support.
		if (BluetoothLEConnectionFactory.getBLEConnectionTypeOfDevice(this) == BluetoothLEConnectionFactory.BLEConnectionType.NOT_SUPPORTED)
		{
			this.bleRadioButton.setVisibility(View.GONE);
		}

		// The flag is raised only around the replay, so later taps by the user get the full
		// prompts.
		this.isInitializing = true;
		this.selectRadioForMode();
		this.isInitializing = false;

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue;
		switch (item.getItemId())
		{
			// The action-bar up arrow closes the screen and consumes the event; other items go to
			// the base class.
			case android.R.id.home:
				this.finish();
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}

	/**
	 * Sends the stored mode through the same onClick path a tap takes, so the sensor is started
	 * exactly as on a tap. Example: stored BLE calls onClick on the BLE radio, then selectBleMode,
	 * then applyModeChange(BLE), which fires no stop because the mode is unchanged; the scan is
	 * skipped because isInitializing is true. DISABLED goes straight to disableHeartRate without a
	 * scan.
	 */
	private void selectRadioForMode()
	{
		HeartRateSettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings();
		switch (settings.mode.get())
		{
			case DISABLED:
				this.disableHeartRate(false);
				break;
			case BLUETOOTH:
				this.onClick(findViewById(R.id.radio_hr_bluetooth));
				break;
			case HEADSET:
				this.onClick(findViewById(R.id.radio_hr_headset));
				break;
			case ANT:
				this.onClick(findViewById(R.id.radio_hr_ant));
				break;
			case BLE:
				this.onClick(findViewById(R.id.radio_hr_ble));
				break;
		}
	}

	private void bindClickListeners()
	{
		// The disabled radio bypasses onClick, so prepareSensorChange and the service start do not
		// run for it.
		this.disabledRadioButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				disableHeartRate(false);
			}
		});

		this.bluetoothRadioButton.setOnClickListener(this);
		this.headsetRadioButton.setOnClickListener(this);
		this.antRadioButton.setOnClickListener(this);
		this.bleRadioButton.setOnClickListener(this);
		this.scanDevicesButton.setOnClickListener(this);
		this.purchaseInfoText.setOnClickListener(this);
	}

	private void findViews()
	{
		this.disabledRadioButton = (RadioButton) this.findViewById(R.id.radio_hr_disabled);
		this.bluetoothRadioButton = (RadioButton) this.findViewById(R.id.radio_hr_bluetooth);
		this.headsetRadioButton = (RadioButton) this.findViewById(R.id.radio_hr_headset);
		this.antRadioButton = (RadioButton) this.findViewById(R.id.radio_hr_ant);
		this.bleRadioButton = (RadioButton) this.findViewById(R.id.radio_hr_ble);
		this.autoConnectCheckBox = (CheckBox) this.findViewById(R.id.chkHeartRateAutoConnectEnabled);
		this.pulseSensorText = (TextView) this.findViewById(R.id.pulse_sensor);
		this.pulseSensorNameText = (TextView) this.findViewById(R.id.pulse_sensor_name);
		this.pulseSensorNameLayout = (LinearLayout) this.findViewById(R.id.pulse_sensor_name_layout);
		this.currentHeartRateText = (TextView) this.findViewById(R.id.current_heart_rate);
		this.batteryStatusText = (TextView) this.findViewById(R.id.battery_status);
		this.batteryStatusLayout = (LinearLayout) this.findViewById(R.id.battery_status_layout);
		this.scanDevicesButton = (Button) this.findViewById(R.id.button_scan_devices);
		this.pulseSensorNameSettingText = (TextView) this.findViewById(R.id.settings_heartRate_pulse_sensor_name);
		this.additionalContainer = (LinearLayout) this.findViewById(R.id.hr_additional_container);
		// The name row is forced visible here whatever the layout declares.
		this.pulseSensorNameLayout.setVisibility(View.VISIBLE);
		this.purchaseInfoText = (TextView) this.findViewById(R.id.hr_settings_purchase_info);
		this.radioGroupView = this.findViewById(R.id.radiogroup_hr);
		this.feedbackView = this.findViewById(R.id.feedback);

		// The Biking app type shows the shop-bike description; every other app type gets the
		// generic purchase hint.
		if (((DradatroConfiguration)(ApplicationStatus.getInstance().getConfiguration())).getAppType() == AppType.Biking)
		{
			this.purchaseInfoText.setText(this.getString(R.string.settings_description_shop_bike));
		}
		else
		{
			this.purchaseInfoText.setText(this.getString(R.string.hrm_purchase_info));
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The service is started on every resume. The radios are then re-synced from the stored
		// mode, which may have changed while the screen was paused.
		this.startService(new Intent(this, HeartRateService.class));
		this.updateUiForMode();
		// The checkbox is loaded from settings here and written back in saveModeSettings.
		this.autoConnectCheckBox.setChecked(DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().autoConnectEnabled.get());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Saving on pause keeps the stored mode in line with whatever radio is checked when the
		// user leaves.
		this.saveModeSettings();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Listeners stay registered while the activity is paused, so readings keep updating its
		// views until it is destroyed.
		this.unregisterSensorEvents();
	}

	private void registerSensorEvents()
	{
		EventManager.getInstance().registerListener(this, EventType.SENSOR_VALUE_RECEIVED.getName(), ProcessedSensorEvent.class);
		EventManager.getInstance().registerListener(this, EventType.SENSOR_STATUS_CHANGED.getName(), SensorStatusEvent.class);
	}

	private void unregisterSensorEvents()
	{
		EventManager.getInstance().unregisterListener(this, ProcessedSensorEvent.class);
		EventManager.getInstance().unregisterListener(this, SensorStatusEvent.class);
	}

	public void onSensorStatusChanged(SensorStatusEvent event)
	{
		SensorType type = event.getSensorType();
		// Only heart-rate statuses whose code is above POOR refresh the UI; all other status
		// events are ignored.
		if (type == SensorType.HEART_RATE && event.getStatus().getCode() > SensorStatus.Quality.POOR.getCode())
		{
			this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					updateUiForMode();
				}
			});
		}
	}

	/**
	 * Only the five heart-rate sources are handled; any other source falls through the switch. The
	 * cast relies on those sources carrying HeartRateData.
	 */
	public void onSensorValueReceived(ProcessedSensorEvent<?> event)
	{
		SensorSource source = event.getSensorSource();
		switch (source)
		{
			case HEART_RATE_BLUETOOTH_POLAR:
			case HEART_RATE_BLUETOOTH_ZEPHYR:
			case HEART_RATE_HEADSET:
			case HEART_RATE_ANTPLUS:
			case HEART_RATE_BLE:
				this.handleSensorData((HeartRateData) event.getSensorData());
				break;
		}
	}

	public void handleSensorData(final HeartRateData data)
	{
		// A null reading is dropped entirely, so the display keeps its last values.
		if (data != null)
		{
			// A reading that arrives while the stored mode is DISABLED fires the stop event again.
			// The stop and the display update are posted to the UI thread because events may come
			// from another thread.
			final HeartRateMode currentMode =  DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().mode.get();

			this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (currentMode.equals(HeartRateMode.DISABLED))
					{
						applyModeChange(HeartRateMode.DISABLED);
					}
					updateSensorDisplay(data);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 1 comes back from the Bluetooth-enable request. If the user agreed, the scan button
		// is clicked again; if not, heart rate is disabled and a reconnect is started.
		switch (requestCode)
		{
			case 1:
				if (resultCode == Activity.RESULT_OK)
				{
					this.scanDevicesButton.performClick();
				}
				else
				{
					Toast.makeText(this, R.string.bt_not_enabled, Toast.LENGTH_SHORT).show();
					this.disableHeartRate(true);
				}
				break;
			case 2:
				// Code 2 comes back from the system Bluetooth settings, and the paired-device list
				// is reopened so a newly paired sensor can be chosen.
				this.showDeviceSelectionDialog();
				break;
			case 10:
				// Code 10 comes back from the BLE device list, which returns the address as a
				// string extra. It is stored, a BLE configuration event is fired, and the
				// connection is started. A cancelled or empty result disables heart rate without
				// scanning.
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					String selectedDeviceAddress = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
					Logger.info("HR-settings", "Starting HR sensor with adress: " + selectedDeviceAddress);
					DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().preferredDeviceAddress.set(selectedDeviceAddress);

					SensorConfigurationChangedEvent sensorEvent = new SensorConfigurationChangedEvent(SensorSource.HEART_RATE_BLE, SensorType.HEART_RATE);
					EventManager.getInstance().fire(sensorEvent);

					this.connectHeartRate();
				}
				else
				{
					this.disableHeartRate(false);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps the stored mode to sensorModeCode, the checked radio and panel visibility. The scan
	 * button is visible only for BLUETOOTH and BLE, and the battery row only for DISABLED and
	 * BLUETOOTH. onClick ends with this call, so the visibility set here is what remains after a
	 * tap.
	 */
	private void updateUiForMode()
	{
		HeartRateSettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings();
		switch (settings.mode.get())
		{
			case DISABLED:
				this.sensorModeCode = 3;
				this.disabledRadioButton.setChecked(true);
				this.setAdditionalContainerVisible(false);
				this.scanDevicesButton.setVisibility(View.INVISIBLE);
				this.batteryStatusLayout.setVisibility(View.VISIBLE);
				break;
			case BLUETOOTH:
				this.sensorModeCode = 2;
				this.bluetoothRadioButton.setChecked(true);
				this.setAdditionalContainerVisible(true);
				this.scanDevicesButton.setVisibility(View.VISIBLE);
				this.batteryStatusLayout.setVisibility(View.VISIBLE);
				break;
			case HEADSET:
				this.sensorModeCode = 1;
				this.headsetRadioButton.setChecked(true);
				this.setAdditionalContainerVisible(true);
				this.pulseSensorText.setText(R.string.settings_heart_rate_headset_listening);
				this.scanDevicesButton.setVisibility(View.INVISIBLE);
				this.batteryStatusLayout.setVisibility(View.GONE);
				break;
			case ANT:
				this.sensorModeCode = 4;
				this.antRadioButton.setChecked(true);
				this.setAdditionalContainerVisible(true);
				// ANT shows the same listening text as the headset mode.
				this.pulseSensorText.setText(R.string.settings_heart_rate_headset_listening);
				this.scanDevicesButton.setVisibility(View.INVISIBLE);
				this.batteryStatusLayout.setVisibility(View.GONE);
				break;
			case BLE:
				this.sensorModeCode = 5;
				this.bleRadioButton.setChecked(true);
				this.setAdditionalContainerVisible(true);
				this.scanDevicesButton.setVisibility(View.VISIBLE);
				this.batteryStatusLayout.setVisibility(View.GONE);
				break;
		}
	}

	private void saveModeSettings()
	{
		// The radios are tested in the order disabled, Bluetooth, ANT, BLE. If none of these is
		// checked, HEADSET is saved.
		HeartRateMode mode = this.disabledRadioButton.isChecked() ? HeartRateMode.DISABLED : (this.bluetoothRadioButton.isChecked() ? HeartRateMode.BLUETOOTH : (this.antRadioButton.isChecked() ? HeartRateMode.ANT : (this.bleRadioButton.isChecked() ? HeartRateMode.BLE : HeartRateMode.HEADSET)));
		DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().autoConnectEnabled.set(this.autoConnectCheckBox.isChecked());
		DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().mode.set(mode);
	}

	@Override
	public void onClick(View v)
	{
		// Every click, including the purchase text and the scan button, first prepares the sensor
		// change and starts the service.
		this.prepareSensorChange();

		this.startService(new Intent(this, HeartRateService.class));

		switch (v.getId())
		{
			case R.id.hr_settings_purchase_info:
				// A German-language default locale opens the German shop page; every other
				// language opens the English one.
				if ("de".equalsIgnoreCase(Locale.getDefault().getLanguage()))
				{
					UrlUtil.openUrl((Context) this, "https://shop.example/de/empfaenger-brustgurt");
				}
				else
				{
					UrlUtil.openUrl((Context) this, "https://shop.example/en/receiver-heart-rate-monitor");
				}
				break;
			case R.id.radio_hr_headset:
				this.selectHeadsetMode();
				this.findViewById(R.id.feedback).setVisibility(View.VISIBLE);
				break;
			case R.id.radio_hr_bluetooth:
				this.selectBluetoothMode();
				this.findViewById(R.id.feedback).setVisibility(View.VISIBLE);
				break;
			case R.id.radio_hr_ant:
				this.selectAntMode();
				this.findViewById(R.id.feedback).setVisibility(View.VISIBLE);
				break;
			case R.id.radio_hr_ble:
				this.selectBleMode();
				// The feedback view appears for headset, Bluetooth and ANT. For BLE it appears
				// only when the factory reports auto-connect support.
				this.findViewById(R.id.feedback).setVisibility(BluetoothLEConnectionFactory.isAutoConnectSupported(this) ? View.VISIBLE : View.GONE);
				break;
			case R.id.button_scan_devices:
				// Old readings are cleared before a scan so the panel shows not connected until
				// new data arrives.
				this.updateSensorDisplay((HeartRateData) null);
				this.onScanDevicesClicked();
				break;
		}
		// Runs after every branch, so radios and panels follow the mode that the select methods
		// just stored.
		this.updateUiForMode();
	}

	private void selectBleMode()
	{
		// applyModeChange must run before the new mode is stored. It compares against the stored
		// mode, so swapping these two lines would never stop the old sensor on a switch. The same
		// order holds in every select method.
		this.applyModeChange(HeartRateMode.BLE);
		DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().mode.set(HeartRateMode.BLE);
		this.pulseSensorNameSettingText.setText(this.getString(R.string.settings_heart_rate_pulse_sensor_name));
		this.scanDevicesButton.setVisibility(View.VISIBLE);
		this.batteryStatusLayout.setVisibility(View.VISIBLE);
		if (!this.isInitializing)
		{
			// Re-enters onClick with the scan button, which prepares the change and starts the
			// service again, then opens the BLE scan because the stored mode is now BLE.
			this.onClick(this.scanDevicesButton);
		}
	}

	private void setAdditionalContainerVisible(boolean visible)
	{
		if (visible)
		{
			this.additionalContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			this.additionalContainer.setVisibility(View.GONE);
		}
	}

	private void updateSensorDisplay(HeartRateData sensorData)
	{
		// A negative heart rate counts as no data and shows not connected. With sensorModeCode 3
		// (disabled), a valid reading changes nothing. In ANT mode (4) the name is left alone, but
		// status, rate and battery are updated.
		if (sensorData != null && sensorData.getHeartRate() >= 0)
		{
			if (this.sensorModeCode != 3)
			{
				if (this.sensorModeCode == 2 || this.sensorModeCode == 5)
				{
					// In Bluetooth and BLE modes the name comes from the sensor info, or shows not
					// available when none is attached.
					if (sensorData.hasSensorInfo())
					{
						SensorInfo sensorInfo = sensorData.getSensorInfo();
						this.pulseSensorNameText.setText(sensorInfo.getName());
					}
					else
					{
						this.pulseSensorNameText.setText(R.string.settings_heart_rate_not_available);
					}
				}
				else if (this.sensorModeCode == 1)
				{
					// Headset mode shows the uncoded text unless the first status value parses as
					// a channel. Example: "7" shows 8, "16" or "-1" keep the uncoded text, and "x"
					// logs a warning and keeps it too.
					String sensorStatus = this.getString(R.string.settings_heart_rate_pulse_sensor_uncoded);

					if (sensorData.getStatusValues() != null && sensorData.getStatusValues().length > 0)
					{
						try
						{
							// the headset reports channels 0-15, they are shown as 1-16
							int channelInt = Integer.parseInt(sensorData.getStatusValues()[0]);
							if (channelInt >= 0 && channelInt <= 15)
							{
								channelInt++;
								sensorStatus = String.valueOf(channelInt);
							}
						}
						catch (NumberFormatException e)
						{
							Logger.warn("acmefit", "could not parse acmefit hr headset status", e);
						}
					}

					this.pulseSensorNameText.setText(sensorStatus);
				}

				this.pulseSensorText.setText(R.string.settings_heart_rate_connected);
				this.currentHeartRateText.setText(String.valueOf(sensorData.getHeartRate()));
				// The battery level is shown with a percent sign, so 80 becomes "80%".
				this.batteryStatusText.setText(sensorData.getBatteryLevel() + "%");
			}
		}
		else
		{
			// A null or negative reading resets all four fields.
			this.pulseSensorText.setText(R.string.settings_heart_rate_not_connected);
			this.currentHeartRateText.setText(R.string.settings_heart_rate_not_available);
			this.batteryStatusText.setText(R.string.settings_heart_rate_not_available);
			this.pulseSensorNameText.setText(R.string.settings_heart_rate_not_available);
		}
	}

	/**
	 * DISABLED always fires the stop event. Any other mode fires it only when it differs from the
	 * stored mode. Example: stored ANT and a choice of BLE stops the sensor and clears the
	 * display, while a choice of BLE with BLE stored changes nothing.
	 */
	private void applyModeChange(final HeartRateMode newMode)
	{
		// stop the current sensor when disabling or when switching to another mode
		if (newMode.equals(HeartRateMode.DISABLED) || !newMode.equals(DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().mode.get()))
		{
			final SensorConfigurationChangedEvent event = new SensorConfigurationChangedEvent(SensorSource.NOT_SET, SensorType.HEART_RATE, true);
			EventManager.getInstance().fire(event);
			this.updateSensorDisplay((HeartRateData) null);

			// The label is reset so the next scan-button click scans instead of disabling.
			this.scanDevicesButton.setText(R.string.scan_for_devices);
		}
	}

	private void onScanDevicesClicked()
	{
		// Whether a click scans or disables depends only on the button's current label.
		if (this.scanDevicesButton.getText().equals(this.getString(R.string.scan_for_devices)))
		{
			// Scan for BLE devices
			if (DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().mode.get().equals(HeartRateMode.BLE))
			{
				// If Bluetooth is off, the enable request is sent with code 1, and its result
				// clicks this button again. Otherwise the BLE device list opens with code 10 and
				// is asked for heart-rate sensors.
				if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
				{
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 1);
				}
				else
				{
					Intent serverIntent = new Intent(this, BluetoothLEDeviceListActivity.class);
					serverIntent.putExtra("BLE_SENSOR_TYPE", AbstractBluetoothLEConnection.BleSensorType.HEART_RATE.asInt());
					startActivityForResult(serverIntent, 10);
				}
			}

			// Scan for Bluetooth devices
			else
			{
				// The classic path shows a toast when there is no adapter, asks to enable
				// Bluetooth when it is off, and otherwise lists the paired devices.
				if (BluetoothAdapter.getDefaultAdapter() == null)
				{
					Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
				}
				else if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
				{
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 1);
				}
				else
				{
					new SensorConfigurationChangedEvent(SensorSource.HEART_RATE_BLUETOOTH_POLAR, SensorType.HEART_RATE);
					this.showDeviceSelectionDialog();
				}
			}
		}
		else
		{
			// Any label other than scan_for_devices disables heart rate and then reconnects.
			this.disableHeartRate(true);
		}
	}

	private void selectBluetoothMode()
	{
		this.applyModeChange(HeartRateMode.BLUETOOTH);
		DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().mode.set(HeartRateMode.BLUETOOTH);

		// With no adapter, only the toast is shown; the label text, scan button and battery row
		// are left unchanged.
		if (BluetoothAdapter.getDefaultAdapter() == null)
		{
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
		}
		else
		{
			// While initializing, an adapter that is off does not prompt, so control falls through
			// to using the stored address.
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled() && !this.isInitializing)
			{
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1);
			}
			else
			{
				HeartRateSettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings();

				// A stored address counts only if it is non-null, non-empty and longer than two
				// characters. Example: "AB" is ignored, and the device dialog opens instead unless
				// the screen is initializing.
				if (settings.preferredDeviceAddress.get() != null && !settings.preferredDeviceAddress.get().equals("") && settings.preferredDeviceAddress.get().length() > 2)
				{
					SensorConfigurationChangedEvent sensorEvent = new SensorConfigurationChangedEvent(SensorSource.HEART_RATE_BLUETOOTH_POLAR, SensorType.HEART_RATE);
					EventManager.getInstance().fire(sensorEvent);
				}
				else
				{
					if (!this.isInitializing)
					{
						this.showDeviceSelectionDialog();
					}
				}
			}
			this.pulseSensorNameSettingText.setText(this.getString(R.string.settings_heart_rate_pulse_sensor_name));
			this.scanDevicesButton.setVisibility(View.VISIBLE);
			this.batteryStatusLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * ANT needs no device choice, so the old sensor is stopped and the ANT source is fired right
	 * away.
	 */
	private void selectAntMode()
	{
		this.applyModeChange(HeartRateMode.ANT);
		DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().mode.set(HeartRateMode.ANT);

		SensorConfigurationChangedEvent event = new SensorConfigurationChangedEvent(SensorSource.HEART_RATE_ANTPLUS, SensorType.HEART_RATE);
		EventManager.getInstance().fire(event);
	}

	private void selectHeadsetMode()
	{
		this.applyModeChange(HeartRateMode.HEADSET);
		// The address is cleared to null first and set to an empty string only when a headset is
		// connected.
		DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().preferredDeviceAddress.set(null);
		DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().mode.set(HeartRateMode.HEADSET);

		if (HeadsetDetector.isConnected(this.getApplicationContext()))
		{
			DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().preferredDeviceAddress.set("");
			SensorConfigurationChangedEvent sensorEvent = new SensorConfigurationChangedEvent(SensorSource.HEART_RATE_HEADSET, SensorType.HEART_RATE);
			EventManager.getInstance().fire(sensorEvent);
			this.connectHeartRate();
		}
		else
		{
			// With no headset connected, disableHeartRate stores DISABLED, so onClick's final
			// updateUiForMode checks the disabled radio. The label and visibility lines below
			// still run afterwards.
			DialogUtil.showDialog(this,
				DialogUtil.createDialog(this, R.string.heart_rate, R.string.heart_rate_headset_not_connected, R.string.ok));
			this.disableHeartRate(false);
		}

		this.pulseSensorNameSettingText.setText(this.getString(R.string.settings_heart_rate_pulse_sensor_channel));
		this.scanDevicesButton.setVisibility(View.INVISIBLE);
		this.batteryStatusLayout.setVisibility(View.GONE);
	}

	public void showDeviceSelectionDialog()
	{
		// The two lists are filled side by side: names for display and addresses for lookup. The
		// click handler indexes addresses by the list position, so both must be filled in the same
		// order. With no adapter both lists stay empty and the dialog shows only its buttons.
		List<String> listItems = new ArrayList<String>();
		List<String> addressItems = new ArrayList<String>();

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null)
		{
			BluetoothUtil.getPairedDevices(bluetoothAdapter, listItems, addressItems);
		}

		final String[] items = listItems.toArray(new String[listItems.size()]);
		final String[] addresses = addressItems.toArray(new String[addressItems.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(getString(R.string.heartRateBluetoothSettingsPairDevices), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				// Opening the system Bluetooth settings with code 2 makes onActivityResult reopen
				// this dialog when the user comes back.
				startActivityForResult(intent, 2);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{}
		});
		// The dialog can't be dismissed with back or an outside tap; the user must choose a
		// device, pair or cancel.
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.heartRateBluetoothSettingsDeviceSelection));
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				String selectedDeviceAddress = addresses[item];
				Logger.info("SettingsHeartRate", "Selected Device: " + selectedDeviceAddress);
				DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().preferredDeviceAddress.set(selectedDeviceAddress);
				SensorConfigurationChangedEvent event = new SensorConfigurationChangedEvent(SensorSource.HEART_RATE_BLUETOOTH_POLAR, SensorType.HEART_RATE);
				EventManager.getInstance().fire(event);
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Re-enables the radios after the five-second lock set by disableHeartRate.
	 */
	private Runnable enableRadiosRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			SettingsHeartRate.this.setRadioButtonsEnabled(true);
		}
	};

	private void disableHeartRate(boolean startScan)
	{
		// The radio is checked first so a later saveModeSettings also resolves to DISABLED.
		if (!this.disabledRadioButton.isChecked())
		{
			this.disabledRadioButton.setChecked(true);
		}
		// The stop event always fires here, because applyModeChange treats DISABLED as always
		// different. The stored address is then cleared to an empty string.
		this.applyModeChange(HeartRateMode.DISABLED);
		DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().mode.set(HeartRateMode.DISABLED);
		DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().preferredDeviceAddress.set("");
		this.scanDevicesButton.setText(R.string.scan_for_devices);
		this.isInitializing = false;
		this.scanDevicesButton.setVisibility(View.INVISIBLE);
		this.batteryStatusLayout.setVisibility(View.VISIBLE);
		this.feedbackView.setVisibility(View.GONE);
		this.updateUiForMode();

		// With startScan set, the connection is started and the radios are locked for 5000 ms, so
		// a second mode change can't begin during that time.
		if (startScan)
		{
			this.connectHeartRate();
			this.setRadioButtonsEnabled(false);
			this.radioGroupView.postDelayed(this.enableRadiosRunnable, 5000);
		}
	}

	/**
	 * Package-private so the anonymous runnable can toggle all five radios at once.
	 */
	final void setRadioButtonsEnabled(boolean enable)
	{
		this.disabledRadioButton.setEnabled(enable);
		this.bluetoothRadioButton.setEnabled(enable);
		this.headsetRadioButton.setEnabled(enable);
		this.antRadioButton.setEnabled(enable);
		this.bleRadioButton.setEnabled(enable);
	}
}
