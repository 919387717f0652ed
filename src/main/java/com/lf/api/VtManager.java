/*
 * Runs an OAuth-style login through a WebView and fetches workout presets with the resulting
 * token. The WebViewClient built in the constructor watches redirects: it turns an authorization
 * code into a token request, stores the parsed access token in static state and reports each stage
 * through notifyAuthState. fetchWorkouts needs both a successful LicenseManager check and that
 * stored token; it sends them through sendRequest and turns the reply into WorkoutInfo objects via
 * the shared WorkoutPresets instance. getCachedWorkouts reads presets locally from that same
 * instance and needs only the license.
 */
package com.lf.api;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lf.api.auth.AuthState;
import com.lf.api.config.ApiConfig;
import com.lf.api.exceptions.GeneralException;
import com.lf.api.exceptions.InvalidCredentialException;
import com.lf.api.exceptions.InvalidLicenseException;
import com.lf.api.model.ClientCredentials;
import com.lf.api.model.OAuthToken;
import com.lf.api.model.WorkoutInfo;
import com.lf.api.util.BaseSession;
import com.lf.api.util.TokenFactory;
import com.lf.api.util.WorkoutPresets;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VtManager extends BaseSession
{

	/**
	 * Returns the response, or null when the request fails or a query value can't be read or
	 * encoded; exceptions are swallowed. GET sends everything in the query string, including the
	 * token, while POST sends data as a JSON body with the token in the query. data is
	 * dereferenced by both branches, so it must not be null.
	 */
	private static HttpResponse sendRequest(String method, String url, JSONObject data, OAuthToken token, String accept)
	{
		HttpParams connectionParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(connectionParams, 8000);
		HttpConnectionParams.setSoTimeout(connectionParams, 8000);
		HttpClient client = new DefaultHttpClient(connectionParams);

		HttpResponse response = null;
		String key;
		
		if (method.equals("GET"))
		{
			// the access token goes along as a query parameter
			try
			{
				// accumulate writes into the caller's JSONObject; if access_token is already
				// present, the value becomes an array.
				data.accumulate("access_token", token.getAccessToken());
			}
			catch (JSONException e1)
			{

			}

			// get post parms
			Iterator<String> it = data.keys();
			Map<String, String> postParms = new HashMap<String, String>();
			while (it.hasNext())
			{
				try
				{
					key = it.next();
					postParms.put(key, data.getString(key));
				}
				catch (JSONException e)
				{
					return null;
				}
			}
			int i = 0;
			// Pairs are joined as ?k=v&k=v with URL-encoded values, in HashMap order.
			for (Map.Entry<String, String> e : postParms.entrySet())
			{
				if (i == 0)
				{
					url += "?";
				}
				else
				{
					url += "&";
				}
				try
				{
					url += e.getKey() + "=" + URLEncoder.encode(e.getValue(), "UTF-8");
					i++;
				}
				catch (UnsupportedEncodingException e1)
				{
					return null;
				}

			}
			
			HttpGet get = new HttpGet(url);
			get.setHeader("ACCEPT", accept);
			try
			{
				response = client.execute(get);
			}
			catch (ClientProtocolException e)
			{

			}
			catch (IOException e)
			{

			}

		}
		else if (method.equals("POST"))
		{

			// The token travels in the query string rather than a header, and the body carries
			// only data.
			HttpPost post = new HttpPost(url+"?access_token="+URLEncoder.encode(token.getAccessToken()));

			post.setHeader("ACCEPT", "application/json");
			StringEntity ent;
			try
			{
				ent = new StringEntity(data.toString());
				ent.setContentType("application/json");
				post.setEntity(ent);
				response = client.execute(post);
			}
			catch (UnsupportedEncodingException e)
			{

			}
			catch (ClientProtocolException e)
			{

			}
			catch (IOException e)
			{

			}
		}

		return response;
	}

	
	private static String logTag = "VTManager";
	/**
	 * Static, so the token and grant are shared by the WebViewClient callbacks and fetchWorkouts
	 * across all instances.
	 */
	private static OAuthToken accessToken = null;
	private static ClientCredentials authGrant = null;
	/**
	 * Used both to recognise the redirect carrying the code and as redirect_uri in the token
	 * request, so both uses get the same value.
	 */
	public static String redirectUri = "https://vtqa.lfconnect.com/blank.html";	
	
	private Integer retryCount;
	private static VtManager instance = null;

	/**
	 * Lazily creates one shared instance on first call.
	 */
	public static VtManager getInstance()
	{
		if (instance == null)
		{
			instance = new VtManager();
		}
		return instance;
	}

	public VtManager() {
		retryCount = 0;
		webClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A denial is reported as authorizationNotAccepted and the error page is still
				// shown.
				if (url.indexOf("error=access_denied") >= 0) {
					notifyAuthState(new AuthState(AuthState.authorizationNotAccepted, null, null));
					view.loadUrl(url);
				}
				
				
				else if(url.indexOf("code=") >= 0 && url.indexOf(redirectUri) >= 0 && url.indexOf("requestaccess") == -1 && url.indexOf("grant_type=") == -1) {
					
					// Reached for the redirect back to redirectUri carrying code=, excluding the
					// token request itself (requestaccess or grant_type) so the post below doesn't
					// re-enter this branch. The parsed code updates the static grant, and
					// listeners get a copy rather than the stored object.
					authGrant = TokenFactory.parseAuthorizationCode(authGrant, url);
					ClientCredentials copy = authGrant.copy();
					/*
					* Report the authorization code, then exchange it for an access token
					* */
					
					notifyAuthState(new AuthState(AuthState.loginSuccess, copy, null));
					
					// Builds the token request with grant_type, code, client id, client secret and
					// redirect_uri all in the query string and posts it with no body; the redirect
					// that follows is handled by the next branch.
					String loadUrl = ApiConfig.baseUrl + "web/requestaccess";
					String postData = "";
					postData += "?grant_type=authorization_code&";
					postData += "code="+""+authGrant.getToken()+"&";
					postData += "client_id="+""+authGrant.getClientId()+"&";
					postData += "client_secret="+""+authGrant.getClientSecret()+"&";
					postData += "redirect_uri="+""+redirectUri;
					
					view.postUrl(loadUrl+postData, null);
				}
				else {
					// Only a URL carrying access_token, expires_in and refresh_token is parsed
					// into the static token; listeners get a copy with state complete, and the URL
					// is loaded either way.
					if(url.indexOf("access_token=") >= 0 && url.indexOf("expires_in=") >= 0 && url.indexOf("refresh_token=") >= 0) {
						/*
						 * The redirect carries the access token
						 * */
						VtManager.accessToken = TokenFactory.parseAccessToken(url, VtManager.authGrant);
						OAuthToken copy = VtManager.accessToken.copy();
						notifyAuthState(new AuthState(AuthState.complete, null, copy));
					}
					
					view.loadUrl(url);
				}
				
				return true;
			}
		};
	}
	
	
	/**
	 * Throws InvalidLicenseException before any network use if the license check hasn't succeeded,
	 * and InvalidCredentialException if no token is stored.
	 */
	public List<WorkoutInfo> fetchWorkouts() throws IOException, InvalidLicenseException, InvalidCredentialException, GeneralException {
		if (!LicenseManager.getInstance().isLicensed()) {
			throw new InvalidLicenseException("Invalid developer license. Please contact https://www.lftechsupport.com/web/guest/home");
		}
		
		if (VtManager.accessToken == null) {
			throw new InvalidCredentialException("The Access token is not set. please set the it through login(Accesstoken) or calling the login() to get another token" );
		}
		
		List<WorkoutInfo> wrkt = new ArrayList<WorkoutInfo>();

		String grandUrl = ApiConfig.baseUrl + "web/api2/workout_preset/get_workouts";
		JSONObject parms = new JSONObject();
		try
		{
			// Requests presets for equipment ids 1 through 14, starting at offset 0.
			parms.put("equipmentIds", "1,2,3,4,5,6,7,8,9,10,11,12,13,14");
			parms.put("start", "0");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		HttpResponse response = sendRequest("GET", grandUrl, parms, accessToken, "application/json");
		// null means sendRequest failed and is reported as a connectivity IOException. A 401
		// drains the entity so the connection can be released, then reports the token as rejected.
		// Any other status, including other errors, is read as a workout body.
		if(response == null) {
			
			throw new IOException("internet is not connected");
		} else if(response.getStatusLine().getStatusCode() == 401) {
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			throw new InvalidCredentialException("token rejected");
		} else {
			String workoutText = EntityUtils.toString(response.getEntity());
			// An empty or literal "null" body returns the empty list rather than failing.
			if (!workoutText.equals("") && !workoutText.equals("null")) {
				
				try
				{
					int len = workoutText.length();
					if (len > 0 )
					{
						JSONObject allWorkouts = new JSONObject(workoutText);
						// Only the workoutSegments array is used; its string form goes through the
						// shared WorkoutPresets parser, which is created on first use here or in
						// getCachedWorkouts.
						JSONArray workoutsRaw = allWorkouts.getJSONArray("workoutSegments");
						
						if(WorkoutPresets.instance == null) {
							WorkoutPresets.instance = new WorkoutPresets();
						}
						ArrayList<JSONObject> workouts = WorkoutPresets.instance.parseWorkouts(workoutsRaw.toString(), -1);
						for (int i = 0, l = workouts.size(); i < l; i++)
						{
							JSONObject workout = workouts.get(i);

							wrkt.add(new WorkoutInfo(workout));
						}
					}
					

				} catch (JSONException e) {
					// Any JSON failure, including a missing workoutSegments array, surfaces as
					// GeneralException.
					throw new GeneralException("response malformed");
				}

				
			}
		}
		
		return wrkt;
		
	}
	/**
	 * Loads the locally stored workout presets.
	 * @param  context the application context from which we are calling
	 * @return list of workouts
	 */
	public static List<WorkoutInfo> getCachedWorkouts(Context context) throws InvalidLicenseException {
		if (!LicenseManager.getInstance().isLicensed()) {
			throw new InvalidLicenseException("Invalid developer license. Please contact https://www.lftechsupport.com/web/guest/home");
		}
		
		List<WorkoutInfo> wrkt = new ArrayList<WorkoutInfo>();
		if(WorkoutPresets.instance == null) {
			WorkoutPresets.instance = new WorkoutPresets();
			
		}
		// The context is set on the shared instance on every call, before the local lookup, so the
		// latest caller's context is the one used.
		WorkoutPresets.instance.setContext(context);
		ArrayList<JSONObject> workouts = WorkoutPresets.instance.getWorkoutsForDevice(-1);
		
		for (int i = 0, l = workouts.size(); i < l; i++)
		{
			JSONObject workout = workouts.get(i);

			wrkt.add(new WorkoutInfo(workout));
		}
		return wrkt;
	}
	
	/**
	 * Assigned by the constructor to the redirect-handling client.
	 */
	private WebViewClient webClient;
	
}
