// Stand-in for the zendelia ad SDK: the context and the name of the view that requests ads.
package com.zendelia.sdk.view.context;

import android.content.Context;

public final class ViewContext {
    private static ViewContext instance;
    private Context currentContext;
    private String currentViewName;

    public static synchronized ViewContext getInstance() {
        if (instance == null) {
            instance = new ViewContext();
        }
        return instance;
    }

    public Context getCurrentContext() {
        return currentContext;
    }

    public void setCurrentContext(Context currentContext) {
        this.currentContext = currentContext;
    }

    public String getCurrentViewName() {
        return currentViewName;
    }

    public void setCurrentViewName(String currentViewName) {
        this.currentViewName = currentViewName;
    }
}
