package com.dradatro.android.interfaces;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that the app's web dialogs show their pages in.
 */
public class DradatroWebView extends WebView {
    public DradatroWebView(Context context) {
        super(context);
    }
}
