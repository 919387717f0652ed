/*
 * Runs one USB session on its own Looper thread. It starts a CommandWriterThread for outgoing
 * writes, sends command 0x11 and waits for a 0x12 reply carrying the maximum packet size, then
 * forwards each packet read to the constructor's handler as what 0. When reading ends it sends
 * what 1 to the writer and to that handler, closes the stream and quits its Looper.
 */
package com.lf.api.controller.usb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lf.api.EquipmentManager;
import com.lf.api.exceptions.InvalidStartByteException;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class UsbSessionThread extends Thread {
	private Handler handler;
	private CommandWriterThread writerThread;
	private PacketStream stream;
	private boolean started = false;

	public UsbSessionThread(PacketStream stream, Handler handler) {
		stopRequested = false;
		this.stream = stream;
		this.handler = handler;
	}

	public final void run() {
		Looper.prepare();

		writerThread = new CommandWriterThread(stream);
		writerThread.start();
		// Spins until the writer has built its Handler, which the volatile field makes visible
		// here; sendCommand relies on it being set.
		while (writerThread.getHandler() == null) {
			Thread.yield();
		}

		try {
			Packet packet = new Packet((byte) 0x11, new int[] {});
			try {
				stream.writePacket(packet);
			} catch (IOException e) {
			}

			// At most 20 reads wait for the 0x12 reply; an IOException, EOF included, skips to the
			// reader loop with the size unchanged.
			for (int plop = 0; plop < 20; plop++) {
				if ((started)) {
					break;
				}

				// Wait for a packet and inspect it
				try {
					try {
						packet = stream.readPacket();
					} catch (IOException e) {
						throw e;
					}
				} catch (InvalidStartByteException e) {
					e.printStackTrace();
				}

				if ((packet != null)) {
					if ((packet.command) == (byte) 0x12) {
						started = true;
						ByteBuffer byteBuffer = ByteBuffer.allocate(2);
						byteBuffer.put((byte) packet.data[0]);
						byteBuffer.put((byte) packet.data[1]);
						// The reply's first two values form a big-endian unsigned size, e.g.
						// {0x14, 0x00} gives 5120.
						int packetSize = byteBuffer.getShort(0) & 0xFFFF;
						stream.setMaxPacketSize(packetSize);
						break;
					}
				}
			}
		} catch (IOException e1) {
		}

		UiLogger.getInstance(null).log("Sender started.");

		// Wait for incoming packets...
		boolean terminate = false;
		while (!(terminate)) {
			if (stopRequested) {
				break;
			}

			int count = 4;

			// Wait for a packet and inspect it
			Packet packet = null;
			// count starts at 4 per packet and each attempt, successful or not, decrements it; an
			// invalid start byte gives its attempt back and EOF zeroes it. Reaching zero ends the
			// session, e.g. after four null reads in a row.
			while (packet == null && count > 0 && !stopRequested) {
				try {
					packet = stream.readPacket();
				} catch (EOFException e) {
					count = 0;
					break;
				} catch (InvalidStartByteException e) {
					// An invalid start byte does not use up an attempt
					count++;
				} catch (IOException e) {
				}
				count--;
			}
			if ((count) == 0) {
				terminate = true;
			}

			if ((packet != null)) {
				// Send the packet to the main view
				Message message = handler.obtainMessage();
				message.what = 0;
				message.obj = packet;
				message.sendToTarget();
			}
		}

		UiLogger.getInstance(null).log("Reader loop finished.");

		// what 1 makes the writer notify EquipmentManager of the disconnect and quit its Looper.
		Handler handler = writerThread.getHandler();
		Message message = handler.obtainMessage();
		message.what = 1;
		message.sendToTarget();

		message = this.handler.obtainMessage();
		message.what = 1;
		message.sendToTarget();

		stream.close();

		Looper.myLooper().quit();
		// quit was already called, so loop returns at once.
		Looper.loop();
	}

	/**
	 * Handles writes requested through sendCommand: its Looper processes one message at a time, so
	 * those packets are written one after another in arrival order.
	 */
	private static final class CommandWriterThread extends Thread {
		public int state = -1;
		private PacketStream stream;
		private volatile Handler handler;

		public CommandWriterThread(PacketStream stream) {
			this.stream = stream;
		}

		public final void run() {
			Looper.prepare();
			handler = new Handler() {

				public final void handleMessage(Message message) {
					switch (message.what) {
					case 0:
						Packet packet = (Packet) message.obj;

						// Write the packet
						try {
							stream.writePacket(packet);
						} catch (IOException e) {
							UiLogger.getInstance(null).log("Writing command failed.");
							e.printStackTrace();
						}
						break;
					case 1:
						if (EquipmentManager.getInstance() != null) {
							EquipmentManager.getInstance().notifyDisconnected();
						}
						Looper.myLooper().quit();
						break;
					}
				}
			};
			Looper.loop();
		}
		public final Handler getHandler() {
			return handler;
		}
	}
	/**
	 * Shared by every instance; the constructor resets it, and setting it ends the reader loop at
	 * its next check.
	 */
	public static volatile boolean stopRequested = false;
	/**
	 * Valid only once run has created writerThread and its Handler; before that this throws
	 * NullPointerException.
	 */
	public final void sendCommand(Packet packet) {
		UiLogger.getInstance(null).log("Received request to issue command.");

		Handler handler = writerThread.getHandler();
		Message message = handler.obtainMessage();
		message.what = 0;
		message.obj = packet;
		message.sendToTarget();
	}

}
