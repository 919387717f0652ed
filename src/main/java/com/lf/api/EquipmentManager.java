/*
 * Connects an Android app to a fitness console over a USB accessory or Bluetooth, and relays
 * traffic between the console and a set of registered ConsoleObserver callbacks. connectAccessory
 * picks the accessory, registers the USB receiver and, once permission is held, calls bindDevice.
 * bindDevice binds DeviceConnector, and onServiceConnected then attaches this service as the
 * packet listener and sends command 15. Console packets come back through onEvent, which
 * dispatches on the command number: preset count, list and selection replies are built from the
 * presets the observers offer, stream packets are parsed into StreamData, file chunks are joined
 * into a workout result, and acks are forwarded. The observers set, the presets snapshot and the
 * connector binder are shared by all of these paths, and when autoStart is set the constructor
 * starts a simulator that drives the same callbacks without hardware.
 */
package com.lf.api;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbAccessory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.future.usb.UsbManager;
import com.lf.api.controller.bluetooth.BluetoothServer;
import com.lf.api.controller.usb.DataSet2;
import com.lf.api.controller.usb.DeviceConnector;
import com.lf.api.controller.usb.Packet;
import com.lf.api.controller.usb.UiLogger;
import com.lf.api.exceptions.DeviceNotAttachedException;
import com.lf.api.exceptions.InvalidLicenseException;
import com.lf.api.exceptions.InvalidProtocolException;
import com.lf.api.model.StreamData;
import com.lf.api.model.WorkoutInfo;
import com.lf.api.model.WorkoutResult;
import com.lf.api.model.listener.UsbEventListener;
import com.lf.api.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Service that brokers between registered ConsoleObservers and the fitness
 * console, connected over a USB accessory or Bluetooth. The current instance
 * is available through getInstance().
 */
@SuppressLint("NewApi")
public class EquipmentManager extends Service implements UsbEventListener {
	private static long retryDelayMs = 1500;

	/**
	 * A local binder.
	 */
	private final class LocalBinder extends Binder {

	};

	/**
	 * Returned from onBind; LocalBinder declares no methods, so a bound client gets a handle but
	 * no calls into the service.
	 */
	private LocalBinder binder = new LocalBinder();

	/**
	 * The data set file being received.
	 */
	private DataSet2 fileUpload = null;

