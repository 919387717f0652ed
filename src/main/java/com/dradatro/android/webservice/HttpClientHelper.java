/*
 * Static HTTP helper built on one lazily created OkHttpClient. The get, delete, put and post entry
 * points all pass through request, which checks the URL and header table. executeRequest then
 * builds the OkHttp request, runs it on the calling thread, reads the body as UTF-8 text and
 * reports to the callback. A 2xx status calls onSuccess; anything else, including -500 for a
 * caught exception, calls onError. postAsyncMultipart sends a file from a content URI plus form
 * fields as a multipart POST through the same client, also on the calling thread.
 */
package com.dradatro.android.webservice;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.dradatro.android.webservice.callbacks.ResponseCallback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public final class HttpClientHelper
{
	/**
	 * Created on first use by getClient and reused afterwards, so its timeouts, interceptor and
	 * configuration apply to every request.
	 */
	private static OkHttpClient client;
	private static boolean initialized = false;

	/**
	 * Perform a http get return the response as string
	 *
	 * @param reqUrl
	 *            The uri to the rest service
	 * @param requestHeaders
	 *            headers to set on the request
	 * @param resCallback
	 *            callback that will receive the response
	 */
	public static void get(String reqUrl, Hashtable<String, String> requestHeaders, ResponseCallback resCallback)
	{
		request(reqUrl, "GET", requestHeaders, null, resCallback);
	}

	public static void delete(String url, Hashtable<String, String> requestHeaders, ResponseCallback resCallback)
	{
		// executeRequest attaches a zero-length body to DELETE requests.
		request(url, "DELETE", requestHeaders, null, resCallback);
	}

	/**
	 * Perform a http put return the response as string
	 *
	 * @param reqUrl
	 *            The uri to the rest service
	 * @param requestHeaders
	 *            headers to set on the request
	 * @param requestBody
	 *            the requests body to send
	 * @param resCallback
	 *            callback that will receive the response
	 */
	public static void put(String reqUrl, Hashtable<String, String> requestHeaders, String requestBody, ResponseCallback resCallback)
	{
		request(reqUrl, "PUT", requestHeaders, requestBody, resCallback);
	}

	/**
	 * Perform a http post return the response as string
	 *
     * @param reqUrl
     *            The uri to the rest service
     * @param requestHeaders
     *            headers to set on the request
	 * @param requestBody
	 *            the requests body to send
	 * @param resCallback
	 *            callback that will receive the response
	 */
	public static void post(String reqUrl, Hashtable<String, String> requestHeaders, String requestBody, ResponseCallback resCallback)
	{
		request(reqUrl, "POST", requestHeaders, requestBody, resCallback);
	}

	/**
	 * Both checks run before any network work. A null callback is accepted and simply receives no
	 * notification.
	 */
	private static void request(String reqUrl, String reqtype, Hashtable<String, String> requestHeaders, String requestBody, ResponseCallback resCallback)
	{
		// Validate parameter
		if (reqUrl == null) {
			throw new IllegalArgumentException("url is null");
		}
		if (requestHeaders == null) {
			throw new IllegalArgumentException("requestHeaders is null");
		}

		executeRequest(reqUrl, reqtype, requestHeaders, requestBody, resCallback);
	}

	private static OkHttpClient getClient()
	{
		// Built once with a 30 s connect timeout, a 60 s read timeout and the interceptor. The
		// Webservice configuration hooks then run, configure before finishConfiguration, before
		// the client is stored for reuse.
		if (HttpClientHelper.client == null) {
			OkHttpClient httpClient = new OkHttpClient();
			httpClient.setConnectTimeout(30 * 1000, TimeUnit.MILLISECONDS);
			httpClient.setReadTimeout(1 * 60 * 1000, TimeUnit.MILLISECONDS);
			httpClient.interceptors().add(new WebserviceInterceptor());

			Webservice.ClientConfiguration.configure(httpClient);
			Webservice.ClientConfiguration.finishConfiguration(httpClient);

			HttpClientHelper.client = httpClient;
		}
		return HttpClientHelper.client;
	}

	// converts from stream to string
	private static String convertStreamToString(InputStream is)
	{
		// The whole body is buffered and then decoded as UTF-8. On a read error, the partial data
		// is dropped and "" is returned. Both streams are closed in the finally block.
		final ByteArrayOutputStream inputStream = new ByteArrayOutputStream();
		String result = "";

		// Read response to string
		try {
			final long imageLengthInBytes = HttpClientHelper.copyStream(is, inputStream);
			result = inputStream.toString("UTF-8");
			Webservice.Log.i("WebService_lib", "Received respone with " + imageLengthInBytes + " bytes");
		} catch (final IOException ex) {
			Webservice.Log.e("WebService_lib", "HTTP::convertStreamToString IOEX", ex);
		} finally {
			try {
				/* Close Stream */
				is.close();
				inputStream.close();
			} catch (final IOException e) {
				Webservice.Log.e("WebService_lib", "HTTP::convertStreamToString, finally catch IOEX", e);
			}
		}

		return result;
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

	public static void postAsyncMultipart(final Context context, final String p_url, final Uri p_fileUri, final String p_fileContentIdentifier,
		final String p_fileContentType, final Hashtable<String, String> p_requestHeaders, final Hashtable<String, String> p_formValues,
		final ResponseCallback p_responseCallback)
	{
		// A null context or URI does nothing, and a URI that cannot be opened is only logged; in
		// neither case is the callback invoked.
		if (context != null && p_fileUri != null) {
			InputStream inputStream = null;
			try {
				final ContentResolver contentResolver = context.getContentResolver();
				inputStream = contentResolver.openInputStream(p_fileUri);
			} catch (final Exception ex) {
				Webservice.Log.e("WebService_lib", "Http.postAsyncMultipart could not open input stream", ex);
			}
			if (inputStream != null) {
				final OkHttpClient client = HttpClientHelper.getClient();

				final MediaType mediaType = MediaType.parse(p_fileContentType);

				final MultipartBuilder multipartBuilder = new MultipartBuilder();

				final Headers.Builder requestHeadersBuilder = new Headers.Builder();
				// p_requestHeaders and p_formValues are used without a null check, so both must be
				// non-null.
				final Enumeration<String> headerKeys = p_requestHeaders.keys();
				while (headerKeys.hasMoreElements()) {
					final String key = headerKeys.nextElement();
					requestHeadersBuilder.add(key, p_requestHeaders.get(key));
				}

				final Enumeration<String> formKeys = p_formValues.keys();
				while (formKeys.hasMoreElements()) {
					final String key = formKeys.nextElement();
					// Each form value becomes its own part, with no file name and no media type.
					final RequestBody requestBody = RequestBody.create(null, p_formValues.get(key));
					multipartBuilder.addFormDataPart(key, null, requestBody);
				}

				// Copied to a final variable so the anonymous body can read it. writeTo streams
				// the file straight into the request without buffering it, and closing the Okio
				// source also closes this stream.
				final InputStream inputStreamCapture = inputStream;
				try {
					final RequestBody requestBody = new RequestBody()
					{
						@Override
						public final MediaType contentType()
						{
							return mediaType;
						}

						@Override
						public final void writeTo(BufferedSink sink) throws IOException
						{
							Source source = null;
							try {
								source = Okio.source(inputStreamCapture);
								sink.writeAll(source);
							} finally {
								Util.closeQuietly(source);
							}
						}
					};

					// The file part is named by p_fileContentIdentifier and uses the URI's path as
					// its file name.
					multipartBuilder.addFormDataPart(p_fileContentIdentifier, p_fileUri.getPath(), requestBody);

					// The FORM type makes the body multipart/form-data.
					final RequestBody multipartBody = multipartBuilder.type(MultipartBuilder.FORM).build();

					final Headers headers = requestHeadersBuilder.build();

					final Request request = new Request.Builder().url(p_url).post(multipartBody).headers(headers).build();

					// execute() blocks until the response arrives, so this method must run off the
					// Android main thread.
					final Response response = client.newCall(request).execute();

					final String statusMessage = response.message();
					final int statusCode = response.code();

					// Only exactly 200 counts as success here, unlike the whole 2xx range accepted
					// by executeRequest. onSuccess receives the status message in the slot where a
					// response body would go.
					if (statusCode == 200) {
						p_responseCallback.onSuccess(statusCode, statusMessage, null);
					} else {
						Webservice.Log.e("WebService_lib", "Http.postAsyncMultipart: " + statusCode + " upload unsuccessful: " + statusMessage);
						p_responseCallback.onError(statusCode, null, statusMessage, null);
					}
				} catch (final Exception ex) {
					Webservice.Log.e("WebService_lib", "Http.postAsyncMultipart exception: " + ex.toString() + " " + ex.getMessage(), ex);
					// Any failure while building or sending is reported as code 0, with the
					// exception passed on.
					p_responseCallback.onError(0, ex, "", null);
				}
			}
			// Covers paths where writeTo never ran, such as an exception while building the
			// request; when it did run, the stream was already closed through its source.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (final IOException ex) {
					Webservice.Log.e("WebService_lib", "Http.postAsyncMultipart could not close input stream", ex);
				}
			}
		}
	}

	private static void executeRequest(String reqUrl, String reqtype, Hashtable<String, String> requestHeaders, String requestBody,
		ResponseCallback resCallback)
	{
		// request response text
		int okHttpCode = 0;
		String strResp = null;
		Exception requestException = null;

		final Hashtable<String, String> headers = new Hashtable<String, String>();

		try {
			final OkHttpClient client = HttpClientHelper.getClient();
			Request.Builder builder = new Request.Builder();

			final Headers.Builder requestHeadersBuilder = new Headers.Builder();
			final Enumeration<String> e = requestHeaders.keys();
			while (e.hasMoreElements()) {
				final String key = e.nextElement();
				requestHeadersBuilder.add(key, requestHeaders.get(key));
			}

			// POST and PUT send the body as application/json. With a null body, either one goes
			// out as a GET.
			if ("POST".equals(reqtype) || "PUT".equals(reqtype)) {
				if (requestBody != null) {
					final MediaType mediaType = MediaType.parse("application/json");
					final RequestBody okRequestBody = RequestBody.create(mediaType, requestBody);
					if ("POST".equals(reqtype)) {
						builder = new Request.Builder().post(okRequestBody);
					} else if ("PUT".equals(reqtype)) {
						builder = new Request.Builder().method("PUT", okRequestBody);
					}
				} else {
					builder = new Request.Builder().get();
				}
			} else if ("DELETE".equals(reqtype)) {
				final RequestBody emptyBody = RequestBody.create(null, new byte[0]);
				builder = new Request.Builder().method("DELETE", emptyBody);
			} else {
				builder = new Request.Builder().get();
			}

			// headers() replaces the builder's whole header set with the entries copied from the
			// table.
			final Request request = builder.headers(requestHeadersBuilder.build()).url(reqUrl).build();
			final Response response = client.newCall(request).execute();
			okHttpCode = response.code();
			final ResponseBody body = response.body();

			if (body != null) {
				// The body is read even for error statuses, so onError can receive the server's
				// text.
				strResp = HttpClientHelper.convertStreamToString(body.byteStream());
			}
		} catch (final SocketTimeoutException ex) {
			// -500 stands for "no response". Because it is negative, it cannot be confused with a
			// real status, and -500/100 is -5, which leads to onError.
			okHttpCode = -500;
			requestException = ex;
			Webservice.Log.e("WebService_lib", "socketTimeOutEx, response set to no connection, Http.request ", ex);
		} catch (final UnknownHostException ex) {
			okHttpCode = -500;
			requestException = ex;
			Webservice.Log.e("WebService_lib", "unknownHostEx, response set to no connection, Http.request ", ex);
		} catch (final Exception ex) {
			okHttpCode = -500;
			requestException = ex;
			Webservice.Log.e("WebService_lib", "Http.request EX", ex);
		} finally {
			// Integer division groups statuses by hundreds: 204/100 is 2 and succeeds, while
			// 404/100 is 4 and fails. Because this runs in finally, at most one callback fires per
			// call, with strResp still null when no body was read.
			if ((okHttpCode / 100) == 2) { // return status code type class: 2xx
				// Trigger success everything was ok
				if (resCallback != null) {
					resCallback.onSuccess(okHttpCode, strResp, headers);
				}
			} else {
				// Trigger error
				if (resCallback != null) {
					resCallback.onError(okHttpCode, requestException, strResp, headers);
				}
			}
		}
	}
}
