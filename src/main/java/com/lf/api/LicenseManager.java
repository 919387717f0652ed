/*
 * Checks a developer license key on a background thread and records the outcome in the singleton's
 * licensed and status fields. validate first tries a cached result in shared preferences, which is
 * accepted when a hashed key flag is set and the last check is fewer than validDays days old.
 * Otherwise it calls the validation endpoint through request and, on success, writes the salted
 * MD5 flag and today's date back to the preferences. Callers read isLicensed or status after
 * validate returns, because the result arrives later from the worker thread.
 */
package com.lf.api;

import android.content.Context;

import com.lf.api.config.ApiConfig;
import com.lf.api.util.AuthHeaders;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;

public final class LicenseManager {
	
	/**
	 * Returns the lowercase hex MD5 of the bytes of s in the platform default charset, two
	 * characters per byte with the high nibble first, so byte 0x3a becomes "3a" and the result is
	 * 32 characters; returns null if MD5 is unavailable.
	 */
	static String md5(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(s.getBytes());
			final byte[] bytes = digest.digest();
			final int bl = bytes.length;
			final StringBuilder sb = new StringBuilder(bl << 1);
			for (int i = 0; i < bl; i++) {
				sb.append(Character.forDigit((bytes[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit((bytes[i] & 0x0f), 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	boolean licensed = false;
	/**
	 * Holds -1 before any validate call, -2 while the check runs, 0 once licensed, and -3 after a
	 * network or HTTP failure; a rejected or unparsable server reply leaves it at -2.
	 */
	public int status = -1;
	/**
	 * Compared with the flag stored under environmentKey; a missing flag reads as false, which
	 * equals this default.
	 */
	boolean liveEnvironment = false;
	String environmentKey = "LAST_ENVIRONMENT_LIVE";
	
	/**
	 * Maximum age, in whole days, of a cached check before the server is asked again.
	 */
	static int validDays = 20;
	static String prefsName = "sharepref";
	static String licenseKeyPref = "yekyek";
	static String lastCheckPref = "YEKETAD";
	/**
	 * Prepended to the license key before hashing to form the preference key written after a
	 * successful server check.
	 */
	static String salt = "SALT_PLACEHOLDER";
	
	
	
	
	private static LicenseManager instance;
	
	Context context;
	
	/**
	 * Lazily creates the shared instance; synchronized so concurrent first calls get the same
	 * object.
	 */
	public  synchronized static LicenseManager getInstance() {
		if (instance == null) {
			instance = new LicenseManager();
			
		}
		return instance;
	}
	
	
	public Boolean isLicensed() {
		return licensed;
		
	}
	private static String licenseTag = "License";
	String licenseKey;
	
	private static String analyticsId = "UA-00000000-0";
	
	/**
	 * Returns at once and the worker thread sets licensed and status later; status is set to -2
	 * first so a caller polling it can tell a check is in progress.
	 */
	public void validate(final Context ctx, String licenseKey) {
		
		this.licenseKey = licenseKey;
		context = ctx;
		this.status = -2;
		Thread t = new Thread() {
			@Override
			public void run() {
				SharedPreferences pref = context.getSharedPreferences(prefsName, 0);
				String key = pref.getString(licenseKeyPref,"");
				String lastCheck = pref.getString(lastCheckPref,"");
				Date now = new Date();
				//check for expiration
				if (key.length() > 0 && lastCheck.length() > 0 && pref.getBoolean(environmentKey, false) == liveEnvironment) {
					Log.e("LICENSE", "checking locally");
					Log.e("prefs", ""+pref.getBoolean(environmentKey, false));
					// lastCheck holds getYear()-getMonth()-getDate() as written below, so these
					// setters restore the same fields on a Date that keeps the current time of
					// day.
					String[] parts = lastCheck.split("-");
					Date past = new Date();
					past.setYear(Integer.parseInt(parts[0]));
					past.setMonth(Integer.parseInt(parts[1]));
					past.setDate(Integer.parseInt(parts[2]));
					// Milliseconds are divided down to seconds, minutes, hours and days with
					// integer truncation, so 36 hours elapsed gives 1 day.
					int dayDiff = (int)((now.getTime()-past.getTime())/1000);
					dayDiff = dayDiff / 60;
					dayDiff = dayDiff / 60;
					dayDiff  = dayDiff / 24;
					// The flag is looked up under the stored hashed key itself, as putBoolean
					// writes it below; a false or missing flag also sends control to the server.
					if (pref.getBoolean(key, false) && dayDiff < validDays) {
						
						licensed = true;
						LicenseManager.getInstance().status = 0;
						return;
					}
					
				}
				// call up to the server and check
				String endPoint = "validate_license?licenseKey=";
				String grandUrl = ApiConfig.baseUrl + "web/api_developer/developer_service/" + endPoint + licenseKey;
				// request returns null on any connection failure, which lands in the else branch
				// and sets status to -3.
				HttpResponse response = request("GET", grandUrl, null, AuthHeaders.getAuthorization(), "application/json");
				
				
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					String validation = "";
					try {
						validation = EntityUtils.toString(response.getEntity());
					} catch (ParseException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					JSONObject json;
					try {
						json = new JSONObject(validation);
						Log.e("response", "value" + validation);
						// A reply without a status field counts as valid, as does status "0"; any
						// other status returns without moving status off -2.
						if (!json.has("status") || json.getString("status").equals("0")) {
							
							licensed = true;
							
						} else {
							return;
						}
					} catch (JSONException e) {
						return;
					}
					
					// The salted hash becomes both the boolean flag key and the stored license
					// value, which the local check above reads.
					String keyval = LicenseManager.md5(""+LicenseManager.salt+licenseKey);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean(keyval, true);
					editor.putString(licenseKeyPref, keyval);
					String dateVal = "";
					// Written in the same year-month-day form that is parsed above, using the
					// matching getters so the round trip keeps the same fields.
					dateVal += now.getYear()+"-"+now.getMonth()+"-"+now.getDate();
					editor.putString(lastCheckPref, dateVal);

					// commit blocks until the write finishes, which happens on the worker thread
					// rather than the caller's.
					editor.commit();
					Log.e("LICENSE", "shared preference written");
					LicenseManager.getInstance().status = 0;
					
				} else {
					if (response != null) {
						
						try {
							Log.e("networkError", EntityUtils.toString(response.getEntity()));
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					LicenseManager.getInstance().status = -3;
				}
				
			}
		};
		t.start();
	
		
		
	
	
		
	}
	
	/**
	 * Sends a GET or POST and returns the response, or null on any encoding, protocol or I/O
	 * failure, on an unknown method, or for a POST with null data. For GET the entries of data are
	 * appended as a URL-encoded query string; for POST data is sent as a JSON body. token goes in
	 * the Authorization header.
	 */
	static HttpResponse request(String method, String url, JSONObject data, String token, String accept) {
		//default timeout parameters
		HttpParams connectionParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(connectionParams, 8000);
		HttpConnectionParams.setSoTimeout(connectionParams, 8000);
		
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = null;
		
		if (method.equals("GET")) {
			if(data != null) {
				Iterator it = data.keys();
				Map<String, String> parms = new HashMap<String, String>();
				String key;
				while(it.hasNext()) {
					
					try {
						key = (String) it.next();
						parms.put(key, data.getString(key));
					} catch (JSONException e) {
						return response;
					}
				}
	            int i = 0;
	            for(Map.Entry<String, String> e : parms.entrySet()) {
	            	// The first pair starts the query with ? and later ones join with &, so
	            	// {a:1,b:2} yields url?a=1&b=2, in HashMap iteration order.
	            	if (i == 0) {
	            		url += "?";
	            	} else {
	            		url += "&";
	            	}
	            	try {
						url += e.getKey() + "=" + URLEncoder.encode(e.getValue(), "UTF-8");
						i++;
					} catch (UnsupportedEncodingException e1) {
						return response;
					}
	            	
	            }
			}
			HttpGet get = new HttpGet(url);
			get.setHeader("Authorization", token);
			if(accept != null) {
				get.setHeader("ACCEPT", accept);
			}
			try {
				response = client.execute(get);
			} catch (ClientProtocolException e) {
				return response;
			} catch (IOException e) {
				return response;
			}
		} else if (method.equals("POST")) {
			HttpPost post = new HttpPost(url);
			post.setHeader("Authorization", token);
			if(data != null) {
				post.setHeader("ACCEPT", "application/json");
				StringEntity ent;
				try {
					ent = new StringEntity(data.toString());
					ent.setContentType("application/json");
					post.setEntity(ent);
					return client.execute(post);
				} catch (UnsupportedEncodingException e) {
					return response;
				} catch (ClientProtocolException e) {
					return response;
				} catch (IOException e) {
					return response;
				}
			}
		}
		
		
		return response;
	}
}