	/**
	 * Plays a whole console session against the observers on its own thread, with fixed sleeps:
	 * onInit, onConnected, preset sent, one stream per second until the goal is met, a workout
	 * result, then onDisconnected. An interrupted sleep is only printed and the sequence goes on.
	 */
	private final class WorkoutSimulator extends Thread {
		@Override
		public void run() {
			super.run();

			try {
				sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			notifyInit();

			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (observers != null && observers.size() != 0) {
				Iterator<ConsoleObserver> iter = observers.iterator();
				while (iter.hasNext()) {
					ConsoleObserver consoleObserver = iter.next();
					if (consoleObserver != null) {
						consoleObserver.onConnected();
					}
				}
			}

			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Only the first preset from all observers is used; with none, goalType and goalValue
			// keep their current values (0 at start), so the stream loop below stops after one
			// tick.
			List<WorkoutInfo> presets = getPresets();
			if (presets.size() > 0) {
				WorkoutInfo preset = presets.get(0);
				try {
					sleep(3000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}

				// The preset file is Base64 XML, and the goal is read from the first
				// workout-preset element. A missing goal-type or goal-value hands null to the
				// parse call, and the NumberFormatException is caught as a RuntimeException. A
				// value parsed before that failure is kept; for example, goalType is set even when
				// goal-value is missing.
				byte[] presetFileBytes = Base64.decode(preset.getPresetFile(),
						Base64.NO_WRAP);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db;
				try {
					db = dbf.newDocumentBuilder();
					ByteArrayInputStream in = new ByteArrayInputStream(
							presetFileBytes);
					Document doc = db.parse(in);
					NodeList nodes = doc.getElementsByTagName("workout-preset");
					Element workout = (Element) nodes.item(0);
					NodeList gtypeList = workout.getElementsByTagName("goal-type");
					String gtype = null;
					if (gtypeList != null && gtypeList.getLength() > 0) {
						Element elem = (Element) gtypeList.item(0);
						gtype = elem.getFirstChild().getNodeValue();
					}
					goalType = Integer.parseInt(gtype);
					NodeList gvalList = workout.getElementsByTagName("goal-value");
					String gval = null;
					if (gvalList != null && gvalList.getLength() > 0) {
						Element elem = (Element) gvalList.item(0);
						gval = elem.getFirstChild().getNodeValue();
					}
					goalValue = Double.parseDouble(gval);

				} catch (IOException e) {
				} catch (ParserConfigurationException e) {

					e.printStackTrace();
				} catch (SAXException e) {

					e.printStackTrace();
				} catch (RuntimeException e) {

					e.printStackTrace();
				}

				// Passes the selectedPreset field, which is -1 until a command 5 packet sets it,
				// not the index of the preset parsed above.
				notifyPresetSent(selectedPreset);
			}

			// simulate workout time passage / console communication.
			StreamData streamData = null;
			double seconds = 0;
			double meters = 0;

			double calories = 0;
			double speed = 0;
			ArrayList<Double> speeds = new ArrayList<Double>();
			// streamData is null before the first tick, so the loop always runs at least once.
			// Goal types 1 to 3 end it at the goal; any other goalType ends it after one tick. Example:
			// a time goal of 600 sends elapsed 0 through 600, then stops.
			while (isGoalPending(streamData)) {

				// A fresh StreamData on each tick, so the target for the current goalType is set
				// again every time and only that one target is non-zero.
				streamData = new StreamData();
				switch (goalType) {
				case 1: // time
					streamData.setTargetSeconds(goalValue);
					break;
				case 2: // distance
					// The goal distance is scaled by 100 just as the accumulated distance is
					// below, so isGoalPending compares the two on the same scale.
					streamData.setTargetDistance(goalValue * 100);
					break;
				case 3: // calories
					streamData.setTargetCalories(goalValue);
					break;
				}

				// nextInt(7) gives 0 to 6, so the simulated speed is one of 50, 60, ... up to 110.
				speed = (random.nextInt(7) + 5) * 10.0;
				speeds.add(speed);

				// Each one-second tick adds speed/60/60/10 to the distance; at speed 60 that is
				// 0.01667, which is reported as about 1.67 once multiplied by 100. Calories grow
				// by 0.2 per tick.
				meters = meters + (((speed / 60) / 60) / 10);
				calories = calories + .2;

				streamData.setCurrentSpeed((speed));
				streamData.setAccumulatedDistance(meters * 100);
				streamData.setAccumulatedCalories(calories);
				// Elapsed seconds are set before the increment at the loop's end, so the first
				// stream reports 0.
				streamData.setElapsedSeconds(seconds);
				notifyStreamReceived(streamData);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				seconds++;
			}

			try {
				sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Average speed is the mean of all sampled speeds; for example, samples 50 and 70 give
			// 60. The empty check keeps the division from running on an empty list.
			double total = 0;
			for (Double sampledSpeed : speeds) {
				total = total + sampledSpeed;
			}

			WorkoutResult result = new WorkoutResult();
			// The raw meters value is passed in, not the value scaled by 100 that the stream
			// reported.
			result.setXml(buildWorkoutXml(calories, meters,
					speeds.isEmpty() ? 0 : total / speeds.size(), goalType,
					goalValue));
			notifyWorkoutResult(result);

			try {
				sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			notifyDisconnected();

		}
	}

	/**
	 * Set by the constructor and cleared by forceStop, so getInstance returns null before the
	 * service exists and after a forced stop.
	 */
	private static EquipmentManager instance;

	/**
	 * Read only in the constructor, so it must be set before the service instance is created to
	 * start the simulator.
	 */
	public static boolean autoStart = false;
	public volatile boolean enabled = true;
	private UsbAccessory accessory;
	private com.android.future.usb.UsbAccessory legacyAccessory;

	private DeviceConnector.ConnectorBinder connector;
	private UsbManager legacyUsbManager;

	private android.hardware.usb.UsbManager usbManager;
	private BluetoothAdapter bluetoothAdapter;
	private PendingIntent permissionIntent;
	/**
	 * Stops a second permission request while one is outstanding. It is set after
	 * requestPermission and cleared when the permission broadcast arrives, and both happen while
	 * holding the usbReceiver lock.
	 */
	private boolean permissionRequested;
	/**
	 * Token returned by connector.attach; unbindDevice hands it back to detach.
	 */
	private int bindToken;
	/**
	 * Filled from the accessory's version string in connectAccessory, and overwritten as "a.b.c"
	 * when a command 16 packet arrives.
	 */
	private String consoleVersion = "";

	/**
	 * Like every notify helper here, walks the concurrent observer set, so an observer added or
	 * removed during the walk does not break the iteration.
	 */
	private void notifyInit() {
		if (observers != null && observers.size() != 0) {
			Iterator<ConsoleObserver> iter = observers.iterator();
			while (iter.hasNext()) {
				ConsoleObserver consoleObserver = iter.next();
				if (consoleObserver != null) {
					consoleObserver.onInit();
				}
			}
		}
	}

	/**
	 * Public so that other components can report errors; within this class it carries license
	 * failures, unknown commands and file-handling exceptions.
	 */
	public final void notifyError(final Exception e) {
		if (observers != null && observers.size() != 0) {
			Iterator<ConsoleObserver> iterator = observers.iterator();
			while (iterator.hasNext()) {
				ConsoleObserver observer = iterator.next();
				if (observer != null) {
					observer.onError(e);
				}
			}
		}
	}

	/**
	 * Collects the workout presets offered by all observers.
	 */
	public final List<WorkoutInfo> getPresets() {
		// Never returns null; an empty list comes back when there are no observers or none offer
		// presets. onSendingWorkoutPreset is called twice per observer, once for the null test and
		// once for the list that is added, so it should give the same result both times.
		ArrayList<WorkoutInfo> list = new ArrayList<WorkoutInfo>();
		if (observers != null && observers.size() != 0) {
			Iterator<ConsoleObserver> iterator = observers.iterator();
			while (iterator.hasNext()) {
				ConsoleObserver observer = iterator.next();
				if (observer != null && observer.onSendingWorkoutPreset() != null) {
					list.addAll(observer.onSendingWorkoutPreset());
				}
			}
			return list;
		}
		return list;
	}

	private void notifyPresetSent(int presetIndex) {
		if (observers != null && observers.size() != 0) {
			Iterator<ConsoleObserver> iterator = observers.iterator();
			while (iterator.hasNext()) {
				ConsoleObserver observer = iterator.next();
				if (observer != null) {
					observer.onWorkoutPresetSent(presetIndex);
				}
			}
		}
	}

	/**
	 * A null StreamData is dropped here; the observers are not called.
	 */
	private void notifyStreamReceived(final StreamData data) {
		if (data != null && observers != null && observers.size() != 0) {

			Log.d("lfopen", "march3: obserservers with size:" + observers.size());
			Iterator<ConsoleObserver> iterator = observers.iterator();

			while (iterator.hasNext()) {
				ConsoleObserver observer = iterator.next();
				if (observer != null) {
					observer.onStreamReceived(data);

				}
			}

		}
	}

	/**
	 * Has no observer-count check; iterating an empty set simply calls no one.
	 */
	private void notifyWorkoutResult(final WorkoutResult result) {
		if (result != null) {
			Iterator<ConsoleObserver> iterator = observers.iterator();
			while (iterator.hasNext()) {
				ConsoleObserver observer = iterator.next();
				if (observer != null) {
					observer.onWorkoutResultReceived(result);
				}
			}
		}
	}

	/**
	 * Registered in connectAccessory for the permission result and for accessory detach. Every
	 * intent it receives first overwrites the stored accessory from the intent's extras, before
	 * the action is examined.
	 */
	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			UiLogger.getInstance(null).log("Broadcast received");
			String action = intent.getAction();
			// Below API 12 the accessory comes from the compatibility library; above that, from
			// the platform extra.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
				legacyAccessory = UsbManager.getAccessory(intent);
			} else {
				accessory = intent.getParcelableExtra(android.hardware.usb.UsbManager.EXTRA_ACCESSORY);
			}
			// With permission granted the device is bound. In either case permissionRequested is
			// cleared, so a later connectAccessory can ask again.
			if ("com.lf.api.controller.usb.USB_PERMISSION".equals(action)) {
				synchronized (this) {
					if (intent.getBooleanExtra(android.hardware.usb.UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						UiLogger.getInstance(null).log("Permission granted, connecting");
						bindDevice();
					} else {
						UiLogger.getInstance(null).log("permission denied for accessory ");
					}
					permissionRequested = false;
				}
			} else if (android.hardware.usb.UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {

				// On detach only legacyAccessory is cleared directly. The platform accessory is
				// cleared only when touching the compatibility type raises NoClassDefFoundError.
				// Observers then get onDisconnected.
				try {
					if (legacyAccessory != null) {
						legacyAccessory = null;
					}
				} catch (NoClassDefFoundError e) {
					accessory = null;
				}

				notifyDisconnected();
			} else {
				UiLogger.getInstance(null).log("ACCESSORY ELSE");
			}
		}
	};

	/**
	 * Android constructs the service itself; recording the instance here is what makes getInstance
	 * work.
	 */
	public EquipmentManager() {
		instance = this;
		if (autoStart) {
			new WorkoutSimulator().start();
		}
	}

	/**
	 * Not license-gated, unlike removeObserver. An observer that the set's comparator finds equal
	 * to one already present is not added a second time.
	 */
	public final void addObserver(final ConsoleObserver item) {
		observers.add(item);
		Log.i(TAG, "observer added... new size:" + observers.size() + "toString" + observers.toString());
	}

	private static final String TAG = "EquipmentManager";
	/**
	 * When the license check fails, the observer stays registered and every observer receives an
	 * InvalidLicenseException through onError.
	 */
	public final void removeObserver(final ConsoleObserver item) {
		if (!LicenseManager.getInstance().isLicensed()) {
			notifyError(new InvalidLicenseException(
					"Invalid developer license. Please contact https://vendor.example/help"));

		} else {
			observers.remove(item);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind first tells the observers through onConnection, and then returns the
		// method-less binder.
		if (observers != null && observers.size() != 0) {
			Iterator<ConsoleObserver> iter = observers.iterator();
			while (iter.hasNext()) {
				ConsoleObserver consoleObserver = iter.next();
				if (consoleObserver != null) {
					consoleObserver.onConnection();
				}
			}
		}
		return this.binder;
	}

	/**
	 * Called from parseStream when a paused workout reports state 1; it runs on the thread that
	 * delivered the packet, not through the handler.
	 */
	private void notifyWorkoutResume() {
		Iterator<ConsoleObserver> iterator = observers.iterator();
		while (iterator.hasNext()) {
			ConsoleObserver observer = iterator.next();
			if (observer != null) {
				observer.onWorkoutResume();
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.e("BLUETOOTHLOGIN", "EQUIPMENTMANAGER DESTROYED");
		try {
			// unregisterReceiver throws when the receiver is not registered; that exception is
			// swallowed so that destruction continues.
			unregisterReceiver(bluetoothReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	/**
	 * Tears everything down in order. Observers are cleared first, so the disconnect steps that
	 * follow notify no one. Then the Bluetooth server is stopped, the remembered device unpaired,
	 * the accessories and USB receiver dropped, the device connector unbound, and the instance
	 * cleared before stopSelf.
	 */
	public final void forceStop() {
		Log.e("BLUETOOTHLOGIN", "euipqmanager force stopped");

		this.presetListPending = false;
		if (observers != null)
			observers.clear();
		if (BluetoothServer.getInstance() != null)
			BluetoothServer.getInstance().stop();
		// Unpairs the device at bluetoothAddress when a BluetoothServer exists; the argument does
		// not affect this.
		connectBluetoothDevice(null);

		this.legacyAccessory = null;
		this.accessory = null;
		try {
			unregisterReceiver(usbReceiver);
		} catch (Exception e) {

		}
		try {
			unbindDevice();
		} catch (Exception e) {
			e.printStackTrace();
		}

		instance = null;

		stopSelf();

	}

	public static EquipmentManager getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Device type reported by the console.
	 */
	private Integer deviceTypeId = 0;

	public final Integer getDeviceTypeId() {
		return deviceTypeId;
	}

	/**
	 * Chooses between the Bluetooth flag and the accessory serial in bindDevice; connectAccessory
	 * sets it to false.
	 */
	private boolean isBluetooth = false;
	
	/**
	 * Acts only on the device whose address equals bluetoothAddress. Once that device is bonded,
	 * BluetoothServer connects to it. If its bond is removed, the address is forgotten and a
	 * connected broadcast with isFail=true tells listeners the attempt failed. A pairing request
	 * from that device is confirmed automatically.
	 */
	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, action);
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				final BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if(bluetoothAddress != null && bluetoothAddress.contentEquals(device.getAddress())) {
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						BluetoothServer.getInstance().connect(device);
					}else if(device.getBondState() == BluetoothDevice.BOND_NONE){
						bluetoothAddress = null;
						Intent bIntent = new Intent(
								"com.lf.api.FILTER_KEY_CONSOLE_BLUETOOTH_CONNECTED");
						bIntent.putExtra("isFail", true);
						sendBroadcast(bIntent);
					}
				}
			} else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
				final BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if(bluetoothAddress != null && bluetoothAddress.contentEquals(device.getAddress())) {
					BluetoothServer.confirmPairing(device);	
				}
			}
		}
	};
	/**
	 * Requires a valid license; otherwise it only reports InvalidLicenseException. Only the first
	 * accessory in the system list is used.
	 */
	public final void connectAccessory() {
		if (!LicenseManager.getInstance().isLicensed()) {
			notifyError(new InvalidLicenseException(
					"Invalid developer license. Please contact https://vendor.example/help"));
		} else {
			
			isBluetooth = false;
			this.presetListPending = true;
			// Below API 12 the compatibility library is tried first and the platform API second;
			// from API 12 on the order is reversed. A NoClassDefFoundError from one API triggers
			// the other.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
				try {
					this.legacyUsbManager = UsbManager
							.getInstance(EquipmentManager.this);

					com.android.future.usb.UsbAccessory[] accessories = legacyUsbManager
							.getAccessoryList();
					if (accessories != null) {
						legacyAccessory = accessories[0];
						consoleVersion = legacyAccessory.getVersion();

						Log.e("LFOPEN", "ACCESSORY COUNT:"
								+ accessories.length + ", consolenameversion:" + consoleVersion);
					}
				} catch (NoClassDefFoundError er) {

					usbManager = (android.hardware.usb.UsbManager) getSystemService(Context.USB_SERVICE);
					UsbAccessory[] accessories = usbManager.getAccessoryList();
					if (accessories != null) {
						accessory = accessories[0];
						consoleVersion = accessory.getVersion();

						Log.e("LFOPEN", "ACCESSORY COUNT:"
								+ accessories.length + ", consolenameversion:" + consoleVersion);
					}
				}

			} else {
				try {
					usbManager = (android.hardware.usb.UsbManager) getSystemService(Context.USB_SERVICE);
					UsbAccessory[] accessories = usbManager.getAccessoryList();
					if (accessories != null) {
						accessory = accessories[0];
						consoleVersion = accessory.getVersion();

						Log.e("LFOPEN", "ACCESSORY COUNT:"
								+ accessories.length + ", consolenameversion:" + consoleVersion);
					}
				} catch (Exception e) {
					// Any ordinary exception from the platform lookup is reported as an
					// "incompatibleDevice" error; NoClassDefFoundError is an Error, so it reaches
					// the next catch instead.
					notifyError(new Exception("incompatibleDevice"));
				} catch (NoClassDefFoundError er) {

					this.legacyUsbManager = UsbManager
							.getInstance(EquipmentManager.this);

					com.android.future.usb.UsbAccessory[] accessories = legacyUsbManager
							.getAccessoryList();
					if (accessories != null) {
						legacyAccessory = accessories[0];
						consoleVersion = legacyAccessory.getVersion();

						Log.e("LFOPEN", "ACCESSORY COUNT:"
								+ accessories.length + ", consolenameversion:" + consoleVersion);
					}
				}
			}

			// The permission result comes back as this broadcast. The receiver is registered
			// before any requestPermission call below, so the result cannot arrive unheard.
			permissionIntent = PendingIntent.getBroadcast(
					EquipmentManager.this, 0, new Intent("com.lf.api.controller.usb.USB_PERMISSION"),
					0);
			IntentFilter filter = new IntentFilter("com.lf.api.controller.usb.USB_PERMISSION");
			filter.addAction(android.hardware.usb.UsbManager.ACTION_USB_ACCESSORY_DETACHED);
			registerReceiver(usbReceiver, filter);

			// Observers get onInit before it is known whether an accessory is attached.
			notifyInit();
			// check USB
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
				// Re-reads the accessory list to confirm that the chosen accessory is still
				// present; if it is not, the accessory is cleared and DeviceNotAttachedException
				// is reported.
				com.android.future.usb.UsbAccessory[] raccessories = UsbManager
						.getInstance(EquipmentManager.this)
						.getAccessoryList();
			accessoryAttached = false;
			for (int i = 0; raccessories != null && i < raccessories.length
					&& !accessoryAttached; i++) {
				if (raccessories[i].equals(legacyAccessory)) {
					accessoryAttached = true;
				}
			}

			if (!accessoryAttached) {
				legacyAccessory = null;
				notifyError(new DeviceNotAttachedException());
			}

			if (legacyAccessory != null) {
				// If permission is already held, the device is bound at once; otherwise permission
				// is requested at most once until the broadcast answers.
				if (UsbManager.getInstance(EquipmentManager.this).hasPermission(
						legacyAccessory)) {
					bindDevice();
				} else {
					UiLogger.getInstance(null).log("get new permission");
					synchronized (usbReceiver) {
						if (!permissionRequested) {
							UsbManager.getInstance(
									EquipmentManager.this)
									.requestPermission(legacyAccessory,
											permissionIntent);
							permissionRequested = true;
						}
					}
				}
			} else {
				notifyError(new DeviceNotAttachedException());

			}
		} else {
			try{
				
				// The same check and permission flow on the platform API; any exception in this
				// block is swallowed without a report.
				android.hardware.usb.UsbManager usbManager1 = (android.hardware.usb.UsbManager) getSystemService(Context.USB_SERVICE);
											UsbAccessory[] raccessories = usbManager1
						.getAccessoryList();

				accessoryAttached = false;
				for (int i = 0; raccessories != null && i < raccessories.length
						&& !accessoryAttached; i++) {
					if (raccessories[i].equals(accessory)) {
						accessoryAttached = true;
					}
				}

				if (!accessoryAttached) {
					accessory = null;
					notifyError(new DeviceNotAttachedException());
				}

				if (accessory != null) {
					if (((android.hardware.usb.UsbManager) getSystemService(Context.USB_SERVICE))
							.hasPermission(accessory)) {
						bindDevice();
					} else {
						UiLogger.getInstance(null).log("get new permission");
						synchronized (usbReceiver) {
							if (!permissionRequested) {
								((android.hardware.usb.UsbManager) getSystemService(Context.USB_SERVICE))
										.requestPermission(accessory,
												permissionIntent);
								permissionRequested = true;
							}
						}
					}
				} else {
					notifyError(new DeviceNotAttachedException());
				}
			}catch(Exception e){
				
			}
				
			}
		}
	}


