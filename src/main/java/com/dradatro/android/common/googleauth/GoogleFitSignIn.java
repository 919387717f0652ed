/*
 * Wraps a GoogleApiClient built from the caller's builder, registers itself for its connection
 * events and passes the outcome to a Callback. Success calls onConnected. A suspension, a failure
 * with no resolution, a resolution that cannot be launched or a cancelled resolution all call
 * onConnectionFailed3. connect must run before any connection event, since it sets the callback
 * that the failure paths call directly. A resolvable failure opens the resolution activity, and
 * the host activity must forward its result to onActivityResult, which reconnects on RESULT_OK.
 */
package com.dradatro.android.common.googleauth;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleFitSignIn implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request code of the resolution activity; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 1001;

	protected boolean resolving = false;
	protected Callback callback;
	protected Activity activity;
	protected GoogleApiClient client;

	public interface Callback {

		void onConnectionFailed3();

		void onConnected();

	}

	public GoogleFitSignIn(Activity activity,
			GoogleApiClient.Builder apiClientBuilder) {
		this.activity = activity;
		apiClientBuilder.addConnectionCallbacks(this);
		apiClientBuilder.addOnConnectionFailedListener(this);
		this.client = apiClientBuilder.build();
	}

	public final void connect(Callback callback) {
		this.callback = callback;

		// Disconnecting first makes connect start a new connection, so onConnected reaches the new
		// callback even when the client was already connected.
		if (this.client.isConnected()) {
			this.client.disconnect();
		}
		this.client.connect();
	}

	@Override
	public final void onConnectionSuspended(int cause) {
		callback.onConnectionFailed3();
	}

	@Override
	public final void onConnectionFailed(ConnectionResult result) {
		Log.i("GoogleFitApp", "Connection failed. Cause: "
				+ result.toString());
		if (!result.hasResolution()) {
			// Show the localized error dialog
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
					this.activity, 0).show();
			callback.onConnectionFailed3();
			return;
		}
		// While a resolution is open, later failures start no second one.
		if (!(this.resolving)) {
			try {
				this.resolving = true;
				result.startResolutionForResult(activity,
                        REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				// The failure is logged; resolving is cleared and the callback is told.
				Log.e("GoogleFitApp",
						"Exception while starting resolution activity", e);
				this.resolving = false;
				callback.onConnectionFailed3();
			}
		}
	}

	@Override
	public final void onConnected(Bundle connectionHint) {
		if (callback != null)
			callback.onConnected();
	}

	public final void onActivityResult(int requestCode, int responseCode) {
		switch (requestCode) {
		case REQUEST_CODE_RESOLVE_ERR:
			this.resolving = false;
			// A cancelled resolution is reported to the callback as a failed connection.
			if (responseCode == Activity.RESULT_OK) {
				if (this.client != null && !this.client.isConnecting()
						&& !this.client.isConnected()) {
					this.client.connect();
				}
			} else {
				callback.onConnectionFailed3();
			}
			break;

		default:
			break;
		}
	}

	public final GoogleApiClient getClient() {
		return this.client;
	}

}
