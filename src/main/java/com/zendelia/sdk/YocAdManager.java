/*
 * Loads an HTML ad from a server, shows it in a web view inside a container, and carries out the
 * MRAID-style commands the ad's script sends back (expand, resize, close, open URLs, control
 * video). refresh posts a ServerRequestTask on the handler, which calls sendAsync. The network
 * result comes back through ActionTrackerImpl, which keeps the HTML until the container has
 * reported its size through YocAdViewContainerCallbackImpl; whichever of the two arrives second
 * calls setupWebView. A failed attempt counts down _remainingTries and reposts the task after 2
 * seconds. The inner classes share the outer fields, and the string field state ("default",
 * "resized" or "expanded") decides what close does.
 */
package com.zendelia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zendelia.location.YOCHeadingManager;
import com.zendelia.location.YocLocationDelegate;
import com.zendelia.sdk.adview.LandingPageView;
import com.zendelia.sdk.adview.YocAdView;
import com.zendelia.sdk.adview.YocAdViewContainer;
import com.zendelia.sdk.connection.BaseNetworkManager;
import com.zendelia.sdk.connection.NetworkReachability;
import com.zendelia.sdk.connection.helper.RequestCreator;
import com.zendelia.sdk.exc.YocSDKException;
import com.zendelia.sdk.media.MediaVolumeManager;
import com.zendelia.sdk.mraid.EnhancedJavaScriptInterface;
import com.zendelia.sdk.mraid.JavaScriptBridgeDelegate;
import com.zendelia.sdk.mraid.JavaScriptInterface;
import com.zendelia.sdk.mraid.MraidView;
import com.zendelia.sdk.mraid.helper.MraidUtils;
import com.zendelia.sdk.util.AdSize;
import com.zendelia.sdk.util.ResizeAnimation;
import com.zendelia.sdk.util.ThirdPartyLaunch;
import com.zendelia.sdk.util.URLUtil;
import com.zendelia.sdk.view.category.ActionTracker;
import com.zendelia.sdk.view.category.AdActionTracker;
import com.zendelia.sdk.view.category.IdleAdActionTracker;
import com.zendelia.sdk.view.context.ViewContext;
import com.zendelia.targeting.YOCAdTargeting;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JavaScript is switched on for every ad web view in setupWebView, and this annotation silences
 * the lint warning about that.
 */
@SuppressLint("SetJavaScriptEnabled")
public class YocAdManager {
	// *** internal tracker interfaces ***//

	class ActionTrackerImpl implements ActionTracker {
		private ActionTrackerImpl() {
		}

		public void onAdLoadingFinished(YocAdManager adManager, String message) {
		}

		/**
		 * Each failure cancels any queued request and decrements _remainingTries. At zero or below
		 * it reports a final failure; otherwise it queues a new ServerRequestTask after 2000 ms
		 * and reports a non-final one. Starting from 5 after refresh, the fifth consecutive
		 * failure brings the counter to 0 and is final.
		 */
		public void onAdLoadingFailed(YocAdManager adManager, String message,
				boolean finalFail) {
			Log.e("YMNSDK",
					"Failed to load ad, waiting to start next try in 2 seconds."
							+ (message != null ? " Error message: " + message
									: ""));
			// Removing the queued task first keeps a failure that arrives while a retry is already
			// pending from leaving two request tasks on the handler.
			_handler.removeCallbacks(_lastRequestTask);
			_remainingTries--;

			if (_remainingTries <= 0) {
				Log.e("YMNSDK",
						"Maximum number of request tries exceeded, aborting.");
				if (actionTrackerDelegate != null) {
					actionTrackerDelegate.onAdLoadingFailed(YocAdManager.this,
							message, true);
				}
			} else {
				_lastRequestTask = new ServerRequestTask();
				_handler.postDelayed(_lastRequestTask, 2000L);
				if (actionTrackerDelegate != null) {
					actionTrackerDelegate.onAdLoadingFailed(YocAdManager.this,
							message, false);
				}
			}
		}

		/**
		 * The public onAdLoadingStarted is fired from setupWebView, at the point where the web
		 * view is actually rebuilt.
		 */
		public void onAdLoadingStarted(YocAdManager adManager) {
			// empty so no forward to public
		}

		public void onAdRequestStarted(YocAdManager adManager) {
			if (actionTrackerDelegate != null) {
				actionTrackerDelegate.onAdRequestStarted(YocAdManager.this);
			}
		}

		/**
		 * A non-null response is forwarded, stored and, if the container size is already known,
		 * rendered. A setup exception is routed into onAdLoadingFailed, so it costs a try and
		 * schedules a new request.
		 */
		public void onAdResponseReceived(YocAdManager adManager,
				String adResponse) {
			if (adResponse != null) {
				if (actionTrackerDelegate != null) {
					actionTrackerDelegate.onAdResponseReceived(
							YocAdManager.this, adResponse);
				}

				// Kept in a volatile field so that onSizeInitialized, which may run later, can
				// read it and set up the web view itself.
				_adHTML = adResponse;

				// otherwise the web view is set up once the container size is known
				if (_containerSize != null) {
					try {
						setupWebView(adResponse);
					} catch (Resources.NotFoundException e) {
						onAdLoadingFailed(YocAdManager.this, e.getMessage(),
								false);
					} catch (IOException e) {
						onAdLoadingFailed(YocAdManager.this, e.getMessage(),
								false);
					}
				}

			} else {
				// A null response is reported as non-final here; onAdLoadingFailed's countdown
				// decides whether it becomes final.
				onAdLoadingFailed(
						YocAdManager.this,
						"One of the following parameters is null: rotationId/width/height/adhtml",
						false);
			}
		}
	}

