/*
 * Builds the Retrofit REST adapter for the friends API and hands out the CommunicationInterface it
 * creates. The constructor takes the endpoint from the configuration, installs a fresh cookie
 * manager as the process-wide cookie handler, and turns on full logcat logging in debug builds. It
 * also attaches an interceptor that stamps every request with app, device, auth and locale
 * headers. With compression on, requests use the gzip client and a Gson converter that writes
 * Attributes through its own serializer and maps field names to lower case with underscores. The
 * interface is created once per instance and returned unchanged by its getter.
 */
package com.dradatro.android.friends.model.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.dradatro.android.friends.FriendsConfiguration;
import com.dradatro.android.friends.model.data.GsonSerializer.AttributesSerializer;
import com.dradatro.android.friends.model.data.communication.Attributes;
import com.dradatro.android.friends.model.RequestHelper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Date;
import java.util.Locale;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public final class FriendCommunication {
	
	// constants
	private static final String TAG						= "http";
	/**
	 * Query parameter that carries the configured access token when that token is non-empty.
	 */
	private static final String PARAMETER_ACCESS_TOKEN 	= "access_token";
	private static final boolean USE_CAMEL_CASE			= false;
	/**
	 * Selects both the gzip client with its Gson converter and the gzip content-encoding header in
	 * the interceptor; the two must change together, or a compressed body goes out without its
	 * header or the reverse.
	 */
	private static final boolean USE_COMPRESSION		= true;

	// members
	private final String accessToken;
	private final SharedPreferences prefs;
	private final CookieManager cookieManager;
	private CommunicationInterface communication;
	
	private String udid;
	
	public FriendCommunication(Context context, FriendsConfiguration configuration) {
		this.accessToken = configuration.accessToken;
		prefs
			= PreferenceManager.getDefaultSharedPreferences(context);
		cookieManager = new CookieManager();
		// The default CookieHandler is global, so each new instance replaces the store that
		// HttpURLConnection uses; clearCookies only empties this instance's store.
		CookieHandler.setDefault(cookieManager);
		
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(configuration.endPoint);
        
        if (configuration.isDebug) {
        	builder.setLogLevel(RestAdapter.LogLevel.FULL).setLog(new RestAdapter.Log() {
        		@Override
        		public void log(String msg) {
        			Log.d(TAG, msg);
        		}
        	});
        }

        // The interceptor is built once here, so device details such as carrier and screen size
        // are fixed for the adapter's lifetime.
        builder.setRequestInterceptor(getDefaultRequestInterceptor(context, configuration));

        RestAdapter adapter;
        if (USE_COMPRESSION) {
        	builder.setClient(new DradatroGzipUrlConnectionClient());
        	GsonBuilder gBuilder = new GsonBuilder();
    	    gBuilder.registerTypeAdapter(Attributes.class, new AttributesSerializer());
    	    // Java field names become snake case, e.g. createdAt is sent and read as created_at.
    	    gBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    	    builder.setConverter(new GsonConverter(gBuilder.create()));
        	adapter = builder.build();
        } else {
        	// Without compression, Retrofit's default client and converter are used.
        	adapter = builder.build();
        }
        this.communication = adapter.create(CommunicationInterface.class);
	}
	
	public void clearCookies() {
		this.cookieManager.getCookieStore().removeAll();
	}

	/**
	 * Returns a RequestInterceptor.
	 * @param context Could be application context, must not be null!
	 * @return RequestInterceptor
	 */
	public RequestInterceptor getDefaultRequestInterceptor(Context context, final FriendsConfiguration configuration) {
		
		// Falls back to RequestInterceptor.NONE on exceptions
		Context appContext = context.getApplicationContext();
		RequestInterceptor interceptor;
		// If anything in this block throws, no interceptor headers are sent at all, including the
		// auth token.
		try {
			final String appKey			= configuration.appKey;
			final String appSecret		= configuration.appSecret;
			final String appVersionName	= configuration.appVersion;
			final String deviceName		= RequestHelper.getModel();
			final String deviceVendor	= RequestHelper.getManufacturer();
			final String deviceFirmware	= RequestHelper.getOsVersion();
			// A SIM array such as {"Net", "262", "01"} becomes "Net;MCC=262;MNC=01"; empty MCC or
			// MNC parts are skipped.
			final String carrier		= RequestHelper.formatCarrier(RequestHelper.getSimInfo(appContext));
			final String screenPixels	= RequestHelper.getScreenPixels(appContext);
			final String accessToken	= this.accessToken;
			
			
			
			interceptor = new RequestInterceptor() {
				@Override
				public void intercept(RequestFacade request) {
					// A single Date feeds both X-Date and the auth token, so the server can
					// recompute the token from the date header. The token is the SHA1 hex of
					// "--key--secret--date--".
					Date lastRequestDate = new Date();
					

					request.addHeader(DradatroHttpHeader.APP_KEY, appKey);
					request.addHeader(DradatroHttpHeader.APP_VERSION, appVersionName);
					request.addHeader(DradatroHttpHeader.REQUEST_DATE, RequestHelper.formatDate(lastRequestDate));
					request.addHeader(DradatroHttpHeader.AUTH_TOKEN, RequestHelper.createAuthToken(lastRequestDate, appKey, appSecret));
					request.addHeader(DradatroHttpHeader.DEVICE_VENDOR, deviceVendor);
					request.addHeader(DradatroHttpHeader.DEVICE_NAME, deviceName);
					request.addHeader(DradatroHttpHeader.DEVICE_FIRMWARE, deviceFirmware);
					request.addHeader(DradatroHttpHeader.CARRIER, carrier);
					request.addHeader(DradatroHttpHeader.SCREEN_PIXELS, screenPixels);
					request.addHeader(HttpHeader.CONTENT_TYPE, HttpHeaderValues.CONTENT_TYPE_JSON);
					request.addHeader(HttpHeader.ACCEPT, HttpHeaderValues.ACCEPT_JSON_TIMESTAMP_MS);

					if (USE_COMPRESSION) {
						request.addHeader(HttpHeader.CONTENT_ENCODING, HttpHeaderValues.ENCODING_GZIP);
					}
					
					// An empty token adds no query parameter.
					if (accessToken.length() > 0) {
						request.addQueryParam(PARAMETER_ACCESS_TOKEN, accessToken);
					}
					
					// Builds language-COUNTRY, e.g. language "de" and country "at" give "de-AT";
					// an empty country yields "de-".
					request.addHeader(DradatroHttpHeader.LOCALE, Locale.getDefault().getLanguage().toLowerCase(Locale.US)+"-"+ Locale.getDefault().getCountry().toUpperCase(Locale.US));
					// Pro builds without a valid licence get an extra app-info header.
					if (configuration.isPro && !configuration.isValidLicence) {
						request.addHeader(DradatroHttpHeader.APP_INFO, "Cr4cked");						
					}
					
					// The field is read on every request, so this header appears only while it is
					// non-null.
					if (udid != null) {
						request.addHeader(DradatroHttpHeader.UDID, udid);
					}
				}
			};
		} catch (Exception e) {
			interceptor = RequestInterceptor.NONE;
		}
		return interceptor;
	}
	
	/**
	 * Header names for the standard HTTP headers, in lower case.
	 */
	private static final class HttpHeader {
		public static final String CONTENT_TYPE		= "content-type";
		public static final String ACCEPT			= "accept";
		public static final String CONTENT_ENCODING	= "content-encoding";
		public static final String ACCEPT_ENCODING	= "accept-encoding";
	}
	
	private static final class HttpHeaderValues {
		public static final String CONTENT_TYPE_JSON		= "application/vnd.api+json";
		public static final String ACCEPT_SNAKE_CASE		= "application/vnd.api+json";
		public static final String ACCEPT_JSON_TIMESTAMP_MS	= "application/vnd.api+json; time_format=ms";
		public static final String ACCEPT_CAMEL_CASE		= "application/vnd.api+json;case=camel";
		public static final String ENCODING_GZIP			= "gzip";
	}

	private static final class DradatroHttpHeader {
		public static final String APP_KEY				= "X-App-Key";
		public static final String APP_VERSION			= "X-App-Version";
		public static final String REQUEST_DATE			= "X-Date";
		public static final String AUTH_TOKEN			= "X-Auth-Token";
		public static final String DEVICE_VENDOR		= "X-Device-Vendor";
		public static final String DEVICE_NAME			= "X-Device-Name";
		public static final String DEVICE_FIRMWARE		= "X-Device-Firmware";
		public static final String CARRIER				= "X-Carrier";
		public static final String SCREEN_PIXELS		= "X-Screen-Pixels";
		public static final String CUSTOMIZATION_TOKEN	= "X-Customization-Token";
		public static final String APP_INFO				= "X-App-Info";
		public static final String UDID					= "X-Device-Token";
		public static final String LOCALE				= "X-Locale";

	}
	
	/**
	 * Returns the same interface instance on each call.
	 */
	public CommunicationInterface getCommunicationInterface(){
		return communication;
	}
}
