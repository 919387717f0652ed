/*
 * Turns a command byte and payload values 0–255 into outgoing frames: start byte, big-endian
 * 16-bit length, command, optional sequence and total-count bytes, then payload. Only sequenced
 * commands are split across frames. PacketStream appends a checksum to each frame before writing
 * and rebuilds Packets from received frames.
 */
package com.lf.api.controller.usb;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class Packet {

	public byte command;
	public int[] data;

	private static byte START_BYTE = (byte) 241;

	public Packet(byte command, int[] data) {
		this.command = command;
		if (data == null) {
			throw new RuntimeException("the 'data' argument can not be null!");
		} else {
			this.data = data;
		}
	}

	/**
	 * These five commands get the two extra header bytes (index, total) and may span frames; all
	 * others go out as one frame.
	 */
	private static boolean commandTypeHasSequenceNumber(byte command) {

		return (command == 6) || (command == 11) || (command == 34)
				|| (command == 37) || (command == 39);
	}

	public static ArrayList<byte[]> splitIntoPackets(Packet packet,
			int maxPacketSize) {
		int maxDataSize = maxPacketSize - 3;

		ArrayList<byte[]> out = new ArrayList<byte[]>();
		int totalPackets = 1;

		// E.g. maxPacketSize 64, a sequenced command and 130 values: 130/61 is 2, so maxDataSize
		// drops to 59, totalPackets is 130/59 = 2, then 3 because 118 is not 130; frames carry 59,
		// 59 and 12 values.
		if ((packet.data.length / maxDataSize) > 0) {
			if (commandTypeHasSequenceNumber(packet.command)) {
				maxDataSize -= 2;
			}
			totalPackets = (packet.data.length / maxDataSize);
			if (!((totalPackets * maxDataSize) == packet.data.length)) {
				totalPackets++;
			}
		}

		System.out.println("Message length: " + packet.data.length
				+ ". Putting into " + totalPackets + " packets.");
		int dataPos = 0;
		int sequenceNumber = 0;

		while (true) {
			// Empty data still yields one header-only frame, because sequenceNumber 0 is below
			// totalPackets 1.
			if (!((dataPos < packet.data.length) || (sequenceNumber < totalPackets))) {
				break;
			}

			int packetSize = maxDataSize;
			int headerSize = 4;
			if (commandTypeHasSequenceNumber((packet.command))) {
				if (!(packetSize < (packet.data.length - dataPos))) {
					packetSize = (packet.data.length - dataPos);
				}
				headerSize = 6;
			} else {
				// Non-sequenced commands ignore maxPacketSize; totalPackets 1 ends the loop after
				// this frame.
				packetSize = packet.data.length;
				totalPackets = 1;
			}

			UiLogger.getInstance(null).log("Creating packet. Size: " + packetSize + " Sequence Number: " + sequenceNumber);
			System.out.println("Creating packet. Size: " + packetSize
					+ " Sequence Number: " + sequenceNumber);

			// Counts the bytes after the length field; 12 values with a 6-byte header give 15,
			// stored big-endian as 0x00, 0x0F.
			int length = packetSize + headerSize - 3;

			byte[] data = new byte[packetSize + headerSize];

			data[0] = START_BYTE;
			short length2 = (length < 32767) ? (short) length : (short) (-65536 + length);
			ByteBuffer byteBuffer = ByteBuffer.allocate(2);
			byteBuffer.putShort(length2);
			data[1] = (byteBuffer.get(0));
			data[2] = (byteBuffer.get(1));

			data[3] = (packet.command);

			if (commandTypeHasSequenceNumber((packet.command))) {
				data[4] = ((byte) sequenceNumber);
				data[5] = ((byte) totalPackets);
			}

			{
				int[] dataUnsigned = packet.data;
				int dataUsed = packetSize;
				int c = 0;

				while (true) {
					if ((c < dataUsed)) {
						if (dataUnsigned[c + dataPos] > 255) {
							throw new RuntimeException("Byte value invalid!");
						} else if (dataUnsigned[c + dataPos] < 128) {
							data[c + headerSize] = (byte) (dataUnsigned[c
									+ dataPos]);
						} else {
							// Maps 128–255 to the byte with the same bits, e.g. 200 to -56 (0xC8).
							data[c + headerSize] = (byte) (-256 + dataUnsigned[c
									+ dataPos]);
						}
					} else {
						break;
					}
					c += 1;
				}
			}

			dataPos += packetSize;
			sequenceNumber++;
			Log.e("consoleMessage", com.lf.api.util.ByteUtils.bytesToString(data.length, data));

			out.add(data);
		}

		return out;
	}

	public static Packet lengthPacket(int length) {
		// Elements are the signed big-endian bytes of length, e.g. 200 gives {0, -56}, which
		// splitIntoPackets still writes as 0x00, 0xC8 because it casts values below 128 directly.
		short length2 = (length > 32767) ? (short) (-65536 + length) : (short) length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(2);
		byteBuffer.putShort(length2);
		int[] data = new int[] { byteBuffer.get(0), byteBuffer.get(1) };

		Packet resp = new Packet((byte) 2, data);

		return resp;
	}
}
