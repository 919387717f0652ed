package com.dradatro.android.webservice.callbacks;

/**
 * A WebserviceCallback that is also told about the progress of a download or copy.
 */
public interface DownloadListener extends WebserviceCallback
{
	void updateProgress(int percent);

	void updateProgress(int done, int total);

	void updateStatusText(int statusId, String text);
}
