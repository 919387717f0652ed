// Stand-in for gueei Android-Binding's BindingLog: logs binding problems to logcat.
package gueei.binding;

import android.util.Log;

public final class BindingLog {
    private static final String TAG = "BindingLog";

    private BindingLog() {
    }

    public static void exception(String source, Exception e) {
        Log.e(TAG, source, e);
    }
}
