/*
 * Reads a Bluetooth LE speed and cadence sensor and turns each notification payload into speed,
 * cadence, running revolution totals and per-packet distance. connect takes the preferred address
 * from settings, opens a connection through the factory and registers this object as its watcher.
 * autoConnect instead starts discovery, and connect runs once discovery stops. Each payload is
 * decoded in getBikeData, which keeps baselines and totals in fields across packets; resetValues
 * clears only the baselines on each connect attempt and disconnect, while initValues (construction
 * and reset) also zeroes totals and rereads the wheel circumference. Decoded samples go out
 * through set, and connection state changes are fired as events.
 */
package com.dradatro.android.sensor.cadence;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.dradatro.android.ble.AbstractBluetoothLEConnection;
import com.dradatro.android.ble.AbstractBluetoothLEDeviceDiscovery;
import com.dradatro.android.ble.BluetoothLEConnectionFactory;
import com.dradatro.android.ble.IBluetoothLEDiscoveryWatcher;
import com.dradatro.android.ble.IBluetoothLEWatcher;
import com.dradatro.android.ble.internal.sensor.data.CombinedBikeData;
import com.dradatro.android.ble.util.CadenceCounter;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.SensorInfo;
import com.dradatro.android.events.sensor.CadenceConnectionEvent;
import com.dradatro.android.events.sensor.SensorDisconnectedEvent;
import com.dradatro.android.events.sensor.SpeedAndCadenceSampleEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorGattCharacteristics;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SpeedAndCadenceSensor extends Sensor<SpeedAndCadenceSampleEvent>
		implements IBluetoothLEDiscoveryWatcher, IBluetoothLEWatcher {
	

	
	private static final String TAG = "SpeedAndCadenceSensor";

	protected AbstractBluetoothLEConnection connection;
	protected AbstractBluetoothLEDeviceDiscovery discovery;
	protected List<CombinedBikeData> bikeDataBuffer;
	
	private SourceType currentSourceType;

	/**
	 * Used by getTimeout unless a supported auto-connect is running, in which case the
	 * auto-connect value below is used.
	 */
	public static final int SENSOR_TIMEOUT = 25000;

	public static final int SENSOR_TIMEOUT_AUTOCONNECT = 2000;

	protected static final int UPDATE_INTERVAL = 1000;

	/**
	 * Handed out by getReconnectIntervals outside a supported auto-connect; the list below is used
	 * during one.
	 */
	private static final Integer[] CONNECTION_RETRY_INTERVALS = { 5000, 10000,
			15000 };

	private static final Integer[] CONNECTION_RETRY_INTERVALS_AUTOCONNECT = {
			5000, 5000, 5000 };

	private Context context;

	/**
	 * Each flag is set once its callback delivers a non-null value and cleared by connect; sensor
	 * info is attached to samples only when all three are set.
	 */
	private boolean deviceNameRead;
	private boolean manufacturerRead;
	private boolean firmwareVersionRead;
	private String deviceName;
	private String firmwareVersion;
	private String manufacturer;

	/**
	 * True from autoConnect until the first decoded sample or a disconnect.
	 */
	private boolean isAutoConnectRunning = false;
	

	private DradatroSettingsViewModel settings;
	/**
	 * Divided by 1000 wherever it enters the speed and distance math.
	 */
	private int wheel_circumference;
	/**
	 * One counter per stream, so crank and wheel readings never go into the same counter.
	 */
	private CadenceCounter cadenceCounter;
	private CadenceCounter speedCadenceCounter;
	
	/**
	 * Last accepted values, substituted when a new cadence is negative or a new speed is out of
	 * range.
	 */
	private int lastCadence;
	private float lastSpeed;
	
	/**
	 * Crank count of the previous packet; -1 means no baseline yet.
	 */
	private int lastCrankRevolutionCount;
	
	/**
	 * Running totals that only initValues zeroes; resetValues leaves them, so they carry over
	 * reconnects.
	 */
	private int totalCrankRevolutions;
	private int totalWheelRevolutions;
	/**
	 * Wheel count of the previous accepted packet; -1 means no baseline yet.
	 */
	private int lastRevolutionCountForDistance;
	private float lastDistance;
	/**
	 * Wall-clock time of the previous packet, or -1; it bounds how many wheel revolutions one
	 * packet may add.
	 */
	private long lastTimestamp;
	
	
	
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the sensor must be
	 * created on a thread that has one.
	 */
	private Handler handler = new Handler();

	
	public SpeedAndCadenceSensor(Context context) {
		this(SourceType.SPEED_CADENCE_SENSOR, context);
	}

	public SpeedAndCadenceSensor(SourceType sourceType, Context context) {
		super(SourceCategory.CADENCE, sourceType,
				SensorConnectMoment.CONFIGURATION, SpeedAndCadenceSampleEvent.class);
		this.context = context;
		this.connected = false;
		this.bikeDataBuffer = new LinkedList<CombinedBikeData>();
		this.sensorQuality = new SensorQuality(SensorQuality.SourceQuality.INVALID, SensorQuality.SourceQuality.EXCELLENT);
		initValues();
	}


	/**
	 * Clears only the per-connection baselines, so the next packet starts new deltas while totals
	 * keep counting.
	 */
	private void resetValues(){
		lastDistance = 0;
		lastRevolutionCountForDistance = -1;
		lastCrankRevolutionCount = -1;
		lastTimestamp = -1;

		LogFacade.info(TAG, "RESET VALUES");
	}
	
	/**
	 * Full reinitialisation: besides the baselines it zeroes totals and the last speed and
	 * cadence, and replaces both counters.
	 */
	private void initValues(){
		settings = DradatroViewModel.getInstance().getSettingsViewModel();
		// A non-positive circumference in settings is replaced by 2020 before use; a non-numeric
		// value makes Integer.valueOf throw.
		if(Integer.valueOf(settings.getGeneralSettings().wheelCircumference.get()) <= 0){
			settings.getGeneralSettings().wheelCircumference.set("2020");
		}
		wheel_circumference = Integer.valueOf(settings.getGeneralSettings().wheelCircumference.get());
		
		cadenceCounter = new CadenceCounter();
		speedCadenceCounter = new CadenceCounter();
		
		lastDistance = 0;
		lastRevolutionCountForDistance = -1;
		lastCrankRevolutionCount = -1;
		totalCrankRevolutions = 0;
		totalWheelRevolutions = 0;
		
		lastSpeed = 0;
		lastCadence = 0;
		
		lastTimestamp = -1;
		LogFacade.info(TAG, "RESET VALUES");
	}
	
	@Override
	public void connect() {
		EventManager.getInstance().fire(
				new CadenceConnectionEvent(CadenceConnectionEvent.ConnectionState.Connecting));
		this.connected = true;
		this.sensorQuality
				.setQuality(com.dradatro.android.sensor.Sensor.SensorQuality.SourceQuality.EXCELLENT);
		// Cleared so sensor info is only attached after all three values are read for this
		// connection.
		deviceNameRead = false;
		firmwareVersionRead = false;
		manufacturerRead = false;
		deviceName = null;
		firmwareVersion = null;
		manufacturer = null;

		connectInternal();

	}

	private void connectInternal() {
		String address = DradatroViewModel.getInstance().getSettingsViewModel()
				.getSpeedCadenceBluetoothConnectivitySettings()
				.preferredDeviceAddress.get();

		// Without a preferred address nothing is opened, and the baselines are not reset.
		if (address == null || address.equals("")) {
			LogFacade.warn(TAG, "No blueooth address.");
			return;
		}

		LogFacade.warn(TAG, "Connecting to bluetooth address: " + address);

		connection = BluetoothLEConnectionFactory.getInstance()
				.getCyclingSpeedCadenceConnection(address, context,
		 				handler);
		
		if (connection != null) {
			connection.connect();
			connection.registerWatcher(this);

			this.connected = true;
		}
 		
		// Cleared on every attempt so the first packet of the new connection is not compared with
		// counts from the old one.
		resetValues();
	}

	@Override
	public void autoConnect() {
		isAutoConnectRunning = true;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Discovery starts only with the adapter enabled; this object is the watcher, and
		// onDiscoveryStopped then calls connect.
		if (adapter.isEnabled()) {
			discovery = BluetoothLEConnectionFactory.getInstance()
					.getBluetoothLEDeviceDiscovery(this, context,
							AbstractBluetoothLEConnection.BleSensorType.SPEED_CADENCE);
		}
	}

	@Override
	public void disconnect() {
		LogFacade.info(TAG, "disconnect");
		connected = false;
		if (connection != null) {
			connection.disconnect();
		}
 		connected = false;
 		isAutoConnectRunning = false;
 		EventManager.getInstance().fire(
				new CadenceConnectionEvent(CadenceConnectionEvent.ConnectionState.Disconnected));

	}

	protected SourceType getScSourceType() {
		return SourceType.SPEED_CADENCE_SENSOR;
	}

	@Override
	public List<Integer> getReconnectIntervals() {

		// Auto-connect values apply only while an auto-connect runs and the factory reports
		// support for it.
		if (isAutoConnectRunning
				&& BluetoothLEConnectionFactory.isAutoConnectSupported(context)) {
			return Arrays.asList(CONNECTION_RETRY_INTERVALS_AUTOCONNECT);
		} else {
			return Arrays.asList(CONNECTION_RETRY_INTERVALS);
		}

	}

	@Override
	public int getAutomaticReconnectInterval() {
		return 0;
	}

	@Override
	public int getTimeout() {
		if (isAutoConnectRunning
				&& BluetoothLEConnectionFactory.isAutoConnectSupported(context)) {
			return SENSOR_TIMEOUT_AUTOCONNECT;
		} else {
			return SENSOR_TIMEOUT;
		}
	}

	@Override
	public int getUpdateInterval() {
		return UPDATE_INTERVAL;
	}

	@Override
	public boolean observeSensorStatus() {
		return true;
	}

	@Override
	public boolean isExclusiveInSensorCategory() {
		return true;
	}

	@Override
	public void timeoutDetected() {
		// Publishes zero speed, cadence -1 and zero distance, but keeps the running totals so
		// consumers don't see them drop.
		SpeedAndCadenceSampleEvent sampleEvent = new SpeedAndCadenceSampleEvent(
				getSourceType(), new CombinedBikeData(
						System.currentTimeMillis(), 0, -1, totalCrankRevolutions, totalWheelRevolutions, 0));
		set(sampleEvent);
	}

	@Override
	public void onBatteryStatusRead(int level) {
	}

	@Override
	public void onCharacteristicChanged(byte[] payload) {
		CombinedBikeData bikeData = getBikeData(payload);
		// Null means decoding threw; quality and sample updates are skipped, yet the Connected
		// event below still fires.
		if (bikeData != null) { // DATA OK
			if (allSensorInformationsRead()) {
				SensorInfo sensorInfo = new SensorInfo();
				sensorInfo.setName(this.deviceName);
				sensorInfo.setVendor(this.manufacturer);
				sensorInfo.setVersion(this.firmwareVersion);
				sensorInfo.setConnectionType("BT Smart");
				bikeData.setSensorInfo(sensorInfo);
			}
			
			this.currentSourceType = bikeData.getSourceType();
			
			this.sensorQuality.setCurrentQuality(SensorQuality.SourceQuality.EXCELLENT);
			updateSensorStatus(this.sensorQuality.getCurrentQuality(), 100f);
			SpeedAndCadenceSampleEvent sampleEvent = new SpeedAndCadenceSampleEvent(getSourceType(), bikeData);
			set(sampleEvent);
			
			// The first decoded sample ends auto-connect mode, so later timeouts and retries use
			// the normal values.
			isAutoConnectRunning = false;
			
		}
		EventManager.getInstance().fire(
				new CadenceConnectionEvent(CadenceConnectionEvent.ConnectionState.Connected));
	}


	/**
	 * Decodes one payload at fixed offsets, so the byte at offset 0 is never consulted, and
	 * updates the baselines and totals; returns null only when an exception is thrown.
	 */
	private CombinedBikeData getBikeData(byte[] payload){
		CombinedBikeData result = null;
		try {
			// Reread for each packet so a changed setting applies from the next one.
			wheel_circumference = Integer.valueOf(settings.getGeneralSettings().wheelCircumference.get());
			
			SensorGattCharacteristics characterics = new SensorGattCharacteristics();
			characterics.setValue(payload);
			
			// 20 = unsigned 32 bit format, 18 = unsigned 16 bit format
			int cumulativeWheelRevolutions = characterics.getIntValue(20, 1);
			int lastWheelEventTime = characterics.getIntValue(18, 5);
		
			int cumulativeCrankRevolutions = characterics.getIntValue(18, 7);
			int lastCrankEventTime = characterics.getIntValue(18, 9);
			
			long currentTimestamp = System.currentTimeMillis();
			
			LogFacade.info(TAG,"Cumulative Wheel Revolutions :" + cumulativeWheelRevolutions + "  |  " + 
							"Last Wheel Event Time [s]: " +lastWheelEventTime + "  |  " +
							"Cumulative Crank Revolutions: "+ cumulativeCrankRevolutions + "  |  "+
							"Last Crank Event Time: "+ lastCrankEventTime);
			
 			//Speed Calculation					
			float eventsPerMinute = speedCadenceCounter.getEventsPerMinute(cumulativeWheelRevolutions, lastWheelEventTime);
			// Example: 200 wheel events per minute with circumference 2020 gives 200 * 2.02 * 60 /
			// 1000 = 24.24.
			float speed = eventsPerMinute * ((float) wheel_circumference / 1000) * 60 / 1000.0f;
			// A speed of 150 or more, or a negative one, is treated as a glitch and replaced by
			// the previous speed.
			if (speed >= 150f || speed < 0) {
				speed = lastSpeed;				
			}
			lastSpeed = speed;
			
			//Cadence Calculation
			if(lastCrankRevolutionCount < 0){
				lastCrankRevolutionCount = cumulativeCrankRevolutions;
			}
			int crankRevolutionsSinceLastPacket = cumulativeCrankRevolutions - lastCrankRevolutionCount;
			lastCrankRevolutionCount = cumulativeCrankRevolutions;
			
			// A negative delta (for example the unsigned 16-bit count going from 65535 to 0 gives
			// -65535) or a jump over 50 is rejected: cadence -1 and totals unchanged. The wheel
			// baseline is not moved either, so the next accepted packet counts wheel revolutions
			// over both packets, still capped.
			if (cumulativeCrankRevolutions < 0 || 
							crankRevolutionsSinceLastPacket < 0 || 
							crankRevolutionsSinceLastPacket > 50){
				lastTimestamp = currentTimestamp;
				result = new CombinedBikeData(
						System.currentTimeMillis(), speed, -1, totalCrankRevolutions,totalWheelRevolutions, lastDistance);
			}
			else{
				int cadence = cadenceCounter.getEventsPerMinute(cumulativeCrankRevolutions, lastCrankEventTime);			
				totalCrankRevolutions += crankRevolutionsSinceLastPacket;				
				// A negative result falls back to the last cadence; 160 and above is clamped to
				// 160.
				if (cadence < 0) {
					 cadence = lastCadence;
				} else if (cadence >= 160) {
					 cadence = 160;
				}
				lastCadence = cadence;
				
				//DISTANCE CALCULATION
				if(lastRevolutionCountForDistance < 0){
					lastRevolutionCountForDistance = cumulativeWheelRevolutions;
				}
				if(lastTimestamp == -1){
					lastTimestamp = currentTimestamp;
				}				
				// Caps the wheel delta at 13 revolutions per second of wall time: 2000 ms since
				// the last packet allows 2000 * 13 / 1000 = 26.
				int maxToAdd = (int) (((currentTimestamp - lastTimestamp) * 13L) / (long) 1000);
				
				int toAdd = cumulativeWheelRevolutions - lastRevolutionCountForDistance;
				
				LogFacade.info(TAG, "totalWheelRevolutions OLD: "+totalWheelRevolutions);
				if(toAdd > maxToAdd){
					totalWheelRevolutions += maxToAdd;
					// lastDistance holds this packet's distance only: 26 revolutions at
					// circumference 2020 gives 26 * 2.02 = 52.52.
					lastDistance = (float) maxToAdd * ((float)wheel_circumference / 1000f);
				}else{
					totalWheelRevolutions += toAdd;
					lastDistance = (float) toAdd * ((float)wheel_circumference / 1000f);
				}
				LogFacade.info(TAG, "totalWheelRevolutions NEW: "+totalWheelRevolutions);
				LogFacade.info(TAG, "wheelRevChange: "+toAdd);
				LogFacade.info(TAG, "maxWheelRevChange: "+maxToAdd);
				LogFacade.info(TAG, "lastDistance: "+lastDistance);
				LogFacade.info(TAG, "lastTimestamp: " + lastTimestamp + ", currentTimestamp: "+ currentTimestamp);
					
					
				// Moved after the totals are updated so the next packet's delta starts from this
				// count.
				lastRevolutionCountForDistance = cumulativeWheelRevolutions;

	 			result = new CombinedBikeData(System.currentTimeMillis(), speed, cadence, totalCrankRevolutions,totalWheelRevolutions, lastDistance);
				LogFacade.info(TAG,"speed: " + speed + " , cadence: " + cadence + " , distance: " + lastDistance + " , totalCrankRevolutions: " + totalCrankRevolutions + " wheelrev: "+totalWheelRevolutions);

	 			// Updated only after the cap is computed, since the cap uses the gap since the
	 			// previous packet.
	 			lastTimestamp = currentTimestamp;
			}
			
	 			
		} catch (Exception e) {
			// Any exception ends with a null result, which onCharacteristicChanged treats as no
			// data.
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	@Override
	public void onDeviceDiscovered(BluetoothDevice device) {
		// Discovery is cancelled at the first device found; connecting is left to
		// onDiscoveryStopped.
		discovery.cancelBluetoothLeDiscovery();
	}

	@Override
	public void onDeviceNameRead(String deviceName) {
		// A null name is ignored, so the flag stays false and no sensor info is attached.
		if (deviceName != null) {
			this.deviceName = deviceName;
			deviceNameRead = true;
		}
	}

	@Override
	public void onFirmwareVersionRead(String firmwareVersion) {
		if (firmwareVersion != null) {
			this.firmwareVersion = firmwareVersion;
			firmwareVersionRead = true;
		}
	}

	@Override
	public void onManufacturerNameRead(String manufacturerName) {
		if (manufacturerName != null) {
			this.manufacturer = manufacturerName;
			manufacturerRead = true;
		}
	}

	@Override
	public void onDiscoveryStopped() {
		connect();
	}

	@Override
	public void onConnected() {
		LogFacade.info(TAG, "onConnected");
	}

	@Override
	public void onDisconnected() {
		LogFacade.info(TAG, "onDisconnected");
		// Baselines are cleared so a reconnect starts new deltas; totals survive.
		resetValues();
		EventManager.getInstance().fire(new SensorDisconnectedEvent(getScSourceType(), getSourceCategory()));

	}

	private boolean allSensorInformationsRead() {
		return this.manufacturerRead && this.firmwareVersionRead
				&& this.deviceNameRead;
	}
	
	@Override
	public void reset(){
		// Base reset first, then a full reinitialisation that also zeroes totals and replaces the
		// counters.
		super.reset();
		initValues();
	}
	

}
