package com.dradatro.android.twitter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.interfaces.DradatroWebView;
import com.dradatro.android.interfaces.TwDialogListener;

public final class TwitterDialog extends Dialog {

	private Context context;
	private int messageResId;
	private int iconResId;
	private WebView webView;
	private LinearLayout layout;
	private ProgressDialog progressDialog;
	private TextView titleView;
	/**
	 * Dialog sizes in density-independent pixels, width then height; onCreate picks one by
	 * comparing display width and height.
	 */
	static final float[] landscapeSize = { 460, 260 };
	static final float[] portraitSize = { 280, 420 };
	private final String url;
	private final TwDialogListener listener;
	/**
	 * Shared by all instances; makes the web view fill the width of the vertical layout.
	 */
	static final FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

	public TwitterDialog(Context context, String url, TwDialogListener listener, int messageResId, int iconResId) {
		super(context);
		this.url = url;
		this.listener = listener;
		this.context = context;
		this.messageResId = messageResId;
		this.iconResId = iconResId;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(getContext());
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// messageResId and iconResId are resolved here, so both must be valid resource ids by the
		// time onCreate runs.
		progressDialog.setMessage(context.getString(messageResId));

		layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// requestWindowFeature must come before content is added, which only happens at the end of
		// this method through addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Drawable icon = getContext().getResources().getDrawable(iconResId);
		titleView = new TextView(getContext());
		titleView.setText("Twitter");
		titleView.setTextColor(Color.WHITE);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setBackgroundColor(0xFFBBD7E9);
		titleView.setPadding(6, 4, 4, 4);
		titleView.setCompoundDrawablePadding(6);
		titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(titleView);

		this.webView = new DradatroWebView(getContext());
		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setHorizontalScrollBarEnabled(false);
		this.webView.setWebViewClient(new TwitterWebViewClient());
		this.webView.getSettings().setJavaScriptEnabled(true);
		// Loading starts here; onPageStarted shows the progress dialog only if this dialog is
		// already showing.
		this.webView.loadUrl(this.url);
		this.webView.setLayoutParams(fillParams);
		layout.addView(this.webView);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Example: a portrait screen with density 2.0 gives (int)(280*2+0.5) = 560 by
		// (int)(420*2+0.5) = 840 pixels; the +0.5 rounds to the nearest pixel.
		float[] dimensions = display.getWidth() < display.getHeight() ? portraitSize : landscapeSize;
		addContentView(layout, new FrameLayout.LayoutParams(
				(int) (dimensions[0] * scale + 0.5f), (int) (dimensions[1] * scale + 0.5f)));
	}

	@Override
	protected final void onStop() {
		super.onStop();
		// The progress dialog is its own window, so it is closed here along with this one.
		progressDialog.dismiss();
		this.dismiss();
	}

	private final class TwitterWebViewClient extends WebViewClient {

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView not to load the URL; false lets it load normally.
			boolean result = true;
			LogFacade.debug("Twitter-WebView", "Redirecting URL " + url);
			// The whole callback URL is passed to the listener, and the web view does not load it.
			if (url.startsWith("twitterapp://connect")) {
				listener.onComplete(url);
				if (isShowing()) {
					dismiss();
				}
			} else if (Uri.parse(url).getPath() != null && Uri.parse(url).getPath().contains("authorize")) {
				result = false;
			} else if (url.startsWith("https://api.twitter.com")) {
				result = false;
			}
			return result;

		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogFacade.debug("Twitter-WebView", "Page error: " + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The description is forwarded and the dialog closes, so any page error ends the flow.
			listener.onError(false, description);
			if (isShowing()) {
				dismiss();
			}
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogFacade.debug("Twitter-WebView", "Loading URL: " + url);
			super.onPageStarted(view, url, favicon);
			// The progress dialog is shown only while this dialog is on screen.
			if (isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String title = webView.getTitle();
			// The title bar takes the page title only when it is non-empty, otherwise it keeps
			// "Twitter" or the last title.
			if (title != null && title.length() > 0) {
				titleView.setText(title);
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				// dismiss can throw IllegalArgumentException when the progress window is no longer
				// attached; catching it keeps this callback from crashing.
				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException iae) {
				}
			}
		}
	}
}