	/**
	 * Chrome client for the banner web view. When the page enters HTML5 fullscreen video,
	 * onShowCustomView lifts the VideoView out of the custom frame into the container and wires it
	 * to the ad's script; onHideCustomView takes it out again.
	 */
	class CustomWebChromeClient extends WebChromeClient {
		private CustomWebChromeClient() {
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Returning true marks each console message as handled, so the web view does not log
			// it.
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				android.webkit.JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// Kept so that videoComplete can later tell the web view the custom view is gone.
			_videoViewCallback = callback;

			if (view instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) view;
				if (frame.getFocusedChild() instanceof VideoView) {
					// Only a focused VideoView is taken over; any other custom view is left as the
					// web view supplied it.
					mVideo = (VideoView) ((FrameLayout) view).getFocusedChild();
					// On API levels above 10 the frame's controller is detached first; a fresh
					// MediaController is attached further down in every case.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						mVideo.setMediaController(null);
					}
					mVideo.setOnClickListener(null);
					frame.removeView(mVideo);
					((ViewGroup) webView.getParent()).addView(mVideo);

					// The cast relies on the container handing out RelativeLayout.LayoutParams
					// when the video is added to it.
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mVideo
							.getLayoutParams();

					// _vidCenterRule comes from setVideoPosition, called by the ad's script; it
					// starts as ALIGN_TOP.
					param.addRule(_vidCenterRule);

					mVideo.setLayoutParams(param);

					mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// The call is guarded by the existence check, so creatives without a
							// videoEnded function are unaffected.
							MraidUtils
									.injectJs("if(videoEnded){videoEnded()}",
											webView);
						}
					});

					mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							// Returning false leaves error handling to the VideoView, which then
							// also calls the completion listener.
							return false;
						}
					});

					// Below Honeycomb the video is sized by hand. With auto-scale it starts at
					// height 0 and the web view's width, and is animated open when the ad is
					// currently resized. Fullscreen ads (auto-scale off) use the pixel size set by
					// setVideoSize.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						if (mVideo != null) {

							ViewGroup.LayoutParams params = mVideo.getLayoutParams();

							if (_autoScaleEnabled == true) {
								// p2 is the same object as params, so the video's own layout
								// params are edited in place.
								ViewGroup.LayoutParams p2 = params;
								p2.height = 0;
								p2.width = webView.getLayoutParams().width;
								mVideo.setLayoutParams(p2);

								if (state == "resized") {
									// Uses the same height value resizeOpen stored in
									// _expandedWidth, scaled by _scaleFac, so the video opens in
									// step with the resized web view.
									Animation a = new ResizeAnimation(mVideo,
											(int) (_expandedWidth * _scaleFac),
											webView.getLayoutParams().width);
									a.setDuration(700);
									mVideo.startAnimation(a);
								}

							} else {
								ViewGroup.LayoutParams p2 = params;
								p2.height = _videoHeight;
								p2.width = _videoWidth;
								mVideo.setLayoutParams(p2);
							}

						}
					}
					// The controller is bound to the host context. It is shown with timeout 0,
					// which keeps it visible until hidden, once the player is prepared, and the
					// script's duration timer is started at that point.
					mediaController = new MediaController(delegate);
					mVideo.setMediaController(mediaController);
					mVideo.start();
					mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mediaController.show(0);
							MraidUtils.injectStartDurationTimer(webView);

						}
					});
				}
			}
		}

		@Override
		public void onHideCustomView() {
			// mVideo keeps its reference after removal; videoComplete and later calls still use
			// it.
			if (mVideo != null) {
				ViewGroup parent = ((ViewGroup) webView.getParent());
				parent.removeView(mVideo);
				if (mVideo.isPlaying()) {
					mVideo.stopPlayback();
				}
			}
		}

	}

	/**
	 * Bridge object added to the web view under the name add_bridge. Its methods are invoked from
	 * JavaScript on a background thread, which is why every view change is posted with
	 * runOnUiThread or webView.post.
	 */
	class EnhancedJavaScriptInterfaceImpl implements
			EnhancedJavaScriptInterface {
		/**
		 * Copy of the video's layout saved by expandVideo so that resetVideo can put the video
		 * back.
		 */
		RelativeLayout.LayoutParams _videoParams;

		private EnhancedJavaScriptInterfaceImpl() {
		}

		@Override
		@JavascriptInterface
		public void setLandingPageURLs(String landingPageURLStringsSeperatedByPipe) {
			if (landingPageURLStringsSeperatedByPipe != null
					&& landingPageURLStringsSeperatedByPipe.length() > 0) {
				_landingPageURLs = Arrays.asList(landingPageURLStringsSeperatedByPipe
						.split("\\|"));
			}
		}

		@Override
		@JavascriptInterface
		public void startVideoPlayback() {
			// loadUrl must run on the UI thread, so the javascript: URL that plays the page's
			// first video element is posted to the view.
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:document.querySelector('video').play()");
				}
			});
		}

		@Override
		@JavascriptInterface
		public void expandToFullscreen() {
			// Only fullscreen ads (width and height both 1) react. The container is set to wrap
			// its content and the web view is given the full display size in pixels.
			if (width == 1 || height == 1) {
				((Activity) delegate).runOnUiThread(new Runnable() {
					public void run() {
						if (parentYocView != null) {
							DisplayMetrics metrics = delegate.getResources()
									.getDisplayMetrics();
							ViewGroup.LayoutParams parentLP = parentYocView
									.getLayoutParams();
							parentLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
							parentLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							parentYocView.setLayoutParams(parentLP);
							RelativeLayout.LayoutParams wrapperLP = new RelativeLayout.LayoutParams(
									metrics.widthPixels, metrics.heightPixels);
							webView.setLayoutParams(wrapperLP);
						}
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void setVideoSize(String width, String height) {
			// The arguments are in dp and are stored in pixels: "320" at density 2.0 gives 640. A
			// non-numeric string throws NumberFormatException back into the bridge call.
			_videoWidth = (int) (Integer.parseInt(width) * _density);
			_videoHeight = (int) (Integer.parseInt(height) * _density);
		}

		@Override
		@JavascriptInterface
		public void setVideoPosition(String position) {
			// Null or "top" gives ALIGN_TOP, "middle" gives CENTER_VERTICAL, and any other value
			// gives ALIGN_PARENT_BOTTOM. The rule is applied the next time onShowCustomView or
			// resetVideo places the video.
			if (position == null || position.equals("top"))
				_vidCenterRule = RelativeLayout.ALIGN_TOP;
			else if (position.equals("middle"))
				_vidCenterRule = RelativeLayout.CENTER_VERTICAL;
			else
				_vidCenterRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
		}

		@Override
		@JavascriptInterface
		public void expandVideo() {
			// Below Honeycomb only: when the video has relative layout params, a copy is saved and
			// the video is set to the full display size, centred vertically.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				((Activity) delegate).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mVideo != null) {
							DisplayMetrics metrics = delegate.getResources()
									.getDisplayMetrics();
							if (mVideo.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
								_videoParams = new RelativeLayout.LayoutParams(
										(ViewGroup.MarginLayoutParams) mVideo
												.getLayoutParams());
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										metrics.widthPixels,
										metrics.heightPixels);
								params.addRule(RelativeLayout.CENTER_VERTICAL);
								mVideo.setLayoutParams(params);
							}
						}
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void resetVideo() {
			// Relies on _videoParams having been saved by an earlier expandVideo. It restores that
			// size and reapplies the current position rule.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				((Activity) delegate).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_videoParams.addRule(_vidCenterRule);
						mVideo.setLayoutParams(_videoParams);
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void setDeviceVolume(String volume) {
			// The argument must parse as a float; what range is meaningful is up to
			// MediaVolumeManager.
			MediaVolumeManager.getInstance().setDeviceVolume(
					Float.parseFloat(volume));
		}

		@Override
		@JavascriptInterface
		public void disableNativeControls(final String controlsOption) {
			((Activity) delegate).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The controller is cleared only when all four hold: the option is non-null
					// and blank after trimming, the API level is 10 or lower, and a video has been
					// taken over.
					if (controlsOption != null
							&& controlsOption.trim().isEmpty()
							&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && mVideo != null)
						mVideo.setMediaController(null);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void startVideoWithoutPlayback() {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// Below Honeycomb the creative's own playAndStop function is asked to start its
				// video, if it defines one.
				MraidUtils.injectJs("if(playAndStop){ playAndStop(); }",
						webView);
			}
		}

	}

	/**
	 * Receives the MRAID commands forwarded by JavaScriptInterface (wired up in the constructor)
	 * and, as YocLocationDelegate, heading updates. Nearly every method casts delegate to Activity
	 * to reach the UI thread, so the manager must be built with an Activity context.
	 */
	class JavaScriptBridgeDelegateImpl implements JavaScriptBridgeDelegate,
			YocLocationDelegate {

		private JavaScriptBridgeDelegateImpl() {
		}

		/**
		 * Builds the overlay only while mrdView is null; later calls do nothing until close
		 * removes it. The overlay is full display size and is added to the container.
		 */
		@Override
		public void openRichMediaAdOverlay(String url) {

			Activity mDelegate = (Activity) delegate;
			final String decodedUrl = URLUtil.decodeUrl(url);

			mDelegate.runOnUiThread(new Runnable() {

				public void run() {
					try {
						// The page-finished handler below marks the ad expanded so that close
						// takes its expanded branch. It reads the close button position from
						// mraidData, which setMraidViewProperties must have filled beforehand.
						if (mrdView == null) {
							mrdView = new MraidView(delegate);
							mrdView.loadAdFromUrl(decodedUrl);

							DisplayMetrics dm = delegate.getResources()
									.getDisplayMetrics();
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									dm.widthPixels, dm.heightPixels);
							parentYocView.addView(mrdView, params);
							mrdView.setWebChromeClient(new WebChromeClient() {

								@Override
								public boolean onConsoleMessage(
										ConsoleMessage consoleMessage) {
									return true;
								}

								@Override
								public boolean onJsAlert(WebView view,
										String url, String message,
										JsResult result) {
									return super.onJsAlert(view, url, message, result);
								}

							});

							mrdView.setWebViewClient(new WebViewClient() {

								@Override
								public void onPageFinished(WebView view, String url) {
									super.onPageFinished(view, url);

									// A two-second fade-in of the whole container, applied once
									// the overlay page has loaded.
									Animation anim = new AlphaAnimation(0.0f, 1.0f);
									anim.setDuration(2000);
									parentYocView.startAnimation(anim);
									MraidUtils.checkExpanded(view);
									state = "expanded";
									try {
										MraidUtils.loadMraidJs(mrdView);
									} catch (Resources.NotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									String pos = mraidData
											.get("closeButtonPosition");
									// With fullscreen true, only the position argument matters:
									// the button goes to a corner of the container, and "bottom"
									// is not used in that branch.
									addCloseButton(pos, "bottom", true);

								}

							});
						}
					} catch (final Exception e) {
						// Any failure while building the overlay counts as a non-final loading
						// failure, so it also schedules a fresh ad request.
						_actionTrackerImpl.onAdLoadingFailed(
								YocAdManager.this, e.getMessage(), false);
					}
				}

			});
		}

		/**
		 * Close the banner
		 */
		@Override
		public void close() {
			// The outcome depends on state. When state is still null (the page has not finished
			// loading), none of the branches runs.
			Activity mDelegate = (Activity) delegate;

			if ("expanded".equals(state)) {
				mDelegate.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Expanded: the overlay is removed, the script is told it is back in the
						// default state, the close button is dropped and the sizes saved before
						// the expansion are restored.
						if (mrdView != null) {
							ViewGroup o = (ViewGroup) mrdView.getParent();
							o.removeView(mrdView);
							mrdView = null;
						}

						MraidUtils.setStateToDefault(webView);

						state = "default";

						if (closeButton != null) {
							parentYocView.removeView(closeButton);
							closeButton = null;
						}

						closeExpandedAd();
					}
				});
			} else if ("resized".equals(state)) {
				// Resized: the collapse is animated, using the trigger data that resizeClose
				// stored.
				closeResizedAd("true");
			} else if ("default".equals(state)) {
				mDelegate.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Default: the video is paused, the banner is hidden and its slot
						// collapsed, and the tilt updates started by enableOrientationSensor are
						// stopped.
						pause();

						webView.setVisibility(View.GONE);

						if (closeButton != null) {
							parentYocView.removeView(closeButton);
							closeButton = null;
						}

						ViewGroup.LayoutParams params = parentYocView.getLayoutParams();
						// A width and height of 0 collapse the container's slot.
						params.width = 0;
						params.height = 0;
						// So that animation stops when interstitial is closed.
						YOCHeadingManager tiltManager = YOCHeadingManager.getInstance();
						tiltManager.stopRequestingHeading();

						// width and height are Integer and unbox in this comparison. A 1x1 ad is
						// the fullscreen interstitial, so its tracker hears about the close.
						if (width == 1 && height == 1)
							adActionTracker.onInterstitialClosed();
					}
				});
			}
		}

		/**
		 * Open an URL in the default browser
		 */
		@Override
		public void openInBrowser(final String url) {

			final Context currentContext = ViewContext.getInstance()
					.getCurrentContext();
			// shouldShowAlert becomes true only through setExitApplicationAlertData. After that,
			// every external link first asks for confirmation, using the texts it stored.
			if (shouldShowAlert) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						currentContext);
				builder.setTitle(alertData.get("title"));
				builder.setMessage(alertData.get("text"));
				builder.setPositiveButton(alertData.get("ok"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The landing page is reported as opened only when the user
								// confirms; cancelling leaves everything as it was.
								adActionTracker.onLandingPageOpened(true);
								ThirdPartyLaunch.openURLInBrowser(
										URLUtil.decodeUrl(url), currentContext);

							}
						});

				builder.setNegativeButton(alertData.get("cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				builder.show();
			} else {
				adActionTracker.onLandingPageOpened(true);
				ThirdPartyLaunch.openURLInBrowser(URLUtil.decodeUrl(url),
						currentContext);
			}

		}

		/**
		 * Open an URL in the internal browser
		 */
		@Override
		public void openInAppView(final String url) {

			// Opens the URL in a LandingPageView laid over the window's decor view, below the
			// status and title bars, and reports it with the flag false.
			Activity mDelegate = (Activity) delegate;
			final String decodedUrl = URLUtil.decodeUrl(url);

			mDelegate.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					final RelativeLayout mraidLayout = new RelativeLayout(
							delegate);
					mraidLayout.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					landingPageView = new LandingPageView(delegate);
					landingPageView.loadUrl(decodedUrl);

					landingPageView
							.setOnCloseButtonClickListener(new LandingPageView.OnCloseButtonClickListener() {
								public void onClick(View view) {
									// Closing hides and detaches the wrapper layout, so each call
									// to openInAppView builds a new one.
									mraidLayout
											.setVisibility(RelativeLayout.GONE);
									ViewGroup o = (ViewGroup) mraidLayout
											.getParent();
									if (o != null) {
										o.removeView(mraidLayout);
									}
								}
							});

					DisplayMetrics metrics = delegate.getResources()
							.getDisplayMetrics();
					int titleBarHeight = getTitleBarHeight();
					// Example: a display 1920 px high with a 72 px status bar and no title bar
					// gives a view 1848 px high with a top margin of 72.
					int top = titleBarHeight + getStatusBarHeight();

					ViewGroup parent = (ViewGroup) ((Activity) delegate)
							.getWindow().getDecorView();

					RelativeLayout.LayoutParams mraidLandingPageParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							metrics.heightPixels - top);
					mraidLandingPageParams.topMargin = top;
					landingPageView.setLayoutParams(mraidLandingPageParams);

					mraidLayout.addView(landingPageView);
					parent.addView(mraidLayout);
					mraidLayout.bringToFront();

					adActionTracker.onLandingPageOpened(false);

				}
			});
		}

		/**
		 * Sets custom close button state
		 */
		@Override
		public void useCustomClose(final String value) {
			// The stored string is compared with "false" in resizeOpen and setCloseButtonPosition;
			// only "false" makes the SDK add its own close button. It starts as "true".
			mUseCustomClose = value;
			return;
		}

		/**
		 * sets devices orientation sensor
		 */
		@Override
		public void enableOrientationSensor() {
			// Registers this object for heading updates, which arrive in orientationChnaged. stop
			// and the default branch of close stop the updates again.
			YOCHeadingManager tiltManager = YOCHeadingManager.getInstance();
			tiltManager.setDelegate(this);
			tiltManager.startRequestingHeading();
		}

		/**
		 * Close resized banner ad over resize like animation
		 */
		@Override
		public void resizeClose(final String animate, final String position, final String closeButtonPosition, final String customClose, String heightOfTheCreative, String hasStandardTrigger) {
			// The position and trigger data are kept in fields because closeResizedAd, and the
			// next resizeOpen, read them from there.
			Activity mDelegate = (Activity) delegate;
			adPosition = position;
			_creativeTriggerHeight = heightOfTheCreative;
			_hasStandardTrigger = hasStandardTrigger;

			mDelegate.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeResizedAd(animate);
				}
			});
		}

		/**
		 * Open banner ad with resize like animation to the given size
		 */
		@Override
		public void resizeOpen(String animate, final String position, final String closeButtonPosition, String customClose,
				final String adSize) {

			Activity mDelegate = (Activity) delegate;
			YocAdManager.this.adPosition = position;
			// Stores the container size before the resize, in the same fields closeExpandedAd
			// restores from.
			beforeExpandContWidth = parentYocView.getLayoutParams().width;
			beforeExpandContHeight = parentYocView.getLayoutParams().height;

			// The extra height is 0 only when the creative has its own trigger:
			// _hasStandardTrigger is "false" or "0" and a trigger height was given. Otherwise 20
			// units are added. Before the first resizeClose both fields are null, so 20 is used.
			final int newHeight = _hasStandardTrigger != null
					&& _creativeTriggerHeight != null
					&& (_hasStandardTrigger.equals("false") || _hasStandardTrigger
							.equals("0")) ? 0 : 20;

			mDelegate.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Example: adSize "250", the standard trigger and _scaleFac 1.5 give (250 +
					// 20) × 1.5 = 405 px, with the web view keeping its width.
					Animation a = new ResizeAnimation(webView,
							(int) ((Integer.valueOf(adSize) + newHeight) * _scaleFac),
							webView.getLayoutParams().width);
					a.setDuration(700);
					a.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The native close button appears only after the animation ends, and
							// only when the creative has not taken over closing.
							if (mUseCustomClose.equals("false")) {
								addCloseButton(closeButtonPosition, position, false);
							}
						}
					});
					webView.startAnimation(a);
					// The value is kept for onShowCustomView and for the video animation below, so
					// a video shown later opens to the same size.
					_expandedWidth = Integer.valueOf(adSize);

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && mVideo != null) {
						Animation a1 = new ResizeAnimation(mVideo,
								(int) (_expandedWidth * _scaleFac),
								webView.getLayoutParams().width);
						a1.setDuration(700);
						mVideo.startAnimation(a1);
					}

					MraidUtils.setResizeStatus(webView);
					// state becomes "resized" immediately, not when the animation ends, so a close
					// during the animation already takes the resized branch.
					state = "resized";
				}
			});
		}

		/*
		 * Sets close button position
		 */
		@Override
		public void setCloseButtonPosition(final String position) {

			Activity mDelegate = (Activity) delegate;

			mDelegate.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// The position is stored and the button is added as a non-fullscreen button,
					// with the banner treated as sitting at the bottom.
					closeButtonPosition = position;
					if (mUseCustomClose.equals("false")) {
						addCloseButton(closeButtonPosition, "bottom", false);
					}
				}
			});
		}

		@Override
		public void setExitApplicationAlertData(String alertType, String title, String text, String cancel, String ok) {
			shouldShowAlert = true;
			// Each call replaces the map, so the most recent texts are the ones the dialog in
			// openInBrowser uses.
			alertData = new HashMap<String, String>();
			alertData.put("title", title);
			alertData.put("text", text);
			alertData.put("cancel", cancel);
			alertData.put("ok", ok);
		}

		@Override
		public void setMraidViewProperties(String width, String height, String offsetX, String offsetY, String closeButtonPosition) {
			// Of the arguments, only the close button position is kept; openRichMediaAdOverlay
			// reads it.
			mraidData = new HashMap<String, String>();
			mraidData.put("closeButtonPosition", closeButtonPosition);
		}

		/**
		 * Set maximum bounds for ad expansion
		 */
		@Override
		public void setExpandProperties(String width, String height, String useCustomClose, String isModal, String lockOrientation) {
			// Stored as strings. expand parses width and height with Integer.valueOf, so they must
			// be whole numbers before expand is called.
			expandProperties = new HashMap<String, String>();
			expandProperties.put("width", width);
			expandProperties.put("height", height);
			expandProperties.put("useCustomClose", useCustomClose);
			expandProperties.put("isModal", isModal);
			expandProperties.put("lockOrientation", lockOrientation);
		}

		/**
		 * Expand the banner to the maximum size of the expand properties
		 */
		@Override
		public void expand() {
			Activity mDelegate = (Activity) delegate;

			mDelegate.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// save current size to turn back on close
					beforeExpandContWidth = parentYocView.getLayoutParams().width;
					// The saved size is what closeExpandedAd restores when an expanded ad is
					// closed.
					beforeExpandContHeight = parentYocView.getLayoutParams().height;

					parentYocView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					parentYocView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

					// Example: expand height "480" and width "320" with _scaleFac 1.5 animate the
					// web view to 720 by 480 px.
					Animation a = new ResizeAnimation(webView, (int) (Integer.valueOf(expandProperties.get("height")) * _scaleFac), (int) (Integer.valueOf(expandProperties.get("width")) * _scaleFac));
					a.setDuration(700);
					a.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});

					// An existing close button is hidden, not removed; addCloseButton shows it
					// again.
					if (closeButton != null)
						closeButton.setVisibility(View.GONE);

					webView.startAnimation(a);
					state = "expanded";
				}
			});
		}

		@Override
		public void orientationChnaged(float pitch, float roll, float yaw) {
			// The values are set before the event fires, so the script's handlers read the new
			// tilt.
			MraidUtils.setTiltVlaues(pitch, roll, yaw, webView);
			MraidUtils.fireTiltEvent(webView);
		}
	}

	/**
	 * One attempt at fetching an ad, run on _handler. Success is reported back through
	 * ActionTrackerImpl. Both the exception path and the offline path use the same countdown as
	 * onAdLoadingFailed, but they inform the public tracker only when the failure is final.
	 */
	private class ServerRequestTask implements Runnable {

		@Override
		public void run() {

			// When no connection is found, no request is sent, but the attempt still uses up one
			// of the remaining tries.
			if (NetworkReachability.isReachable()) {
				try {
					sendAsync();
				} catch (Exception e) {
					Log.e("YMNSDK",
							"Fatal error occurred on requesting server with message: "
									+ e.getMessage() + ". Next try in 2 seconds.");

					_handler.removeCallbacks(_lastRequestTask);
					_remainingTries--;

					if (_remainingTries <= 0) {
						Log.e("YMNSDK",
								"Maximum number of request tries exceeded, aborting.");
						if (actionTrackerDelegate != null) {
							actionTrackerDelegate.onAdLoadingFailed(YocAdManager.this,
									e.getMessage(), true);
						}
					} else {
						_lastRequestTask = new ServerRequestTask();
						_handler.postDelayed(_lastRequestTask, 2000L);
					}
				}
			} else {
				Log.w("YMNSDK",
						"No internet connection in ServerRequestTask.run(), next try in 2 seconds.");

				_handler.removeCallbacks(_lastRequestTask);
				_remainingTries--;

				if (_remainingTries <= 0) {
					Log.e("YMNSDK",
							"Maximum number of request tries exceeded, aborting.");
					if (actionTrackerDelegate != null) {
						actionTrackerDelegate.onAdLoadingFailed(YocAdManager.this,
								"No network connection found.", true);
					}
				} else {
					_lastRequestTask = new ServerRequestTask();
					_handler.postDelayed(_lastRequestTask, 2000L);
				}

			}
		}
	}

	/**
	 * Receives the container's size. Only the first report is used; later ones are ignored because
	 * _containerSize is then already set.
	 */
	private class YocAdViewContainerCallbackImpl implements
			YocAdViewContainer.Callback {
		@Override
		public void onSizeInitialized(int controllerWidth, int controllerHeight) {
			if (_containerSize == null) {
				_containerSize = new Point(controllerWidth, controllerHeight);
				// setLayoutParams needs _containerSize to compute the fit, so the size is stored
				// first.
				setLayoutParams();

				// When the ad HTML arrived before the size, rendering happens here; otherwise
				// onAdResponseReceived renders it.
				if (_adHTML != null) {
					try {
						setupWebView(_adHTML);
					} catch (Resources.NotFoundException e) {
						_actionTrackerImpl.onAdLoadingFailed(YocAdManager.this,
								e.getMessage(), false);
					} catch (IOException e) {
						_actionTrackerImpl.onAdLoadingFailed(YocAdManager.this,
								e.getMessage(), false);
					}
				}
			}
		}

	}

	/**
	 * Single callback and bridge objects shared across all web views the manager creates, so every
	 * new web view reports to the same handlers.
	 */
	private YocAdViewContainer.Callback _containerCallbackImpl = new YocAdViewContainerCallbackImpl();
	private EnhancedJavaScriptInterfaceImpl _enhancedJSInfImpl = new EnhancedJavaScriptInterfaceImpl();
	JavaScriptBridgeDelegateImpl _jsBridgeImpl = new JavaScriptBridgeDelegateImpl();
	ActionTrackerImpl _actionTrackerImpl = new ActionTrackerImpl();

	// **************************//
	// ********* members ********//
	// **************************//

	private JavaScriptInterface jsInterface;
	private String _creativeTriggerHeight;
	private String _hasStandardTrigger;

	YocAdViewContainer parentYocView;

	private volatile String _adHTML;

	Context delegate;
	MraidView mrdView;
	LandingPageView landingPageView;
	/**
	 * Pixels per ad unit: the screen density times the shrink needed to fit the container. It is 1
	 * until setLayoutParams runs.
	 */
	double _scaleFac;
	private String adPosition = "top";
	/**
	 * "default", "resized" or "expanded", as reported to the script; null until the first page has
	 * finished loading.
	 */
	String state;

	/**
	 * Ad size in dp as requested; both equal to 1 selects the fullscreen interstitial mode.
	 */
	Integer width;
	Integer height;
	int _expandedWidth;
	private int _videoWidth = 0;
	private int _videoHeight = 0;
	/**
	 * Container size saved before resizeOpen or expand, restored by closeExpandedAd.
	 */
	int beforeExpandContWidth;
	int beforeExpandContHeight;
	VideoView mVideo;
	MediaController mediaController;

	// mraid
	Map<String, String> mraidData = null;
	Map<String, String> expandProperties;
	ImageButton closeButton = null;
	String mUseCustomClose = "true";
	String closeButtonPosition;
	List<String> _landingPageURLs;

	YocAdView webView;

	private boolean _videoFullscreen = false;
	private WebChromeClient.CustomViewCallback _videoViewCallback;

	boolean _autoScaleEnabled;

	/**
	 * Layout rule used to place the lifted video in the container; changed by setVideoPosition.
	 */
	int _vidCenterRule = RelativeLayout.ALIGN_TOP;

	// alert
	Map<String, String> alertData = null;
	/**
	 * Set to true by setExitApplicationAlertData; it is never set back to false in this class.
	 */
	Boolean shouldShowAlert = false;

	public void pause() {

		// If the page has a video, it ends up paused; a video that is already paused is started
		// and paused again right away.
		String js = "var vid = document.querySelector('video'); if(vid) {if(vid.paused) {vid.play();} vid.pause();}";
		MraidUtils.injectJs(js, webView);
	}

	public void stop() {
		// Cancels queued and retry requests, detaches the chrome client and stops tilt updates. A
		// later refresh can start requesting again.
		_handler.removeMessages(0);
		_handler.removeCallbacks(_lastRequestTask);
		webView.setWebChromeClient(null);
		YOCHeadingManager tiltManager = YOCHeadingManager.getInstance();
		tiltManager.stopRequestingHeading();
		tiltManager.setDelegate(null);
	}

	public void setYocAdViewContainer(YocAdViewContainer container) {
		// A null container is ignored. Otherwise the web view moves into the new container, which
		// gets the same callback and id as the one built in the constructor.
		if (container != null) {
			parentYocView.removeView(webView);
			parentYocView = container;
			parentYocView.setCallback(_containerCallbackImpl);
			parentYocView.setId(44);
			parentYocView.addView(webView);
		}
	}

	public YocAdViewContainer getYocAdViewContainer() {
		return parentYocView;
	}

	private String _serverURL;

	ActionTracker actionTrackerDelegate = null;

	private volatile Point _containerSize = null;

	private volatile Runnable _lastRequestTask;

	private volatile int _remainingTries = 5;

	/**
	 * Creates the ad manager and its ad container.
	 * 
	 * @param context
	 *            should be your activity context
	 * @param yahooTag
	 *            the ad tag used to build the request URL
	 * @param width
	 *            ad width in dp, 1 together with height 1 for fullscreen
	 * @param height
	 *            ad height in dp
	 * @param tracker
	 *            optional callback for the ad lifecycle
	 * @param trgtMap
	 *            optional custom targeting parameters
	 * @param enabledInit
	 *            whether to request an ad right away
	 */
	public YocAdManager(Context context, String yahooTag, int width,
			int height, ActionTracker tracker, HashMap<String, String> trgtMap,
			boolean enabledInit) throws YocSDKException {

		// Both checks run before any state is set up, so a failed construction leaves nothing
		// registered.
		if (context == null) {
			throw new YocSDKException(
					"Parameter context is null. Please provide a valid activity context.");
		}

		// minimum supported api level is 10 - GINGERBREAD_MR1
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			throw new YocSDKException(
					"The Android version installed on this device is lower than the minimum version (2.3.3)."
			);
		}

		// Building the request URL can throw YocSDKException, which propagates out of the
		// constructor.
		_serverURL = BaseNetworkManager.buildYOCTagRequestURL(yahooTag);
		this.actionTrackerDelegate = tracker;
		this.jsInterface = new JavaScriptInterface();
		this.jsInterface.setDelegate(_jsBridgeImpl);
		delegate = context;
		this.height = height;
		this.width = width;

		// Auto-scaling is off only for the 1x1 fullscreen size.
		_autoScaleEnabled = width == 1 && height == 1 ? false : true;

		// A null targeting map becomes an empty one, so sendAsync can iterate it without a check.
		_customTrgtParams = trgtMap != null ? trgtMap : new HashMap<String, String>();

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		_density = metrics.density;

		// Registers the context globally; openInBrowser and addCloseButton later read it back from
		// ViewContext.
		ViewContext.getInstance().setCurrentContext(context);
		ViewContext.getInstance().setCurrentViewName("YocAdManager");

		webView = new YocAdView(delegate, jsInterface);

		webView.addJavascriptInterface(_enhancedJSInfImpl, "add_bridge");

		RelativeLayout.LayoutParams containerLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		parentYocView = new YocAdViewContainer((Context) delegate);
		parentYocView.setCallback(_containerCallbackImpl);
		parentYocView.setLayoutParams(containerLP);
		parentYocView.setId(44);
		parentYocView.addView(webView);

		// Initial size is dp times density: 320 by 50 at density 3.0 gives 960 by 150 px.
		// setLayoutParams replaces it once the container size is known.
		ViewGroup.LayoutParams wvc = (ViewGroup.LayoutParams) webView.getLayoutParams();
		wvc.width = (int) (width * _density);
		wvc.height = (int) (height * _density);
		webView.setLayoutParams(wvc);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// 1 until setLayoutParams computes the real factor.
		_scaleFac = 1f;
		if (enabledInit)
			this.refresh();
	}

	public YocAdManager(Context context, String yahooTag, AdSize size) throws YocSDKException {
		this(context, yahooTag, size.getWidth(), size.getHeight(), null, null, true);
	}

	public YocAdManager(Context context, String yahooTag, AdSize size, boolean enabledInit) throws YocSDKException {
		this(context, yahooTag, size.getWidth(), size.getHeight(), null, null, enabledInit);
	}

	public YocAdManager(Context context, String yahooTag, AdSize size, ActionTracker tracker) throws YocSDKException {
		this(context, yahooTag, size.getWidth(), size.getHeight(), tracker, null, true);
	}

	public YocAdManager(Context context, String yahooTag, AdSize size, ActionTracker tracker, boolean enabledInit)
			throws YocSDKException {
		this(context, yahooTag, size.getWidth(), size.getHeight(), tracker, null, enabledInit);
	}

	public YocAdManager(Context context, String yahooTag, AdSize size, HashMap<String, String> trgtMap)
			throws YocSDKException {
		this(context, yahooTag, size.getWidth(), size.getHeight(), null, trgtMap, true);
	}

	public YocAdManager(Context context, String yahooTag, AdSize size, HashMap<String, String> trgtMap,
			boolean enabledInit) throws YocSDKException {
		this(context, yahooTag, size.getWidth(), size.getHeight(), null, trgtMap, enabledInit);
	}

	public YocAdManager(Context context, String yahooTag, AdSize size, ActionTracker tracker,
			HashMap<String, String> trgtMap) throws YocSDKException {
		this(context, yahooTag, size.getWidth(), size.getHeight(), tracker, trgtMap, true);
	}

	public YocAdManager(Context context, String yahooTag, AdSize size, ActionTracker tracker,
			HashMap<String, String> trgtMap, boolean enabledInit) throws YocSDKException {
		this(context, yahooTag, size.getWidth(), size.getHeight(), tracker, trgtMap, enabledInit);
	}

	public void refresh() {
		// Any queued or retry task is cancelled, so only one request chain runs at a time.
		_handler.removeMessages(0);
		_handler.removeCallbacks(_lastRequestTask);

		_lastRequestTask = new ServerRequestTask();
		_handler.post(_lastRequestTask);

		// The counter is reset after posting. When refresh runs on the handler's own thread, the
		// task still sees 5, because a posted task runs only after the current call returns.
		_remainingTries = 5;
	}

	public void refresh(String yahooTag, AdSize size) {

		// If the tag is rejected, a final failure is reported and the previous URL, size and
		// request chain stay as they were.
		try {
			_serverURL = BaseNetworkManager.buildYOCTagRequestURL(yahooTag);
		} catch (YocSDKException e) {
			Log.e("YMNSDK", "Could not build the request URL: " + e.getMessage());
			if (actionTrackerDelegate != null) {
				actionTrackerDelegate.onAdLoadingFailed(this, e.getMessage(), true);
			}
			return;
		}
		this.width = size.getWidth();
		this.height = size.getHeight();

		refresh();
	}

	private HashMap<String, String> _customTrgtParams;

	/**
	 * Merges three parameter maps into one request. Because of the putAll order, custom targeting
	 * overrides the global targeting, which overrides the size entries, when keys collide. The
	 * result arrives asynchronously through _actionTrackerImpl.
	 */
	private synchronized void sendAsync() throws PackageManager.NameNotFoundException, IOException {

		RequestCreator requestCreator = new RequestCreator();
		Map<String, String> sizeParams = requestCreator
				.createAppropriateMapRequest("resolution.available.width",
						String.valueOf(width), "resolution.available.height",
						String.valueOf(height));

		YOCAdTargeting targeting = YOCAdTargeting.getInstance();
		targeting.getAllTargetingParams();
		Map<String, String> targetingParams = targeting.getTargetingParams();

		HashMap<String, String> customParams = new HashMap<String, String>();
		// Entries with a null or empty key or value are dropped. {"age": "30"} becomes
		// "targeting.age" = "30", with both parts URL-encoded.
		for (Map.Entry<String, String> e : _customTrgtParams.entrySet()) {
			String key = e.getKey(),
				   value = e.getValue();

			if (key != null && key.length() > 0 && value != null && value.length() > 0) {
				key = "targeting." + URLUtil.encodeUrl(key);
				value = URLUtil.encodeUrl(value);
				customParams.put(key, value);
			}
		}

		Map<String, String> requestPairs = new HashMap<String, String>();

		requestPairs.putAll(sizeParams);
		requestPairs.putAll(targetingParams);
		requestPairs.putAll(customParams);

		BaseNetworkManager nm = new BaseNetworkManager();
		nm.constructConnectionAndHit("Ad banner has been fetched successfully",
				"Requesting Ad banner", requestPairs, _actionTrackerImpl,
				"YocAdManager", _serverURL);
	}

	/**
	 * The fullscreen size uses the display pixels. Otherwise the ad is shrunk to fit the
	 * container, keeping its aspect ratio and never enlarging it. Example: 320x50 dp at density 2
	 * gives 640x100 px. In a 480x800 container the width limit gives a factor of 0.75 and a size
	 * of 480x75; the height fits, so _scaleFac becomes 0.75 × 2 = 1.5.
	 */
	final void setLayoutParams() {
		ViewGroup.LayoutParams lp = webView.getLayoutParams();
		DisplayMetrics dm = delegate
				.getResources().getDisplayMetrics();
		// Without layout params (the view not yet attached) nothing is sized and _scaleFac keeps
		// its old value; setupWebView adds the view to the container before calling this.
		if (lp != null) {

			if (height == 1 && width == 1) {
				lp.height = dm.heightPixels;
				lp.width = dm.widthPixels;
			} else {

				int wid = (int) (width * _density);
				int hei = (int) (height * _density);

				int finalWidth = wid, finalHeight = hei;

				_scaleFac = 1f;
				if (_autoScaleEnabled) {
					int cW = _containerSize.x, cH = _containerSize.y;
					if (wid > cW) {
						_scaleFac = (double) cW / wid;
						finalHeight = (int) (hei * _scaleFac);
						finalWidth = cW;
					}

					if (hei > cH) {
						double auxScale = (double) cH / hei;
						// The height limit replaces the width limit only when it shrinks more, so
						// both dimensions end up inside the container.
						if (auxScale < _scaleFac) {
							_scaleFac = auxScale;
							finalWidth = (int) (wid * _scaleFac);
							finalHeight = cH;
						}
					}
				}

				_scaleFac *= _density;

				lp.width = finalWidth;
				lp.height = finalHeight;
			}
			webView.setLayoutParams(lp);
		}
	}

	/**
	 * Example: zoomScale 0.7512 becomes 0.75, and the viewport tag is inserted before the first
	 * closing head tag. HTML without one is returned unchanged.
	 */
	private String insertViewport(String html, float zoomScale) {
		// round the scale to two decimals
		float zoomScaleLimited = Math
				.round(zoomScale * 100) / 100f;

		String zoomScalePjs = "<meta name=\"viewport\" content="+"\"initial-scale="+zoomScaleLimited
				+ "; maximum-scale="+zoomScaleLimited+"; minimum-scale="+zoomScaleLimited+";\"/>";

		return html.replaceFirst("</head>", zoomScalePjs + "</head>");
	}

	private void setupWebView(String content) throws Resources.NotFoundException,
			IOException {

		// Each ad gets a freshly built web view; the old one is removed and destroyed, so nothing
		// from the previous creative survives.
		if (content == null) {
			return;
		}

		if (actionTrackerDelegate != null) {
			actionTrackerDelegate.onAdLoadingStarted(this);
		}

		if (webView != null) {
			parentYocView.removeView(webView);
			webView.destroy();
		}

		webView = new YocAdView(delegate, jsInterface);

		// Below API 17 every public method of a bridge, reflection included, is open to the ad's
		// script, so the ad gets no bridge there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(_enhancedJSInfImpl, "add_bridge");
		}
		webView.addListener(_yocAdViewListener);
		// The view is attached before setLayoutParams, because that method sizes it only when the
		// view already has layout params from its parent.
		parentYocView.addView(webView);
		setLayoutParams();
		webView.setClickable(true);
		webView.setWebChromeClient(new CustomWebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);

		// The MRAID script, the maximum screen size (minus the status and title bars) and the
		// density are injected before the ad HTML is loaded.
		MraidUtils.loadMraidJs(webView);
		MraidUtils.setScreenMaxSize(delegate, webView, getTitleBarHeight()
				+ getStatusBarHeight());
		MraidUtils.setDensity(delegate, webView);

		// The zoom equals the fit shrink alone: with _scaleFac 1.5 and density 2 it is 0.75.
		// Fullscreen ads are shown at zoom 1.
		float zoomScale = _autoScaleEnabled ? (float) (_scaleFac / _density) : 1f;
		String html = insertViewport(content, zoomScale);

		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);

				// state becomes "default" only when the page has finished loading; until then
				// close does nothing.
				MraidUtils.setStateToDefault(webView);
				state = "default";

			}
		});

	}

	public void setAdActionTracker(AdActionTracker tracker) {
		// A null tracker is replaced by an idle one, so the rest of the class calls
		// adActionTracker without checking for null.
		if (tracker == null) {
			adActionTracker = new IdleAdActionTracker();
			return;
		}

		adActionTracker = tracker;
	}

	volatile AdActionTracker adActionTracker = new IdleAdActionTracker();

	/**
	 * Set once in the constructor from the display metrics; used to turn dp into pixels.
	 */
	final float _density;

	/**
	 * Created during construction, so it is bound to the Looper of the thread that builds the
	 * manager, and request tasks run on that thread.
	 */
	private Handler _handler = new Handler();

	/**
	 * Shrinks a resized ad back to its trigger strip. With _scaleFac 1.5 the standard height is 30
	 * px; a creative trigger height of "40" gives 60 px instead. In the animated case the web view
	 * shrinks, and below Honeycomb the video too. Otherwise the container is pinned to the top or
	 * bottom of its parent according to adPosition and the height is set at once.
	 */
	final void closeResizedAd(final String animate) {
		// collapsed height: 20 units for the standard trigger, scaled
		int newHeight = (int) (20 * _scaleFac);

		if (_hasStandardTrigger != null && _creativeTriggerHeight != null
				&& (_hasStandardTrigger.equals("false") || _hasStandardTrigger
						.equals("0"))) {
			newHeight = (int) (Double.valueOf(_creativeTriggerHeight) * _scaleFac);
		}

		// Any value other than "true" takes the immediate, non-animated path.
		if (animate.equals("true")) {
			ResizeAnimation a = new ResizeAnimation(webView, newHeight,
					webView.getLayoutParams().width);
			a.setDuration(700);
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The button is also removed right after this block, so the listener usually
					// finds it already null.
					if (closeButton != null) {
						parentYocView.removeView(closeButton);
						closeButton = null;
					}
				}
			});
			webView.startAnimation(a);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if (mVideo != null) {
					ResizeAnimation a1 = new ResizeAnimation(mVideo, 0,
							webView.getLayoutParams().width);
					a1.setDuration(700);
					mVideo.startAnimation(a1);
				}
			}
		} else {

			if (RelativeLayout.class.isInstance(parentYocView.getParent())) {
				RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				if (adPosition.equals("top"))
					parentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				else
					parentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				parentYocView.setLayoutParams(parentParams);
			} else if (FrameLayout.class.isInstance(parentYocView.getParent())) {
				FrameLayout.LayoutParams parentParams = null;

				if (adPosition.equals("top"))
					parentParams = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
				else
					parentParams = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							Gravity.BOTTOM);

				parentYocView.setLayoutParams(parentParams);
			} else {
				Log.d("YMNSDK",
						"Ad space parent view is not RelativeLayout or FrameLayout, skipping vertical alignment."
				);
			}

			RelativeLayout.LayoutParams smallCurrentWVLP = (RelativeLayout.LayoutParams) webView
					.getLayoutParams();
			smallCurrentWVLP.height = newHeight;
			webView.setLayoutParams(smallCurrentWVLP);
		}

		if (closeButton != null) {
			parentYocView.removeView(closeButton);
			closeButton = null;
		}

		// Both paths end by telling the script it is back in the default state.
		MraidUtils.setStateToDefault(webView);
		state = "default";
	}

	/**
	 * The top of the window's visible display frame equals the status bar height in pixels, and is
	 * 0 when no status bar is shown.
	 */
	final int getStatusBarHeight() {
		Rect rectgle = new Rect();
		Window window = ((Activity) delegate).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		return rectgle.top;
	}

	final int getTitleBarHeight() {
		// The distance from the content view's top to the status bar is the title bar height; a
		// negative value is clamped to 0.
		int viewTop = ((Activity) delegate)
				.getWindow()
				.findViewById(Window.ID_ANDROID_CONTENT).getTop() - getStatusBarHeight();
		if (viewTop < 0)
			return 0;
		else
			return viewTop;
	}

	/**
	 * Restores the container size saved by expand and returns the web view to the ad size in
	 * pixels: 320x50 with _scaleFac 1.5 gives 480x75.
	 */
	final void closeExpandedAd() {
		RelativeLayout.LayoutParams currentWVLP = (RelativeLayout.LayoutParams) webView
				.getLayoutParams();
		parentYocView.getLayoutParams().width = beforeExpandContWidth;
		parentYocView.getLayoutParams().height = beforeExpandContHeight;
		currentWVLP.width = (int) (width * _scaleFac);
		currentWVLP.height = (int) (height * _scaleFac);

		webView.setLayoutParams(currentWVLP);
	}

	final void addCloseButton(final String position, String bannerPostion, boolean fullscreen) {

		// The button is created only once. Later calls just show it and bring it to front, keeping
		// the position it was first placed at.
		if (closeButton == null) {

			Context currentContext = ViewContext.getInstance()
					.getCurrentContext();

			closeButton = new ImageButton(currentContext);
			closeButton.setBackgroundColor(Color.TRANSPARENT);
			closeButton
					.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap goes through the same close path the ad's script uses, so the
					// behaviour depends on state at that moment.
					_jsBridgeImpl.close();
				}
			});
			RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Fullscreen buttons sit in a corner of the container; any unrecognised position
			// becomes the bottom-right corner.
			if (fullscreen) {

				if (position.equals("top-right")) {
					closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else if (position.equals("top-left")) {
					closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else if (position.equals("bottom-left")) {
					closeButtonParams
							.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					closeButtonParams
							.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					closeButtonParams
							.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}

			} else {

				// Banner buttons align to a corner of the web view. A 15 dp margin moves the
				// button inward when the banner sits at the edge opposite that corner, e.g. a
				// top-right button on a bottom banner.
				if (position.equals("top-right")) {
					if (bannerPostion.equals("bottom"))
						closeButtonParams.topMargin = (int) (15 * _density);
					closeButtonParams.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
					closeButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());
				} else if (position.equals("top-left")) {
					if (bannerPostion.equals("bottom"))
						closeButtonParams.topMargin = (int) (15 * _density);
					closeButtonParams.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
					closeButtonParams.addRule(RelativeLayout.ALIGN_LEFT, webView.getId());
				} else if (position.equals("bottom-left")) {
					if (bannerPostion.equals("top"))
						closeButtonParams.bottomMargin = (int) (15 * _density);
					closeButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, webView.getId());
					closeButtonParams.addRule(RelativeLayout.ALIGN_LEFT, webView.getId());
				} else {
					if (bannerPostion.equals("top"))
						closeButtonParams.bottomMargin = (int) (15 * _density);
					closeButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, webView.getId());
					closeButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());
				}
			}

			closeButton.setLayoutParams(closeButtonParams);
			parentYocView.addView(closeButton);

		} else {
			closeButton.setVisibility(View.VISIBLE);
			closeButton.bringToFront();
		}
	}

	/**
	 * Repositions the existing button using the same rules as addCloseButton, but takes the banner
	 * edge from the adPosition field. It needs closeButton to exist already.
	 */
	private void adjustCloseButtonPosition(String position, boolean fullscreen) {
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		if (fullscreen) {
			if (position.equals("top-right")) {
				closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else if (position.equals("top-left")) {
				closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (position.equals("bottom-left")) {
				closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}

		} else {

			if (position.equals("top-right")) {
				if (adPosition.equals("bottom"))
					closeButtonParams.topMargin = (int) (15 * _density);
				closeButtonParams.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
				closeButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());
			} else if (position.equals("top-left")) {
				if (adPosition.equals("bottom"))
					closeButtonParams.topMargin = (int) (15 * _density);
				closeButtonParams.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
				closeButtonParams.addRule(RelativeLayout.ALIGN_LEFT, webView.getId());
			} else if (position.equals("bottom-left")) {
				if (adPosition.equals("top"))
					closeButtonParams.bottomMargin = (int) (15 * _density);
				closeButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, webView.getId());
				closeButtonParams.addRule(RelativeLayout.ALIGN_LEFT, webView.getId());
			} else {
				if (adPosition.equals("top"))
					closeButtonParams.bottomMargin = (int) (15 * _density);
				closeButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, webView.getId());
				closeButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());
			}
		}

		closeButton.setLayoutParams(closeButtonParams);
		closeButton.bringToFront();
	}

	/**
	 * Ends playback of the lifted video and tells the web view its custom view is hidden, using
	 * the callback saved in onShowCustomView.
	 */
	final void videoComplete() {
		mVideo.stopPlayback();
		_videoViewCallback.onCustomViewHidden();
	}

	/**
	 * Listener added to every web view built in setupWebView. When the view is detached below
	 * Honeycomb, a lifted video is ended.
	 */
	private YocAdView.YocAdViewListener _yocAdViewListener = new YocAdView.YocAdViewListener() {
		@Override
		public void onDetached() {
			if (mVideo != null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					videoComplete();
				}
			}
		}
	};

}
