/*
 * Runs the app's background service, which owns a partial wake lock, a handler thread, a merged
 * event service and four modules that are attached and then registered in onCreate and
 * unregistered and detached in onDestroy. Modules subscribe through registerEvent, which has
 * EventManager deliver the event class to handleEventInternally. That method hops onto the handler
 * thread and queues the event in the merged service, which calls each module's named listener. The
 * alive and running flags gate that path once destruction starts. Auto-start is checked on create
 * and on bind, and can also be checked through LocalBinder, which can also promote the service to
 * the foreground.
 */
package com.dradatro.android.service.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.events.filter.EventFilter;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.events.bolt.remoteControl.RCStartEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.MergedEventService;
import com.dradatro.android.service.ServiceHelper;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class DradatroService extends Service {

	/**
	 * Hands callers a weak reference to the service, so a client holding the binder does not keep
	 * a destroyed service reachable. Every method does nothing, or returns false, before
	 * setService runs or once the reference is cleared.
	 */
	public static final class LocalBinder extends Binder {

		private WeakReference<DradatroService> serviceRef;

		private DradatroService getService() {
			return (this.serviceRef == null ? null : this.serviceRef.get());
		}

		public final void setService(final DradatroService service) {
			this.serviceRef = new WeakReference<DradatroService>(service);
		}

		public final void startForeground() {
			final DradatroService service = getService();
			if (service != null) {
				service.showForegroundNotification();
			}
		}

		public final void stopForeground() {
			final DradatroService service = getService();
			if (service != null) {
				Logger.debug("DradatroService", "DradatroService::stopForeground");
				service.stopForeground(true);
			}
		}

		/**
		 * Returns true only when the auto-start conditions held and a delayed start was scheduled.
		 */
		public final boolean checkAutoStart() {
			final DradatroService service = getService();
			if (service != null) {
				return service.checkAutoStart();
			}
			return false;
		}
	}

	/**
	 * Set true in onCreate and false first thing in onDestroy; handleEventInternally drops events
	 * once it is false.
	 */
	private volatile boolean alive = false;
	private final LocalBinder binder = new LocalBinder();
	private PowerManager.WakeLock wakeLock;
	private ServiceItem mainModule = new SessionServiceItem();
	private ServiceItem sensorModule = new SensorModule();
	private ServiceItem notificationModule = new NotificationModule();
	private ServiceItem liveTrackingModule = new LiveTrackingModule();
	private HandlerThread handlerThread;
	private Handler handler;
	private Object lock = new Object();
	private MergedEventService mergedService;
	private boolean registered;
	/**
	 * Static so callers can check it without an instance. It is set before the modules attach and
	 * cleared at the start of onDestroy, and runnables already queued check it again before
	 * touching the merged service.
	 */
	private static volatile boolean running = false;

	public static boolean isRunning() {
		return DradatroService.running;
	}

	@Override
	public synchronized void onCreate() {
		super.onCreate();

		//for binder
		this.binder.setService(this);

		this.alive = true;

		Logger.info("dradatro", "Service" + getClass().getSimpleName() + " OnCreate");

		// The merged service must be started before the modules register, because registerEvent
		// forwards every listener to it.
		this.mergedService = new MergedEventService("DradatroMergedServiceBackgroundHandlerThread");
		this.mergedService.start();

		//acquire wake lock; the success message is skipped when no wake lock could be obtained
		synchronized (this.lock) {
			// The labeled block lets a missing PowerManager or wake lock skip the rest of
			// acquisition without leaving onCreate. RuntimeExceptions are logged and swallowed so
			// the service still starts.
			acquire: {
				try {
					PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
					if (pm == null) {
						Logger.error("dradatro", "TrackRecordingService: Power manager not found!");
						break acquire;
					}
					if (this.wakeLock == null) {
						this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
						// Reference counting means each acquire needs a matching release;
						// onDestroy releases once and drops the field only when the lock is no
						// longer held.
						this.wakeLock.setReferenceCounted(true);
						if (this.wakeLock == null) {
							Logger.error("dradatro", "TrackRecordingService: Could not create wake lock (null).");
							break acquire;
						}
					}
					this.wakeLock.acquire();

					if (!this.wakeLock.isHeld()) {
						Logger.error("dradatro", this.getClass().getName() + " Could not acquire wake lock.");
					}
				} catch (RuntimeException ignored) {
					Logger.error("dradatro", "TrackRecordingService: Caught unexpected exception: " + ignored.getMessage(), ignored);
				}

				Logger.error("dradatro", this.getClass().getName() + " successfully started");
			}
		}

		running = true;

		// start
		this.handlerThread = new HandlerThread("DradatroService");
		this.handlerThread.start();
		this.handler = new Handler(this.handlerThread.getLooper());

		// All modules are attached before any registers, so each has its collaborators in place
		// before an event can reach it.
		this.sensorModule.attach(this);
		this.mainModule.attach(this);
		this.notificationModule.attach(this);
		this.liveTrackingModule.attach(this);

		// register
		this.mainModule.register(this);
		this.sensorModule.register(this);
		this.notificationModule.register(this);
		this.liveTrackingModule.register(this);
		// Guards the unregister calls in onDestroy.
		this.registered = true;

		checkAutoStart();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug("DradatroService", "DradatroService::onBind");
		checkAutoStart();
		return this.binder;
	}

	@Override
	public synchronized void onDestroy() {
		// Clearing both flags first stops new events from being queued and makes already-posted
		// runnables skip the merged service that is stopped below.
		this.alive = false;
		Logger.debug("DradatroService", "DradatroService::onDestroy" +
				DradatroService.this.toString());
		running = false;

		//unregister
		if (this.registered) {
			// Unregistering comes before detach because SensorModule.unregister still uses the
			// context and sensor manager that its detach discards.
			this.mainModule.unregister(this);
			this.sensorModule.unregister(this);
			this.notificationModule.unregister(this);
			this.liveTrackingModule.unregister(this);
		}

		//release wake lock
		synchronized (this.lock) {
			if ((this.wakeLock != null) && (this.wakeLock.isHeld())) {
				this.wakeLock.release();
			}
			// With a reference count above one, the lock stays held after a single release, so the
			// field is kept.
			if ((this.wakeLock != null) && (!this.wakeLock.isHeld())) {
				this.wakeLock = null;
			}
		}

		Logger.info("dradatro", "Service" + getClass().getSimpleName() + "OnDestroy");

		this.mainModule.detach();
		this.sensorModule.detach();
		this.notificationModule.detach();
		this.liveTrackingModule.detach();

		// The looper is stopped and pending posts are discarded before the merged service they
		// would reach is stopped and nulled.
		this.handlerThread.quit();
		this.handler.removeCallbacksAndMessages(null);
		this.handler = null;

		this.mergedService.stop();
		this.mergedService = null;

		super.onDestroy();
	}

	public final MergedEventService getMergedService() {
		return mergedService;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("DradatroService", "DradatroService::onStartCommand");
		// Only an intent carrying the boolean extra "startForeGroundCommand" set to true promotes
		// the service; a null intent skips it.
		if ((intent != null) && (intent.getBooleanExtra("startForeGroundCommand", false))) {
			showForegroundNotification();
		}
		return super.onStartCommand(intent, flags, startId);
	}


	private void showForegroundNotification() {
		Logger.debug("DradatroService", "DradatroService::startForeground");
		final String appname = ApplicationStatus.getInstance().getProjectConfiguration().getAppname(this);
		final String notificationText = getString(R.string.notification_session_started_text);
		final Intent notificationIntent = new Intent(getApplicationContext(), NavigatorActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
		// activity, and CLEAR_TOP with SINGLE_TOP reuses an existing NavigatorActivity instead of
		// stacking a new one.
		final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setSmallIcon(R.drawable.ic_stat_notification);
		mBuilder.setColor(getResources().getColor(R.color.primary));
		mBuilder.setContentTitle(appname);
		mBuilder.setContentText(notificationText);
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setWhen(System.currentTimeMillis());
		// A fixed notification id of 1 means repeated calls reuse the same notification.
		startForeground(1, mBuilder.build());
	}

	/**
	 * calls a runnable in the handler-thread, which posts the event to the merged-event-service
	 *
	 * @param event the event
	 */
	public void handleEventInternally(final BaseEvent event) {
		if (!this.alive) {
			Logger.wtf("DradatroService", "handleEventInternally not alive anymore");
		} else {
			if (DradatroService.running) {
				this.handler.post(new Runnable() {
					@Override
					public final void run() {
						if (DradatroService.isRunning()) {
							getMergedService().addNewMessage(event);
						}
					}
				});
			}
		}
	}

	protected final <Payload extends BaseEvent> void registerEvent(@NonNull final Object receiver,
			@NonNull final Class<Payload> payloadClass, @NonNull final String listenerName,
			final boolean onThisThread) {
		registerEventWithListener(receiver, payloadClass, listenerName, onThisThread, null);
	}

	/**
	 * When onThisThread is true, EventManager is told to deliver every payloadClass event to
	 * handleEventInternally. The receiver's listener and optional filter are registered with the
	 * merged service in both cases.
	 */
	protected final <Payload extends BaseEvent> void registerEventWithListener(@NonNull final Object receiver,
			@NonNull final Class<Payload> payloadClass, @NonNull final String listenerName,
			final boolean onThisThread, @Nullable final EventFilter<Payload> eventFilter) {
		if (onThisThread) {
			EventManager.getInstance().registerWithMode(this, "handleEventInternally", payloadClass, EventManager.MethodLookupMode.NORMAL_GENERIC);
		}
		this.mergedService.register(receiver, payloadClass, listenerName, eventFilter);
	}

	protected final <Payload extends BaseEvent> void unregisterEvent(@NonNull final Object receiver,
			@NonNull final Class<Payload> payloadClass, @NonNull final String listenerName,
			final boolean onThisThread) {
		// Several modules register the same payload class, e.g. SessionStartedEvent by both
		// SensorModule and LiveTrackingModule. So the EventManager route is removed only after the
		// last listener for that class is gone.
		this.mergedService.unregister(payloadClass, listenerName);
		if (this.mergedService.hasNoListeners(payloadClass)) {
			//only unregister when nobody is left
			if (onThisThread) {
				EventManager.getInstance().unregister(this, payloadClass);
			}
		}
	}

	/**
	 * Returns false when autostart is off or a session already runs. Otherwise it starts the
	 * services and, 2000 ms later on the calling thread's looper, sends one RCStartEvent. The
	 * runnable re-reads and clears the setting, so if onCreate and onBind both schedule a start
	 * within the 2 s window, only the first runnable to run still sees true and posts the event.
	 */
	private boolean checkAutoStart() {
		Logger.debug("DradatroService", "DradatroService::checkAutoStart");
		if (!DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autostartSession
				.get()) {
			return false;
		} else if (DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning()) {
			return false;
		}

		Logger.info("DradatroService", "Session AutoStart requested, starting services");

		ServiceHelper sh = new ServiceHelper();
		sh.startService(this, false);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Setting<Boolean> setting = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autostartSession;

				if (setting.get()) {
					Logger.info("DradatroService", "Session AutoStart, sending start event");
					setting.set(false);

					EventBus.getDefault().post(new RCStartEvent());
				}
			}
		}, 2000);
		// Returns true as soon as the start is scheduled, before the delayed event is sent.
		return true;
	}
}
