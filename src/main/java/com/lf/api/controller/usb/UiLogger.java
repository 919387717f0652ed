/*
 * Process-wide logger: getInstance lazily creates one instance, always with a null view whatever
 * it is passed, and log posts each string as a Message to a Handler that writes it to the Android
 * log.
 */
package com.lf.api.controller.usb;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

public final class UiLogger {
	private EditText view;
	private Handler handler;
	private static UiLogger instance = null;

	private UiLogger(EditText view) {
		this.view = view;
		// A no-argument Handler binds to the Looper of the thread that first calls getInstance, so
		// that thread needs a Looper and every log line is written on it.
		this.handler = new Handler() {
			@Override
			public final void handleMessage(Message message) {
				Log.e("lfopenLogs",""+message.obj);
			}
		};
	}

	public final void log(String string) {
		Handler handler = this.handler;
		Message msg = handler.obtainMessage();
		msg.obj = string;
		msg.sendToTarget();
	}

	public final void logText(String string) {
		log(string);
	}

	public static UiLogger getInstance(EditText view) {
		if ((UiLogger.instance) == null) {
			UiLogger.instance = new UiLogger(null);
		}

		return UiLogger.instance;
	}
}