	/**
	 * If true, we are waiting for the presetlist to be sent from the user.
	 */
	private volatile boolean presetListPending = false;

	@Override
	public final void onEvent(final Packet packet) {
		switch (packet.command) {
		case 1: // preset count request
			Log.e("lfopen_autologin", " GET PRESET");
			new Thread() {
				public void run() {
					// Looper.prepare is needed before anything on this thread creates a Handler.
					// Looper.loop() runs the work queued on this thread, then a posted quit ends
					// it, so the thread finishes.
					Looper.prepare();

					if (packet != null) {
						// The device type is a big-endian short from the first two values; for
						// example, 0x00 and 0x20 give 32.
						ByteBuffer bb = ByteBuffer.allocate(2);
						bb.put((byte) packet.data[0]);
						bb.put((byte) packet.data[1]);
						bb.getShort(0);
						deviceTypeId = Integer.valueOf(bb.getShort(0));
						UiLogger.getInstance(null).log("requestForPresetlist:" + deviceTypeId);
					} else {
						presetListPending = true;
					}

					// Replaces the presets snapshot with what the observers offer now. Commands 3
					// and 5 index into this snapshot, so a command 1 must come before them.
					presets.clear();
					List<WorkoutInfo> appPresets = getPresets();
					if (appPresets.size() > 0) {
						presets.addAll(appPresets);
					}
					try {
						int count = presets.size();
						// The count goes out as a length packet; a failed send is only logged.
						Packet sizePacket = Packet.lengthPacket(count);
						connector.send(sizePacket);
						UiLogger.getInstance(null).log("sizeSent number of prelists:" + count);
					} catch (Exception e) {
						UiLogger.getInstance(null).log("error sendling presetcount:"
								+ e.getMessage());
					}

					new Handler().post(new Runnable() {
						public void run() {
							Looper.myLooper().quit();
						}
					});
					Looper.loop();
				}
			}.start();

			break;
		case 3: // preset list request
			// range1 is the first preset index and range2 the number of presets, each a big-endian
			// short; for example, values 0,2,0,3 ask for presets 2, 3 and 4.
			ByteBuffer bb = ByteBuffer.allocate(2);
			bb.put((byte) packet.data[0]);
			bb.put((byte) packet.data[1]);
			short range1 = bb.getShort(0);
			bb = ByteBuffer.allocate(2);
			bb.put((byte) packet.data[2]);
			bb.put((byte) packet.data[3]);
			short range2 = bb.getShort(0);
			int[] header = ByteUtils.toInts("Android CardioQuest", 2);
			header[0] = 0;
			header[1] = 0;
			int[] message = buildPresetData(range1, range2);
			// The reply uses command 4 and carries the concatenated name entries built by
			// buildPresetData.
			Packet small = new Packet((byte) 4, message);

			connector.send(small);
			break;
		case 5: // workout select
			List<com.lf.api.controller.Packet> payloads = new ArrayList<com.lf.api.controller.Packet>();
			try {

				bb = ByteBuffer.allocate(2);
				bb.put((byte) packet.data[0]);
				bb.put((byte) packet.data[1]);
				// An index outside the snapshot leaves the switch at once, with no reply and no
				// notifyPresetSent.
				selectedPreset = bb.getShort(0);
				if (selectedPreset < 0 || selectedPreset >= presets.size()) {
					break;
				}

				String workXml = ByteUtils
						.decodeBase64(presets.get(selectedPreset)
								.getPresetFile());
				Log.e("console", "deviceTypeId" + deviceTypeId);
				Log.e("console", "previous" + workXml);

				// A preset may carry the placeholder anywhere, and every occurrence is replaced.
				// Otherwise only the first <device-type> value is rewritten. Text around that tag
				// is kept as it is.
				if (workXml.contains("REPLACE_ME_DEVICE_TYPE")) {
					workXml = workXml.replace("REPLACE_ME_DEVICE_TYPE",
							deviceTypeId + "");
				} else {
					workXml = workXml
							.replaceFirst(
									"(<device-type>)(\\d+)(<\\/device-type>)",
									"<device-type>" + deviceTypeId
											+ "</device-type>");
				}
				Log.e("console", "afterEdit:" + workXml);

				// The XML is encoded with the platform default charset and read in chunks of 1024
				// bytes. total adds the previous read at the top of each pass; for 1500 bytes the
				// reads are 1024, 476 and -1, so total ends at 1500.
				InputStream in = new ByteArrayInputStream(workXml.getBytes());

				int read = 0;
				int total = 0;
				do {
					UiLogger.getInstance(null).log("Reading file chunk");

					total += read;
					com.lf.api.controller.Packet p = new com.lf.api.controller.Packet();
					p.data = new byte[1024];
					read = in.read(p.data);
					p.length = read;
					if (read > 0)
						payloads.add(p);
				} while (read > 0);

				UiLogger.getInstance(null).log("Read file of length: " + total);
				// The chunks are flattened into one int array; the byte values are sign-extended,
				// so bytes of 0x80 and above become negative ints.
				int[] finalData = new int[total];
				int index = 0;
				for (com.lf.api.controller.Packet all : payloads) {

					byte[] data = all.data;

					for (int i = 0; i < all.length; i++) {
						finalData[index] = data[i];
						index++;
					}
				}
				// The reply uses command 6 and carries the whole preset XML in one packet.
				Packet workoutSelectResp = new Packet((byte) 6, finalData);

				connector.send(workoutSelectResp);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Also reached after an IOException, so observers hear about the selection even when
			// no reply was sent.
			notifyPresetSent(selectedPreset);
			break;
		case 9: // data file information
		case 11: // data file contents
			try {
				handleFileData(packet);
			} catch (Exception e) {
				notifyError(e);
			}
			break;
		case 16: // version response
			// Builds the version from the first three values; for example, 1, 5, 0 gives "1.5.0".
			consoleVersion = "" + packet.data[0] + "." + packet.data[1] + "."
					+ packet.data[2];
			break;
		case 19: // workout stream
			notifyStreamReceived(parseStream(packet));
			break;
		case 21: // units response
			notifyConsoleUnits((byte)packet.data[0]);
			break;
		case 25: // max incline response
			// The first value is the low digit and the second is weighted by 10, then the sum is
			// divided by 10; for example, 5 and 1 give 15, so 1.5.
			notifyMaxIncline(((packet.data[0] + (packet.data[1] * 10)) / 10.0));
			break;
		case 23: // max time response
			// The maximum time is the first payload value as it arrives.
			notifyMaxTime(packet.data[0]);
			break;
		case 35: // console message ack
			// Ack helpers turn a value of 1 into true and any other value into false.
			notifyMessageAck((byte)packet.data[0]);
			break;

		case 31: // level ack
			notifyLevelAck((byte) packet.data[0]);
			Log.d("sample", "lfopen ack level");
			break;
		case 27: // incline ack
			notifyInclineAck((byte) packet.data[0]);
			Log.d("sample", "lfopen ack incline");
			break;
		case 29: // watts ack
			notifyWattsAck((byte) packet.data[0]);
			Log.d("sample", "lfopen ack watts");
			break;
		case 33: // thr ack
			notifyThrAck((byte) packet.data[0]);
			Log.d("sample", "lfopen ack thr");
			break;
		case 36: // auto login
			Log.e("lfopen_autologin", "AUTOLOGIN CALLED");
			// Observers are called on a fresh thread with its own looper, as in the command 1
			// case, so the dispatching thread is not blocked.
			new Thread() {
				public void run() {
					Looper.prepare();
					if (observers != null && observers.size() != 0) {
						Iterator<ConsoleObserver> iter = observers.iterator();
						while (iter.hasNext()) {
							ConsoleObserver consoleObserver = iter.next();
							if (consoleObserver != null) {

								consoleObserver.onAutoLoginRequest();
							}
						}
					}
					new Handler().post(new Runnable() {
						public void run() {
							Looper.myLooper().quit();
						}
					});
					Looper.loop();
				}
			}.start();

			break;
		case 38: // display settings request
			Log.e("lfopen_autologin", "USER SETTINGS CALLED");
			new Thread() {
				public void run() {
					Looper.prepare();
					if (observers != null && observers.size() != 0) {
						Iterator<ConsoleObserver> iter = observers.iterator();
						while (iter.hasNext()) {
							ConsoleObserver consoleObserver = iter.next();
							if (consoleObserver != null) {

								consoleObserver.onDisplaySettingsRequest();
							}
						}
					}

					new Handler().post(new Runnable() {
						public void run() {
							Looper.myLooper().quit();
						}
					});
					Looper.loop();
				}
			}.start();

			break;
		default:
			// Commands 40 and above, or 0 and below, are reported as InvalidProtocolException;
			// unlisted commands between 1 and 39 are ignored.
			if (packet.command >= 40
					|| packet.command <= 0) {
				notifyError(new InvalidProtocolException());
			}
			break;
		}
	}

	@Override
	public final void onStreamDisconnected() {
		sendBroadcast(new Intent("com.lf.api.EquipmentManager.STREAM_DISCONNECT"));
		try {
			unbindDevice();
			Log.e("autologinbluetooth", "unbound");
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDisconnected();
	}

	private volatile int maxTime = 30;
	private volatile double userHeight = 173;
	private volatile int userWeight = 60;

	/**
	 * If true, we are currently receiving a dataset file.
	 */
	private boolean receivingFile = true;
	private Integer chunkSize = null;

	/**
	 * The xml goal type.
	 */
	private volatile int goalType = 0;
	/**
	 * The xml goal value.
	 */
	private volatile double goalValue = 0;

	private long lastUpdate = 0;

	/**
	 * Receives a file in two phases. Command 9 names it and is answered with 10. Each command 11
	 * packet is one chunk, with its index in data[0], the chunk count in data[1] and the content
	 * from data[2]. When every index has arrived, the reply is 12, the rows are joined in index
	 * order, the result is decoded as UTF-8, its dates are restamped and it goes to observers as a
	 * WorkoutResult.
	 */
	private void handleFileData(Packet packet) throws Exception {
		if (packet.command == 9) {
			// Store the announced file name and acknowledge it.
			fileUpload = new DataSet2();
			// The name is the payload with its last character dropped and spaces turned into
			// underscores, e.g. "leg day" plus one trailing byte gives "leg_day". An empty payload
			// makes substring throw; onEvent reports that through onError, and no 10 reply is sent.
			fileUpload.name = new String(ByteUtils.toBytes(packet.data),
					Charset.forName("UTF-8"));
			fileUpload.name = fileUpload.name.substring(0,
					fileUpload.name.length() - 1);
			fileUpload.name = fileUpload.name.replace(' ', '_');

			UiLogger.getInstance(null).log("Set data file name to: " + fileUpload.name);
			// Command 10 acknowledges the file name with an empty payload.
			Packet response = new Packet((byte) 10, new int[0]);
			connector.send(response);

		} else {
			if (packet.command == 11 && receivingFile) {
				// A chunk with no announced file, or shorter than 3 values, is dropped.
				if (fileUpload == null || packet.data == null
						|| packet.data.length < 3) {
					return;
				}
				chunkSize = packet.data.length - 3;
				if (fileUpload.table == null) {
					// The table is sized from the first chunk's declared count; a count of 0 or
					// less drops the chunk and leaves the table unallocated.
					if (packet.data[1] <= 0) {
						return;
					}
					fileUpload.table = new int[packet.data[1]][];
				}
				int chunkIndex = packet.data[0];
				UiLogger.getInstance(null).log("Received chunk index " + chunkIndex);
				if (chunkIndex < 0 || chunkIndex >= fileUpload.table.length) {
					return;
				}
				// count rises only when an index is filled for the first time, so a repeated chunk
				// overwrites its row without being counted twice.
				if (fileUpload.table[chunkIndex] == null) {
					fileUpload.count++;
				}
				// Copies chunkSize values starting at data[2]; a 10-value packet gives chunkSize 7
				// and copies data[2] through data[8].
				fileUpload.table[chunkIndex] = new int[chunkSize];
				System.arraycopy(packet.data, 2, fileUpload.table[chunkIndex], 0,
						chunkSize);
			}
			// Also reached by a command 11 that arrives while receivingFile is false; it then
			// stores nothing and only checks for completion.
			if (fileUpload == null || fileUpload.table == null) {
				return;
			}
			if (fileUpload.count >= fileUpload.table.length) {
				receivingFile = false;
				chunkSize = null;
				Packet response = new Packet((byte) 12, new int[0]);
				connector.send(response);
				Log.i("LFopen", "ack file data sent");
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					for (int x = 0; x < fileUpload.table.length; x++) {
						byte[] finalized = ByteUtils.toBytes(fileUpload.table[x]);
						bos.write(finalized);
					}
					byte[] result = bos.toByteArray();
					bos.close();
					WorkoutResult workoutResult = new WorkoutResult(2);

					String resultXml = new String(result, "UTF-8");
					// Runs of newlines are collapsed into one, which removes blank lines from the
					// result.
					resultXml = resultXml.replaceAll("\n+", "\n");

					Date today = new Date();
					// "Z" gives an offset such as -0800, which becomes -08:00 and is appended to
					// the local time formatted as yyyy-MM-ddTHH:mm:ss.
					String dateString = tFormat.format(today); 

					// "Z" yields +hhmm; the xml dates need +hh:mm
					try{ dateString = dateString.substring(0,3)+":"+dateString.substring(3);}catch(Exception e){e.printStackTrace();}

					String dateString2 = dateFormat.format(today);

					String newDateString = dateString2+dateString;

					// Only the first create-date, modify-date and date-time are restamped. Since
					// ".+" does not cross a newline, each match stays on one line and runs to the
					// last closing tag on that line.
					String form = resultXml.replaceFirst("<create-date>.+<\\/create-date>", "<create-date>"+newDateString+"</create-date>");
					form = form.replaceFirst("<modify-date>.+<\\/modify-date>", "<modify-date>"+newDateString+"</modify-date>");
					form =form.replaceFirst("<date-time>.+<\\/date-time>", "<date-time>"+newDateString+"</date-time>");

					Log.e("lfopen", "resultSize:"+form.length());
					Log.e("lfopen", "result:"+form);
					workoutResult.setXml(form);
					notifyWorkoutResult(workoutResult);

				} catch (FileNotFoundException e) {

					e.printStackTrace();
				} catch (IOException e) {
					UiLogger.getInstance(null).log("ERROR: Output file write failed.");
					e.printStackTrace();
				}
				// Clearing the table and re-enabling receivingFile lets the next file start with a
				// fresh table.
				fileUpload.table = null;
				receivingFile = true;
			} else {
				Log.e("LFopen", fileUpload.count + " out of "
						+ fileUpload.table.length);
			}
		}

	}

	/**
	 * Builds the command 4 payload for presets from max(range1, 0) up to the smaller of
	 * range1+range2 and the snapshot size. A range past the end gives an empty array.
	 */
	private int[] buildPresetData(int range1, int range2) {
		ArrayList<Integer> data = new ArrayList<Integer>();
		for (int i = Math.max(range1, 0); (i < range1 + range2)
				&& i < presets.size(); i++) {
			String name = "";
			try {
				// The name is the file name up to its first dot, trimmed, so "Hill Climb.xml"
				// becomes "Hill Climb". With no dot, substring throws after the assignment, and
				// the whole file name is kept. A null or empty result falls back to the workout
				// name.
				name = presets.get(i).getFileName();
				name = name.substring(0, name.indexOf(".")).trim();
			} catch (Exception e) {
			}
			if (name == null || name.length() == 0) {
				name = presets.get(i).getWorkoutName();
			}
			// the first 2 entries carry the workout index
			int[] workout1ints = ByteUtils.toInts(name, 2);
			// The index goes into the two reserved slots, high byte first; for example, i = 300
			// gives 1 and 44. Entries are appended one after another with nothing added between
			// them here.
			workout1ints[0] = i >> 8;
			workout1ints[1] = i & 0x000000ff;
			for (int value : workout1ints) {
				data.add(value);
			}
		}
		int[] finals = new int[data.size()];
		for (int j = 0; j < data.size(); j++) {
			finals[j] = data.get(j);
		}
		return finals;
	}
	@SuppressLint("NewApi")
	private void bindDevice() {

		Intent intent = new Intent(this, DeviceConnector.class);
		if(isBluetooth){
			intent.putExtra("com.lf.api.controller.usb.IS_BLUETOOTH", true);
		}
		else{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {if (legacyAccessory != null) {
			intent.putExtra("com.lf.api.controller.usb.ACCESSORY",
					legacyAccessory.getSerial());
		}
		}else{
			try{
				if (accessory != null) {
			intent.putExtra("com.lf.api.controller.usb.ACCESSORY",
					accessory.getSerial());
		}
			}catch(NoClassDefFoundError er){
				if (legacyAccessory != null) {
					intent.putExtra("com.lf.api.controller.usb.ACCESSORY",
							legacyAccessory.getSerial());
				}
			}
	}
		}
		bindService(intent, connection, BIND_AUTO_CREATE);

	}

	/**
	 * Broadcasts the disconnect, detaches with the stored token (a failure is ignored), drops the
	 * binder, disconnects the DeviceConnector singleton and unbinds. unbindService throws when
	 * nothing is bound, and every caller shown catches that.
	 */
	private void unbindDevice() throws Exception {
		sendBroadcast(new Intent("com.lf.api.FILTER_KEY_CONSOLE_DISCONNECTED"));
		if (connector != null) {
			try {
				connector.detach(bindToken);
			}catch(Exception e) {
				
			}
			connector = null;
			Log.e("BLUETOOTHLOGIN", "BINDER SET TO NULL");

		}
		DeviceConnector.getInstance().disconnect();
		unbindService(connection);
	}

	/**
	 * Counts parsed stream packets for the log line only.
	 */
	int streamCount = 0;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	private SimpleDateFormat tFormat = new SimpleDateFormat("Z");

	// Parses a workout stream packet into StreamData.
	private StreamData parseStream(Packet packet) {
		int[] payload = packet.data;
		byte[] bpayload = ByteUtils.toBytes(payload);
		Log.e("stream", ++streamCount+ ":"+ByteUtils.hexDump(bpayload.length, bpayload));
		StreamData data = new StreamData();

		ByteBuffer bb = ByteBuffer.allocate(2);
		try {
			bb = ByteBuffer.allocate(2);
			bb.put((byte) payload[1]);
			bb.put((byte) payload[2]);
			data.setElapsedSeconds(bb.getShort(0));

			bb = ByteBuffer.allocate(2);
			bb.put((byte) payload[3]);
			bb.put((byte) payload[4]);
			data.setTargetSeconds(bb.getShort(0));

			bb = ByteBuffer.allocate(2);
			bb.put((byte) payload[5]);
			bb.put((byte) payload[6]);
			data.setAccumulatedCalories(bb.getShort(0));

			bb = ByteBuffer.allocate(2);
			bb.put((byte) payload[7]);
			bb.put((byte) payload[8]);
			data.setTargetCalories(bb.getShort(0));

			bb = ByteBuffer.allocate(2);
			bb.put((byte) payload[9]);
			bb.put((byte) payload[10]);
			data.setAccumulatedDistance(bb.getShort(0));

			bb = ByteBuffer.allocate(2);
			bb.put((byte) payload[11]);
			bb.put((byte) payload[12]);
			data.setTargetDistance(bb.getShort(0));

			bb = ByteBuffer.allocate(2);
			bb.put((byte) payload[13]);
			bb.put((byte) payload[14]);
			data.setAccumulatedDistanceClimbed(Math.round(bb.getShort(0)));

			bb = ByteBuffer.allocate(2);
			bb.put((byte) payload[15]);
			bb.put((byte) payload[16]);
			data.setTargetDistanceClimbed(bb.getShort(0));

			bb = ByteBuffer.allocate(2);
			bb.put((byte) payload[17]);
			bb.put((byte) payload[18]);
			data.setCurrentSpeedRpm((int) bb.getShort(0));

			bb = ByteBuffer.allocate(2);
			bb.put((byte) payload[19]);
			bb.put((byte) payload[20]);
			data.setCurrentSpeed(bb.getShort(0));

			bb = ByteBuffer.allocate(2);
			bb.put((byte) payload[21]);
			bb.put((byte) payload[22]);
			data.setTargetSpeed(bb.getShort(0));

			data.setCurrentIncline(payload[23]);
			data.setTargetIncline(payload[24]);

			// The heart rate is made unsigned, so a byte read as -76 becomes 180.
			int heartRate = payload[25];
			if (heartRate < 0) {
				heartRate = 256 + heartRate;
			}
			data.setCurrentHeartRate(heartRate);
			data.setTargetHeartRate(payload[26]);

			bb = ByteBuffer.allocate(2);
			bb.put((byte) payload[27]);
			bb.put((byte) payload[28]);
			data.setCurrentResistance(bb.getShort(0));

			data.setCurrentLevel(payload[29]);
			UiLogger.getInstance(null).log("16");
			data.setWorkoutState(payload[30]);
		} catch (Exception e) {

		}
		// The heart-rate zones at 31 to 34 are parsed separately, so payloads without them still
		// yield the rest of the stream.
		try {
			bb = ByteBuffer.allocate(2);
			bb.put((byte) payload[31]);
			bb.put((byte) payload[32]);
			data.setElapsedHeartRateZone((int) bb.getShort(0));

			bb = ByteBuffer.allocate(2);
			bb.put((byte) payload[33]);
			bb.put((byte) payload[34]);
			data.setTargetHeartRateZone((int) bb.getShort(0));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("lopen", "exception reading hrzone" + e.getMessage());
		}
		
		// State 1 after a pause sends onWorkoutResume at once. The first state 2 marks the workout
		// paused and posts onWorkoutPaused through the handler, and later state 2 packets do not
		// repeat it. States 3 and 4 clear the paused flag without notifying anyone.
		if (workoutPaused && data.getWorkoutState() == 1) {
			notifyWorkoutResume();
			workoutPaused = false;
		}
		if (!workoutPaused && data.getWorkoutState() == 2) {

			workoutPaused = true;
			handler.post(pauseNotifier);
			
		}

		if (data.getWorkoutState() == 4 || data.getWorkoutState() == 3)
			workoutPaused = false;

		Log.e("lfopen", "streamHRZONE:"
				+ data.getElapsedHeartRateZone() + ", targetHRZOne"
				+ data.getTargetHeartRateZone());
		return data;
	}

	private boolean workoutPaused = false;
	private volatile boolean stopped = false;

	/**
	 * Bound to the Looper of the thread that constructs the service, so pauseNotifier runs there
	 * and not on the thread that received the packet.
	 */
	private Handler handler = new Handler();
	private Runnable pauseNotifier = new Runnable() {
		public void run() {
			for (Iterator<ConsoleObserver> iter = observers.iterator(); iter
					.hasNext();) {
				ConsoleObserver consoleObserver = iter.next();
				if (consoleObserver != null) {
					consoleObserver.onWorkoutPaused();
				}
			}
		}
	};

	private Random random = new Random();

	/**
	 * Returns false once the simulated stream has reached the goal set by the
	 * preset, and for any stream when the goal type is not 1 to 3; true while there is no stream
	 * yet or the goal is still open.
	 */
	private boolean isGoalPending(StreamData data) {
		if (data != null) {
			switch (goalType) {
			case 1: // time
				// Each goal is met once the accumulated value reaches its target; for example,
				// elapsed 600 against target 600 returns false.
				if (!(data.getElapsedSeconds() < data.getTargetSeconds())) {
					return false;
				}
				break;
			case 2: // distance
				if (!(data.getAccumulatedDistance() < data.getTargetDistance())) {
					return false;
				}
				break;
			case 3: // calories
				if (!(data.getAccumulatedCalories() < data.getTargetCalories())) {
					return false;
				}
				break;
			default:
				return false;
			}
		}
		return true;
	}

	/**
	 * Decodes a fixed Base64 XML template, then writes the current local time, goal type and
	 * value, and simulator totals into its elements by regex. Date, goal, elapsed-time and
	 * average-speed use replaceAll; distance and calories use replaceFirst, so only their first
	 * match changes.
	 */
	private static String buildWorkoutXml(final double calories,
			final double distance, final double avgSpeed, int goalType,
			double goalValue) {
		String result = new String(
				Base64.decode(
						"PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iVVRGLTgiPz4KPHdvcmtvdXQ+Cjx2ZXJzaW9uPjIuMDwvdmVyc2lvbj4KPGNyZWF0ZS1kYXRlPjIwMTItMDEtMTdUMjM6NTE6MDgtLTg6MDA8L2NyZWF0ZS1kYXRlPgo8bW9kaWZ5LWRhdGU+MjAxMi0wMS0xN1QyMzo1MTowOC0tODowMDwvbW9kaWZ5LWRhdGU+CjxkZXZpY2UtaW5mbz4KPG1hbnVmYWN0dXJlLWlkPjk8L21hbnVmYWN0dXJlLWlkPgo8c2VyaWFsLW5vPkFOUC0wMDAwMDY8L3NlcmlhbC1ubz4KPGRldmljZS10eXBlPjMyPC9kZXZpY2UtdHlwZT4KPHNvZnR3YXJlLXZlcj4xLjUuMC4wPC9zb2Z0d2FyZS12ZXI+CjxidWlsZC12ZXI+MTIuNC41LjI8L2J1aWxkLXZlcj4KPG9zLXZlcj5XaW5kb3dzQ0UgNS4wPC9vcy12ZXI+CjxtaWItdmVyPjQuMDA8L21pYi12ZXI+Cjxtb3Rvci1jb250cm9sbGVyLXZlcj4xLjE3PC9tb3Rvci1jb250cm9sbGVyLXZlcj4KPC9kZXZpY2UtaW5mbz4KPHZpdm8tYmxvY2s+Cjx1c2VyLWlkPjUxPC91c2VyLWlkPgo8YXNzaWduZWQtcHJvZy1pZD44MzE3NTwvYXNzaWduZWQtcHJvZy1pZD4KPGFjdGl2aXR5LWlkPjIwOTk3MzwvYWN0aXZpdHktaWQ+CjxhY3Rpdml0eS1kZWYtaWQ+MzwvYWN0aXZpdHktZGVmLWlkPgo8d29ya291dC1pZD4xMTwvd29ya291dC1pZD4KPHdvcmtvdXQtc2Vzcy1pZD4xPC93b3Jrb3V0LXNlc3MtaWQ+Cjxsb2NhdGlvbi1pZD4zMTc8L2xvY2F0aW9uLWlkPgo8c291cmNlPjA8L3NvdXJjZT4KPC92aXZvLWJsb2NrPgo8dXNlci1wcm9maWxlPgo8aGVpZ2h0IHVuaXRzPSIwIj4xNzA8L2hlaWdodD4KPHVuaXRzPjA8L3VuaXRzPgo8c3BlZWQtbGltaXQgdW5pdHM9IjAiPjE0LjE8L3NwZWVkLWxpbWl0Pgo8bGV2ZWwtbGltaXQ+MjU8L2xldmVsLWxpbWl0Pgo8L3VzZXItcHJvZmlsZT4KPHdvcmtvdXQtcHJlc2V0Pgo8cHJvZ3JhbS10eXBlPjMwPC9wcm9ncmFtLXR5cGU+Cjxnb2FsLXR5cGU+MTwvZ29hbC10eXBlPgo8Z29hbC12YWx1ZT42MDA8L2dvYWwtdmFsdWU+Cjxnb2FsLXVuaXQ+MDwvZ29hbC11bml0Pgo8L3dvcmtvdXQtcHJlc2V0Pgo8d29ya291dC1zdW1tYXJ5Pgo8ZGF0ZS10aW1lPjIwMTItMDEtMTdUMjM6NTE6MDgtLTg6MDA8L2RhdGUtdGltZT4KPGVsYXBzZWQtdGltZT4xOTwvZWxhcHNlZC10aW1lPgo8Y2Fsb3JpZXM+MTwvY2Fsb3JpZXM+CjxkaXN0YW5jZSB1bml0cz0iMCI+MC4wMjMwPC9kaXN0YW5jZT4KPGRpc3RhbmNlLWNsaW1iZWQgdW5pdHM9IjAiPjEwLjAwMDA8L2Rpc3RhbmNlLWNsaW1iZWQ+CjxhdmVyYWdlLXNwZWVkIHVuaXRzPSIwIj40LjQyMTE8L2F2ZXJhZ2Utc3BlZWQ+CjxhdmVyYWdlLXJwbT4wLjAwMDA8L2F2ZXJhZ2UtcnBtPgo8YXZlcmFnZS1sZXZlbD4wLjAwMDA8L2F2ZXJhZ2UtbGV2ZWw+CjxhdmVyYWdlLXBhY2UgdW5pdHM9IjAiPjEzOjM0PC9hdmVyYWdlLXBhY2U+CjxhdmVyYWdlLWhlYXJ0LXJhdGU+OTI8L2F2ZXJhZ2UtaGVhcnQtcmF0ZT4KPC93b3Jrb3V0LXN1bW1hcnk+Cjx3b3Jrb3V0LWRldGFpbD4KPHNwZWVkPgo8ZWxhcHNlZC1zZWNvbmRzPjAsNSw2LDcsMTEsMTIsMTMsMTUsMTYsMTcsMTgsMTk8L2VsYXBzZWQtc2Vjb25kcz4KPHNwZWVkLWNoYW5nZSB1bml0cz0iMCI+MC4wLDIuNywzLjcsNC42LDUuNSw2LjksOC4xLDcuOCw4LjEsOS4wLDQuNCwwLjA8L3NwZWVkLWNoYW5nZT4KPC9zcGVlZD4KPGRpc3RhbmNlPgo8ZWxhcHNlZC1zZWNvbmRzPjAsNiw3LDgsOSwxMCwxMSwxMiwxMywxNCwxNSwxNiwxNywxOCwxOTwvZWxhcHNlZC1zZWNvbmRzPgo8ZGlzdGFuY2UtY2hhbmdlIHVuaXRzPSIwIj4wLjAwMDAsMC4wMDA4LDAuMDAxOCwwLjAwMzEsMC4wMDQzLDAuMDA1NiwwLjAwNjksMC4wMDg0LDAuMDEwMywwLjAxMjYsMC4wMTQ4LDAuMDE3MCwwLjAxOTMsMC4wMjE3LDAuMDIzMDwvZGlzdGFuY2UtY2hhbmdlPgo8L2Rpc3RhbmNlPgo8ZGlzdGFuY2UtY2xpbWJlZD4KPGVsYXBzZWQtc2Vjb25kcz4wLDYsOCwxMCwxMiwxNCwxNSwxNiwxNywxOCwxOTwvZWxhcHNlZC1zZWNvbmRzPgo8ZGlzdGFuY2UtY2xpbWJlZC1jaGFuZ2UgdW5pdHM9IjAiPjAsMSwyLDMsNCw1LDYsNyw4LDksMTA8L2Rpc3RhbmNlLWNsaW1iZWQtY2hhbmdlPgo8L2Rpc3RhbmNlLWNsaW1iZWQ+CjxsZXZlbD4KPGVsYXBzZWQtc2Vjb25kcz4wPC9lbGFwc2VkLXNlY29uZHM+CjxsZXZlbC1jaGFuZ2U+NDwvbGV2ZWwtY2hhbmdlPgo8L2xldmVsPgo8cnBtPgo8ZWxhcHNlZC1zZWNvbmRzPjAsMSwzLDUsNiw3LDExLDEyLDE1LDE2LDE3LDE4LDE5PC9lbGFwc2VkLXNlY29uZHM+CjxycG0tY2hhbmdlPjM0LDI0LDM0LDQwLDQyLDQzLDUwLDU4LDU2LDU4LDYzLDM2LDA8L3JwbS1jaGFuZ2U+CjwvcnBtPgo8Y2Fsb3JpZXM+CjxlbGFwc2VkLXNlY29uZHM+MCwxMzwvZWxhcHNlZC1zZWNvbmRzPgo8Y2Fsb3JpZXMtY2hhbmdlPjAsMTwvY2Fsb3JpZXMtY2hhbmdlPgo8L2NhbG9yaWVzPgo8aGVhcnQtcmF0ZT4KPGVsYXBzZWQtc2Vjb25kcz4wPC9lbGFwc2VkLXNlY29uZHM+CjxoZWFydC1yYXRlLWNoYW5nZT4wPC9oZWFydC1yYXRlLWNoYW5nZT4KPC9oZWFydC1yYXRlPgo8L3dvcmtvdXQtZGV0YWlsPgo8L3dvcmtvdXQ+",
						Base64.NO_WRAP));

		Date today = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("Z");
		String dateString = sdf.format(today); 
		
		// The offset from "Z" becomes +hh:mm; for example, +0530 becomes +05:30.
		try{ dateString = dateString.substring(0,3)+":"+dateString.substring(3);}catch(Exception e){Log.e("exception er", e.toString());}
		
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss");
		String dateString2 = sdf2.format(today);
		String dateString3 = sdf3.format(today);
		
		String line1 = dateString2+"T"+dateString3+dateString;
		result = result.replaceAll(".*?().*?(<\\/create-date>)", "<create-date>" + line1 + "</create-date>");
		result = result.replaceAll(".*?().*?(<\\/modify-date>)", "<modify-date>" + line1 + "</modify-date>");
		result = result.replaceAll(".*?().*?(<\\/date-time>)", "<date-time>" + line1 + "</date-time>");
		result = result.replaceAll(".*?().*?(<\\/goal-type>)", "<goal-type>" + goalType + "</goal-type>");
		result = result.replaceAll(".*?().*?(<\\/goal-value>)", "<goal-value>" + goalValue + "</goal-value>");
		// elapsed-time is filled with goalValue, not the number of simulated seconds.
		result = result.replaceAll(".*?().*?(<\\/elapsed-time>)", "<elapsed-time>" + goalValue + "</elapsed-time>");

		result = result.replaceFirst(						
				".*?().*?(<\\/distance>)",
				"<distance units=\"0\">" + distance + "</distance>");
		result = result.replaceFirst(
				".*?().*?(<\\/calories>)",
				"<calories>" + calories + "</calories>");

		result = result
				.replaceAll(
						".*?().*?(<\\/average-speed>)",
						"<average-speed units=\"0\">" + avgSpeed
								+ "</average-speed>");
		Log.i("Equipmentmanager", result);

		return result;
	}

	/**
	 * -1 until a command 5 packet selects a preset; it is not range-checked against the snapshot
	 * at assignment time, only after.
	 */
	int selectedPreset = -1;
	/**
	 * Address of the Bluetooth device to pair with; it gates bluetoothReceiver and is cleared when
	 * that device loses its bond.
	 */
	private String bluetoothAddress;
	private void notifyConsoleUnits(byte unitId) {

		if (observers != null && observers.size() != 0) {
			Iterator<ConsoleObserver> iterator = observers.iterator();
			while (iterator.hasNext()) {
				ConsoleObserver observer = iterator.next();
				if (observer != null) {
					observer.onConsoleUnitsReceived(unitId);
				}
			}
		}

	}
	private void notifyMaxTime(final int traineeMaxTime) {

		if (observers != null && observers.size() != 0) {
			Iterator<ConsoleObserver> iterator = observers.iterator();
			while (iterator.hasNext()) {
				ConsoleObserver observer = iterator.next();
				if (observer != null) {
					observer.onConsoleMaxTimeReceived(traineeMaxTime);
				}
			}
		}

	}

	private void notifyMaxIncline(double conInfo) {

		if (observers != null && observers.size() != 0) {
			Iterator<ConsoleObserver> iterator = observers.iterator();
			while (iterator.hasNext()) {
				ConsoleObserver observer = iterator.next();
				if (observer != null) {
					observer.onConsoleMaxInclineReceived(conInfo);
				}
			}
		}

	}

	/**
	 * Returns true only when a server exists and an address is remembered, which is also the only
	 * case in which it unpairs that device.
	 */
	private boolean connectBluetoothDevice(String devAddy) {
		boolean result = false;

		if (BluetoothServer.getInstance() != null
				&& bluetoothAddress != null) {
			BluetoothServer.unpairDevice2(bluetoothAdapter
					.getRemoteDevice(bluetoothAddress));
			result = true;
		}

		return result;
	}

	private void notifyInclineAck(byte ack) {

		if (observers != null && observers.size() != 0) {
			Iterator<ConsoleObserver> iterator = observers.iterator();
			while (iterator.hasNext()) {
				ConsoleObserver observer = iterator.next();
				if (observer != null) {
					observer.onSetWorkoutInclineAckReceived(ack == 1);
				}
			}
		}

	}
	private void notifyWattsAck(byte ack) {

		if (observers != null && observers.size() != 0) {
			Iterator<ConsoleObserver> iterator = observers.iterator();
			while (iterator.hasNext()) {
				ConsoleObserver observer = iterator.next();
				if (observer != null) {
					observer.onSetWorkoutWattsAckReceived(ack == 1);
				}
			}
		}

	}
	private void notifyLevelAck(byte ack) {
		if (observers != null && observers.size() != 0) {
			Iterator<ConsoleObserver> iterator = observers.iterator();
			while (iterator.hasNext()) {
				ConsoleObserver observer = iterator.next();
				if (observer != null) {
					observer.onSetWorkoutLevelAckReceived(ack == 1);
				}
			}
		}

	}

	private void notifyThrAck(byte ack) {

		if (observers != null && observers.size() != 0) {
			Iterator<ConsoleObserver> iterator = observers.iterator();
			while (iterator.hasNext()) {
				ConsoleObserver observer = iterator.next();
				if (observer != null) {
					observer.onSetWorkoutThrAckReceived(ack == 1);
				}
			}
		}

	}
	private void notifyMessageAck(byte ack) {
		if (observers != null && observers.size() != 0) {
			Iterator<ConsoleObserver> iterator = observers.iterator();
			while (iterator.hasNext()) {
				ConsoleObserver observer = iterator.next();
				if (observer != null) {
					observer.onShowConsoleMessageAckReceived(ack == 1);
				}
			}
		}
	}

	/**
	 * Public so that other components can report a lost connection; called here on accessory
	 * detach, stream disconnect and simulator end.
	 */
	public final void notifyDisconnected() {
		if (observers != null && observers.size() != 0) {
			Iterator<ConsoleObserver> iterator = observers.iterator();
			while (iterator.hasNext()) {
				ConsoleObserver observer = iterator.next();
				if (observer != null) {
					observer.onDisconnected();
				}
			}
		}
	}

	/**
	 * Snapshot of observer presets taken on command 1; commands 3 and 5 index into it.
	 */
	private ArrayList<WorkoutInfo> presets = new ArrayList<WorkoutInfo>();

	/**
	 * Ordering carries no meaning here: the comparator returns 0 only for observers that are
	 * equals() and orders others by hash code. The concurrent set lets the notify loops iterate while observers
	 * are added or removed on other threads without a ConcurrentModificationException.
	 */
	private ConcurrentSkipListSet<ConsoleObserver> observers = new ConcurrentSkipListSet<ConsoleObserver>(
			new Comparator<ConsoleObserver>() {
				// Equal observers compare as 0. Others are ordered by hashCode, with identity hash
				// codes breaking ties.
				public int compare(ConsoleObserver first, ConsoleObserver second) {
					if (first.equals(second))
						return 0;
					int h1 = first.hashCode();
					int h2 = second.hashCode();
					if (h1 != h2)
						return h1 < h2 ? -1 : 1;
					return System.identityHashCode(first) < System.identityHashCode(second) ? -1 : 1;
				}
			});
	
		/**
		 * Completes bindDevice: stores the connector binder, attaches this service to receive
		 * packets, tells observers onConnected, broadcasts the Bluetooth connected intent when on
		 * Bluetooth, and sends command 15.
		 */
		private ServiceConnection connection = new ServiceConnection() {

			@Override
			public void onServiceConnected(final ComponentName name,
					final IBinder service) {
				// Any exception, including one from attach, is reported through onError, and
				// observers then get no onConnected.
				try {
					connector = (DeviceConnector.ConnectorBinder) service;
					bindToken = connector.attach(EquipmentManager.this);
					
					EquipmentManager lngManager = EquipmentManager
							.getInstance();
					// If forceStop has cleared the instance in the meantime, the method stops
					// here, without notifying observers or sending command 15.
					if (lngManager == null) {
						return;
					}
					
					if (lngManager.observers != null
							&& lngManager.observers.size() != 0) {

						Iterator<ConsoleObserver> iter = lngManager.observers
								.iterator();
						while (iter.hasNext()) {
							ConsoleObserver consoleObserver = iter.next();
							if (consoleObserver != null) {
								consoleObserver.onConnected();
							}
						}
					}
					if(isBluetooth)
						sendBroadcast(new Intent("com.lf.api.FILTER_KEY_CONSOLE_BLUETOOTH_CONNECTED"));
					// Command 15 with an empty payload is sent last, after observers have been
					// told that the device is connected.
					connector.send(new Packet((byte) 15,
							new int[0]));
				} catch (Exception e) {
					notifyError(e);
				}

			}

			@Override
			public void onServiceDisconnected(final ComponentName name) {
				// Only logs; connector keeps its value until unbindDevice clears it.
				Log.e("console", "deviceDriver unbound");
			}
		};

	/**
	 * Handles Bluetooth state messages with what = 1. In arg1, 2 binds the device, 1 is only
	 * logged, 0 unpairs a bonded remembered device and unbinds, and 3 shows a short toast.
	 */
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1: // state change
				Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				case 2: // connected

					Log.d(TAG, "Connected to Bluetooth Server");
					bindDevice();
					break;
				case 1: // connecting

					Log.d(TAG, "Connecting to Bluetooth Server");
					break;
				case 0: // not connected
					Log.d(TAG, "Bluetooth Server Not connected");
					if(bluetoothAddress!=null){
					BluetoothDevice addy = bluetoothAdapter.getRemoteDevice(bluetoothAddress);
					if (addy != null && addy.getBondState()== BluetoothDevice.BOND_BONDED) {
						connectBluetoothDevice(null);

					}
					}
					try {

						unbindDevice();
					}

					catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 3:
					Toast.makeText(EquipmentManager.this,
							"cannotOpenStream", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				break;
			}
		}
	};
	/**
	 * Holds the result of the reattachment check in connectAccessory.
	 */
	private boolean accessoryAttached;

}
