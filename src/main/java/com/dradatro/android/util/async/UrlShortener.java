/*
 * Shortens a URL with one blocking GET to the TinyURL create API. All calls share one OkHttp
 * client with a 3 s connect and a 5 s read timeout.
 */
package com.dradatro.android.util.async;

import com.dradatro.android.util.StringUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public final class UrlShortener
{

	private static OkHttpClient client = new OkHttpClient();
	static
	{
		client.setConnectTimeout(3000L, TimeUnit.MILLISECONDS);
		client.setReadTimeout(5000L, TimeUnit.MILLISECONDS);
	}

	public static String shortenUrl(String url) throws IOException
	{
		// The URL is percent-encoded as UTF-8 so that its own '&' and '=' stay inside the single
		// url parameter. A non-2xx reply closes the body and throws; otherwise the reply text is
		// returned as the short link.
		Request request = new Request.Builder().url("http://tinyurl.com/api-create.php?url="+URLEncoder.encode(url, "UTF-8")).get().build();
		Response response = client.newCall(request).execute();
		if (!response.isSuccessful())
		{
			response.body().close();
			throw new IOException("Unexpected response code " + response.code());
		}
		String shortenedUrl =  StringUtil.asString(response.body().string());
		return shortenedUrl;
	}

}
