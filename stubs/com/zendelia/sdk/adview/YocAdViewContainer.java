// Stand-in for the zendelia ad SDK: the layout that holds an ad and reports its first size.
package com.zendelia.sdk.adview;

import android.content.Context;
import android.widget.RelativeLayout;

public class YocAdViewContainer extends RelativeLayout {
    public interface Callback {
        void onSizeInitialized(int controllerWidth, int controllerHeight);
    }

    private Callback callback;

    public YocAdViewContainer(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (callback != null && w > 0 && h > 0) {
            callback.onSizeInitialized(w, h);
        }
    }
}
