/*
 * Looper thread for incoming Messages: what 0 carries a Packet, which is accepted and left unused,
 * and what 1 quits the Looper so run returns.
 */
package com.lf.api.controller.usb;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class UsbMessageThread extends Thread {
	private ContentResolver resolver;
	private Handler handler;

	public UsbMessageThread(ContentResolver resolver) {
		this.resolver = resolver;
	}

	public final void run() {
		Looper.prepare();
		handler = new Handler() {
			public final void handleMessage(Message message) {
				switch (message.what) {
				case 0:
					// Incoming packets are accepted but not processed here
					Packet packet = (Packet) message.obj;
					if (packet != null) {
					}
					break;
				case 1:
					Looper.myLooper().quit();
					break;
				}
			}
		};

		Looper.loop();
	}

	/**
	 * Returns null until run has created the Handler, so callers must wait for the thread to
	 * start.
	 */
	public final Handler getHandler() {
		return handler;
	}
}
