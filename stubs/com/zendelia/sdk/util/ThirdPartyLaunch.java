// Stand-in for the zendelia ad SDK: opens a landing page in the browser.
package com.zendelia.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class ThirdPartyLaunch {
    public static void openURLInBrowser(String url, Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // no browser
        }
    }
}
