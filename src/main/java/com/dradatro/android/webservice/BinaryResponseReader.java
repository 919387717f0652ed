/*
 * Keeps an HTTP response body as raw bytes. readResponse hands the stream to readBytes, which
 * copies all of it into memory through copyStream and returns the array. The stream is closed on
 * every path, and a read failure is logged and turns into a null result.
 */
package com.dradatro.android.webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BinaryResponseReader extends HttpRequestTypes<byte[]>
{
	@Override
	protected final Object readResponse(InputStream p_responseStream)
	{
		// Gives null instead of throwing when reading fails, so consumers of the response must
		// allow for a null byte array.
		return BinaryResponseReader.readBytes(p_responseStream);
	}

	public BinaryResponseReader(String p_requestUrl)
	{
		super(p_requestUrl);
	}

	private static byte[] readBytes(InputStream p_InputStream)
	{
		try {
			// Read bytes to the Byte Array
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final long imageLengthInBytes = BinaryResponseReader.copyStream(p_InputStream, bos);
			if (imageLengthInBytes > Integer.MAX_VALUE) {
				// ArrayIndexOutOfBoundsException
			}

			// The whole body is held in memory at once, so memory use grows with the size of the
			// response.
			final byte[] bytes = bos.toByteArray();
			return bytes;
		} catch (final IOException ex) {
			com.dradatro.android.common.util.Logger.LogFacade.error("dradatro", "BinaryHttpClient error", ex);
		} finally {
			try {
				// Runs whether the copy succeeded or failed, so the caller never has to close the
				// response stream itself.
				p_InputStream.close();
			} catch (final IOException e) {
				com.dradatro.android.common.util.Logger.LogFacade.error("dradatro", "BinaryHttpClient error", e);
			}
		}
		return null;
	}

	// copies the stream in 4 KB chunks and returns the number of bytes copied
	private static long copyStream(InputStream p_InputStream, OutputStream p_OutputStream) throws IOException
	{
		final int bufferSize = 1024 * 4;
		final byte[] buffer = new byte[bufferSize];
		int n = 0;
		long totalN = 0;
		while (-1 != (n = p_InputStream.read(buffer))) {
			p_OutputStream.write(buffer, 0, n);
			totalN += n;
		}
		return totalN;
	}
}
