/*
 * Frames packets over an input/output stream pair. readPacket keeps unconsumed input in readBuffer
 * (readPos, readLen) and a partial frame in packetBuffer (packetPos, packetLength) across calls,
 * so each call resumes where the last stopped and returns null when no full frame is ready or a
 * frame was rejected. writePacket splits a Packet with Packet.splitIntoPackets at the current
 * maxPacketSize, appends a checksum and writes each frame.
 */
package com.lf.api.controller.usb;

import android.util.Log;

import com.lf.api.exceptions.InvalidStartByteException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class PacketStream {

	private InputStream input;
	private OutputStream output;

	private byte[] readBuffer;
	private int readLen;
	private int readPos;

	private byte[] packetBuffer;
	private int packetPos;
	private int packetLength;

	/**
	 * Limit on a received frame's total size and the split size for sent packets; UsbSessionThread
	 * replaces it after its handshake.
	 */
	private int maxPacketSize = 1024 * 5;

	public PacketStream(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;
		this.readBuffer = new byte[32768];
		this.packetBuffer = new byte[maxPacketSize];
		this.readPos = 0;
		this.readLen = 0;
		this.packetPos = 0;
		this.packetLength = 0;
	}

	/**
	 * Reads pick this up only once the read buffer is empty and no packet is partly received,
	 * when packetBuffer is reallocated.
	 * Writes use it on the next writePacket.
	 */
	public final void setMaxPacketSize(int size) {
		maxPacketSize = size;
	}

	public final Packet readPacket() throws EOFException,
			InvalidStartByteException, IOException {
		try {
			// A new read happens only after the previous chunk is fully consumed, with at most one
			// input.read per call, so a frame spread over chunks needs several calls.
			if ((readLen == 0)) {
				// Reallocation waits for packetPos 0 so a partly received frame is not discarded.
				if (packetPos == 0 && !(packetBuffer.length == maxPacketSize)) {
					packetBuffer = new byte[maxPacketSize];
				}

				readLen = this.input.read(readBuffer);
				readPos = 0;
				if (readLen == -1) {
					throw new EOFException();
				}
			}

			if ((readLen > 0)) {
				// Process the data we received
				while (true) {
					if ((readPos >= readLen)) {
						break;
					}

					packetBuffer[(packetPos++)] = readBuffer[(readPos++)];

					// If at end of buffer...
					if ((readPos == readLen)) {
						readPos = 0;
						readLen = 0;
					}

					// Once the three header bytes are in, get
					// the packet length
					if ((packetPos == 3)) {
						ByteBuffer byteBuffer = ByteBuffer.allocate(2);
						byteBuffer.put(packetBuffer[1]);
						byteBuffer.put(packetBuffer[2]);
						// Total size is the unsigned length plus 4 for the start byte, the two
						// length bytes and one trailing byte; e.g. length bytes 0x01, 0x2C give
						// 300, so 304 bytes.
						packetLength = 4 + (byteBuffer.getShort(0) & 0xFFFF);

						int packetLengthInt = packetLength;
						if (packetLengthInt > maxPacketSize
								|| packetLengthInt > packetBuffer.length) {
							packetPos = 0;
							packetLength = 0;
							// Resetting first lets the next call start a new frame; this exception
							// is caught below and null is returned.
							throw new RuntimeException(
									"Packet too long, I can't handle this!");
						}
						continue;
					}

					// If we read the full packet
					if ((packetPos == packetLength)) {
						// Check the start byte
						if (!(packetBuffer[0] == (byte) 0xF1)) {
							packetPos = 0;
							packetLength = 0;
							throw new InvalidStartByteException();
						}

						// Create a packet and return it
						byte command = (packetBuffer[3]);
						// Takes every byte after the command through the frame's last byte, so for
						// frames built by writePacket the data ends with the checksum.
						byte[] dataBytes = new byte[packetLength - 4];
						System.arraycopy(packetBuffer, 4, dataBytes, 0,
								dataBytes.length);
						int[] data = new int[dataBytes.length];
						int c = 0;
						while (true) {
							if ((c < data.length)) {
								if (dataBytes[c] < 0) {
									// Bytes come back as unsigned 0–255, undoing Packet's signed
									// packing.
									data[c] = 256 + dataBytes[c];
								} else {
									data[c] = dataBytes[c];
								}
							} else {
								Packet packet = new Packet(command, data);
								packetPos = 0;
								packetLength = 0;
								return packet;
							}
							c += 1;
						}
					}
				}
			}
		} catch (EOFException e) {
			Log.e("lfopen", "eof Execption" + e.getMessage());
			UiLogger.getInstance(null).log("Error reading input stream.");
			throw e;
		} catch (IOException e) {
			Log.e("lfopen", "IOException " + e.getMessage());
			UiLogger.getInstance(null).log("Error reading input stream.");
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			// Any other exception, including the oversized-frame error, is only logged and null is
			// returned.
			e.printStackTrace();
			Log.e("lfopen", "Execption" + e.getMessage());
		}

		return null;
	}

	public final void writePacket(Packet packet) throws IOException {
		ArrayList<byte[]> packets = Packet.splitIntoPackets(packet,
				maxPacketSize);
		for (byte[] bytesOriginal : packets) {
			byte[] bytesWithChecksum = addChecksum(bytesOriginal);

			StringBuilder sb = new StringBuilder();
			for (byte b : bytesWithChecksum) {
				sb.append(String.valueOf(b)).append(" ");
			}
			String message = sb.toString();
			UiLogger.getInstance(null).log("Sending command sequence: " + message);
			try {
				// Write failures are caught and printed here, so writePacket does not raise them.
				output.write(bytesWithChecksum);
			} catch (IOException e) {
				System.out.println("Error writing to FileOutputStream");
			}
			UiLogger.getInstance(null).log("Command written.");
		}

	}

	private static byte[] addChecksum(byte[] bytes) {
		try {
			byte[] newBytes = new byte[bytes.length + 1];

			// Calculate the checksum
			int sum = 0;
			{
				int c = 1;
				while (true) {
					if ((c < bytes.length)) {
						sum += bytes[c];
					} else {
						break;
					}
					c += 1;
				}
			}

			// The sum skips the start byte, and the checksum brings the sum of all bytes after it
			// to zero mod 256: F1 00 01 11 sums to 18, giving 0xEE since 18 + 238 = 256.
			byte checksum = (byte) (-sum & 0xFF);

			// Copy all the bytes with the checksum
			int c = 0;
			while (true) {
				if ((c < bytes.length)) {
					newBytes[c] = bytes[c];
				} else {
					break;
				}
				c += 1;
			}
			newBytes[bytes.length] = checksum;
			bytes = newBytes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;

	}

	public final void close() {

		// Each close has its own try so a failing input close still lets the output close.
		try {
			this.input.close();
			Log.e("lfopen", "stream closed1");
		} catch (Exception e) {
			Log.e("lfopen", "stream  closed1 failed");
		}

		try {
			this.output.close();
			Log.e("lfopen", "stream  closed2");
		} catch (IOException e) {
			Log.e("lfopen", "stream  closed2 failed");
		}
	}
}
