/*
 * Builds small JavaScript snippets that call a page's mraid object and runs them in a WebView.
 * Every snippet passes through injectJs, which posts a javascript: URL load to the view's message
 * queue. The class also loads mraid.js from bundled resources and reads streams into strings.
 * State constants reach mraid.setState as literal numbers.
 */
package com.zendelia.sdk.mraid.helper;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.zendelia.sdk.util.ResourceLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MraidUtils {

    protected static final int STATE_LOADING = 0;
    protected static final int STATE_HIDDEN = 1;
    protected static final int STATE_DEFAULT = 2;
    protected static final int STATE_EXPANDED = 3;
    protected static final int STATE_RESIZED = 4;


    /**
     * Every line gets "\n", including the last, so "a\r\nb" becomes "a\nb\n". The stream is closed
     * even if reading fails, and bytes are decoded with the platform default charset.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        //
        // To convert the InputStream to String we use the BufferedReader.readLine()
        // method. We iterate until the BufferedReader return null which means
        // there's no more data to read. Each line will appended to a StringBuilder
        // and returned as String.
        //
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            is.close();
        }
        return sb.toString();
    }

    /**
     * loads mraid.js code into the given webview.
     */
    public static void loadMraidJs(WebView view) throws Resources.NotFoundException, IOException {

        // ResourceLoader throws IllegalArgumentException for a missing file and returns null for
        // an empty one, in which case nothing is loaded.
        String mraidJsCode = ResourceLoader.loadPlainTextResource("mraid.js");
        if (mraidJsCode != null) {
            // This load is called directly instead of posted, so the caller must already be on the
            // view's thread.
            view.loadUrl("javascript:" + mraidJsCode);
        }
    }

    public static void checkReady(WebView view) {
        // Both snippets are posted in this order and run in order, so "ready" listeners observe
        // the default state.
        MraidUtils.setState(STATE_DEFAULT, view);
        MraidUtils.fireEvent("ready", view);
    }

    public static void setResizeStatus(WebView view) {
        MraidUtils.setState(STATE_RESIZED, view);
    }

    public static void checkExpanded(WebView view) {
        MraidUtils.setState(STATE_EXPANDED, view);
    }
    public static void setStateToDefault(WebView view){
        MraidUtils.setState(STATE_DEFAULT, view);
    }

    private static void setState(int state , WebView view){
        MraidUtils.injectJs("mraid.setState(" + state + ");", view);
    }

    private static void fireEvent(String event , WebView view){
        MraidUtils.injectJs("mraid.fireEvent('" + event + "');", view);
    }

    public static void hideCustomControls(WebView view){
        MraidUtils.injectJs("mraid.hideCustomControls();", view);
    }

    public static void injectJs(final String js, final WebView view) {
        // run the script on the web view's thread
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl("javascript:" + js);
            }
        });
    }

    /**
     * This method sets the document.body.style.opacity to 0.99 and then again to its original value.
     */
    public static void invalidateBody(WebView view) {
        // The opacity is set to 0.99, then after 10 ms it is reset from body_opac_org, a variable
        // the page itself must define.
        String action = "var body = document.querySelector('body');";
        action += "body.style.opacity = 0.99;";
        action += "setTimeout(function() {";
        action += "body.style.opacity = body_opac_org;";
        action += "}, 10);";
        MraidUtils.injectJs(action, view);
    }


    public static void setTiltVlaues(float xVal, float yVal,
                                     float zVal, WebView _webViewBanner) {
        // All three values are sent as quoted strings, such as '0.5'.
        injectJs("mraid.setTiltValues('" + xVal + "','" + yVal + "','" + zVal + "');" , _webViewBanner );
    }

    public static void setScreenMaxSize(Context cntx, WebView wb, float overlayHeight){
        DisplayMetrics displayMetrics = cntx.getResources().getDisplayMetrics();

        float hei	= displayMetrics.heightPixels;
        // A 1920-pixel screen with a 75-pixel overlay reports 1845.0, sent as "1845.0"; the width
        // is sent as an integer string.
        hei = hei - overlayHeight;   // adjust difference between physical Site hight and useable area for web

        MraidUtils.injectJs("mraid.setAbsoluteSize('" +
                String.valueOf(displayMetrics.widthPixels) + "','" + String.valueOf(hei) + "');" , wb );

    }

    public static void setVolumeAndFireEvent(int currentvolume, WebView webView) {
        // This sends the raw stream index, not a fraction; level 7 of 15 is sent as 7.
        MraidUtils.injectJs("mraid.setVolumeValue(" + String.valueOf(currentvolume) + ");", webView);
        MraidUtils.fireEvent("volumeChange", webView);
    }


    public static void setDensity(Context context, WebView view) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        MraidUtils.injectJs("mraid.setDensity('" + String.valueOf(metrics.density) + "');",view);
    }

    public static void fireTiltEvent(WebView _webViewBanner) {
        MraidUtils.injectJs("mraid.fireEvent('tiltChange');" , _webViewBanner );
    }

    public static void injectStartDurationTimer(WebView view) {
        // The guard lets pages without non_mraid.startDurationTimer run the snippet without a
        // script error.
        String action = "if (non_mraid.startDurationTimer) { ";
        action += "non_mraid.startDurationTimer(); }";
        MraidUtils.injectJs(action, view);
    }
}
