/*
 * Downloads one URL on a background thread into a file, reading 1 KiB frames into an in-memory
 * buffer of about 128 KiB. The buffer is appended to the target file when it nears full and once
 * more at the end. download picks the target path, checks storage and network, then runs the read
 * loop, while flushBuffer does the file writes and, after repeated write failures, sets state to 2
 * and cancels the task. Progress and the final outcome reach the DownloadListener through
 * onProgressUpdate and onPostExecute, but errors are reported directly from the background thread.
 */
package com.dradatro.android.util.async;

import android.content.Context;
import android.os.AsyncTask;

import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.webservice.callbacks.DownloadListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloadTask extends AsyncTask
{
	private Context context = null;
	private DownloadListener callback = null;
	private HttpURLConnection connection = null;
	private BufferedInputStream inputStream = null;
	private ByteArrayOutputStream buffer = null;
	private int bytesRead = 0;
	private String targetPath = null;
	private int failureCount = 0;
	/**
	 * Bytes held in buffer since its last successful flush; only a successful flush resets it.
	 */
	private int bufferedCount = 0;
	private double contentLength = 0;
	private int state = 0; // 0 = running, 1 = success, 2 = canceled after repeated write failures
	private boolean storageFallback = false;


	@Override
	protected final Object doInBackground(final Object[] params)
	{
		// params[0] is the URL, an optional params[1] is a target directory and an optional
		// params[2] a file name, as download reads them.
		return download((String[]) params);
	}

	@Override
	protected final void onPostExecute(final Object success)
	{
		// state is 1 only when the read loop hit end of stream, so a true result in any other
		// state reports nothing.
		if (!(Boolean) success)
		{
			if (callback != null)
				callback.onError(-1, null, "not successful, onPostExecute");
		}
		else if (state == 1 && callback != null)
		{
			callback.updateProgress(100);
			callback.onSuccess(1, targetPath);
		}
	}

	@Override
	protected final void onProgressUpdate(final Object[] put)
	{
		Integer[] values = (Integer[]) put;

		// The one-element calls made at the start and end are dropped by the length check; for
		// 512000 of 1024000 bytes this reports 50.
		if (values != null && values.length >= 2 && values[0] != null && values[1] != null && callback != null)
			callback.updateProgress((int) ((float) values[0] / (float) values[1] * 100f));
	}

	public FileDownloadTask(Context context, DownloadListener callback)
	{
		this.callback = callback;
		this.context = context;
	}

	private Boolean download(final String... params)
	{
		if (params == null || params.length == 0)
			return false;

		// With only a URL, the file keeps the URL's last segment including its slash, so a URL
		// ending in /b.zip goes to external storage as /tmp/b.zip. With a directory, the same
		// segment is appended to it; with three or more params, the third is the file name.
		if (params.length == 1)
		{
			if (FileUtil.isExternalStorageMounted())
				targetPath = FileUtil.getExternalStoragePath() + "/tmp" + params[0].substring(params[0].lastIndexOf("/"));
			else if (!storageFallback)
			{
				if (this.callback != null)
					this.callback.onError(-4, new FileNotFoundException("could not find external storage!"),
							"could not find external storage");
				return false;
			}
			else
				targetPath = params[0].substring(params[0].lastIndexOf("/"));
		}

		else if (params.length == 2)
			targetPath = params[1] + params[0].substring(params[0].lastIndexOf("/"));
		else
			targetPath = params[1] + File.separator + params[2];

		// With fallback on, only the file name is kept, under the cache directory. Any old file
		// is deleted, because flushBuffer appends.
		if (storageFallback)
		{
			targetPath = FileUtil.getCacheDirPath(this.context) + targetPath.substring(targetPath.lastIndexOf("/"));
			FileUtil.deleteFile(targetPath);
		}
		else if (!FileUtil.isExternalStorageMounted())
		{
			if (this.callback != null)
				this.callback.onError(-4, new FileNotFoundException("could not find external storage!"),
						"could not find external storage");
			return false;
		}

		else
			FileUtil.deleteFile(targetPath);

		try
		{
			if (DradatroUtils.isNetworkAvailable(this.context))
			{
				publishProgress(new Integer[]{0});

				final URL url = new URL(params[0]);

				this.connection = (HttpURLConnection) url.openConnection();
				// getContentLength gives -1 when the server sends no length, so such downloads are
				// rejected below as not found.
				contentLength = this.connection.getContentLength();

				if (contentLength <= 0)
				{
					if (this.callback != null) this.callback.onError(-3, new Exception(
							"FileNotFound"), "the requested file (url) is not valid!");
					return false;
				}
				else
					this.buffer = new ByteArrayOutputStream(128 * 1024 + 1024);

				this.connection.connect();
				this.inputStream = new BufferedInputStream(this.connection.getInputStream());

				int p = 0;
				while (state == 0)
				{
					byte[] frame = null;

					// When 1 KiB or less of the 128 KiB window is left and the total read p is
					// also within 1 KiB of 128 KiB, the buffer is flushed before another 1 KiB
					// read; otherwise the frame is sized to 128 KiB minus p.
					if ((128 * 1024) - bufferedCount <= 1024)
					{
						if ((128 * 1024) - p > 1024)
							frame = new byte[(128 * 1024) - p];
						else
						{
							// A failed flush keeps both the bytes and the count, so the next pass
							// retries it; the fourth failure in a row sets state 2 and ends the
							// loop.
							if (flushBuffer())
								bufferedCount = 0;
							frame = new byte[1024];
						}
					}
					else
						frame = new byte[1024];

					bytesRead = this.inputStream.read(frame);

					if (bytesRead == -1)
					{
						publishProgress(new Integer[]{100});
						break;
					}
					else
					{
						this.buffer.write(frame, 0, bytesRead);

						this.buffer.flush();
						bufferedCount += bytesRead;
						p += bytesRead;
						publishProgress(new Integer[]{p, (int) contentLength});
					}
				}

				// State 0 means end of stream was reached. State 2 deletes any partial file and
				// reports error 0, but if no file exists it falls through to the final flush.
				switch (state)
				{
					case 0:
						state = 1;
						break;
					case 2:
						File f = new File(targetPath);
						if (f.exists())
						{
							f.delete();
							if (this.callback != null) this.callback.onError(0, new Exception("canceled"), "canceled");
							return false;
						}
						break;
				}

				// Writes the remaining buffered bytes, and its result becomes the task's success
				// value.
				return flushBuffer();
			}
			else
			{
				if (this.callback != null)
					this.callback.onError(-1, new Exception("no connection"), "no connection");

				return false;
			}
		}
		catch (Exception e)
		{
			if (this.callback != null)
				this.callback.onError(-2, e, "Exception");
			return false;
		}
		finally
		{
			// Runs on every return path, including the early ones inside the try, so the stream
			// and connection are released.
			if (this.inputStream != null)
			{
				try
				{
					this.inputStream.close();
				}
				catch (IOException e)
				{
				}
			}
			if (this.connection != null)
				this.connection.disconnect();
		}
	}

	private boolean flushBuffer()
	{
		try
		{
			this.buffer.flush();
			// Append mode, so successive flushes build the file in order.
			FileOutputStream fos = new FileOutputStream(targetPath, true);
			try
			{
				fos.write(this.buffer.toByteArray());
			}
			finally
			{
				fos.close();
			}

			this.buffer.reset();

			failureCount = 0;

			return true;
		}
		catch (IOException e)
		{
			failureCount++;

			// Only failures in a row count, since a success resets failureCount; cancel(false)
			// does not interrupt the read, and AsyncTask then skips onPostExecute.
			if (failureCount > 3)
			{
				state = 2;
				this.cancel(false);
			}

			return false;
		}
	}

	public final void enableFallback(final boolean fallback)
	{
		storageFallback = fallback;
	}
}
