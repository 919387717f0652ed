// Stand-in for the zendelia ad SDK: the in-app browser of a landing page, with a close button.
package com.zendelia.sdk.adview;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class LandingPageView extends LinearLayout {
    public interface OnCloseButtonClickListener {
        void onClick(View view);
    }

    private final WebView webView;
    private final Button closeButton;

    public LandingPageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        closeButton = new Button(context);
        closeButton.setText(android.R.string.cancel);
        addView(closeButton);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setOnCloseButtonClickListener(final OnCloseButtonClickListener listener) {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }
}
