package com.dradatro.android.common.sharing;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dradatro.android.common.sharing.request.ShareRequest;
import com.dradatro.android.common.util.AppUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Prepares a share in the background: works out the web page the share links to and keeps it,
 * with the share's key, as the last share in the "sharing" preferences.
 */
public class SharingService extends IntentService {
    public static final String EXTRA_SHARE_REQUEST = "sharingInfo";
    static final String PREFERENCES = "sharing";
    static final String KEY_LAST_SHARE_KEY = "lastShareKey";
    static final String KEY_LAST_SHARE_URL = "lastShareUrl";

    public SharingService() {
        super("SharingService");
    }

    public static Intent createIntent(Context context, ShareRequest request) {
        Intent intent = new Intent(context, SharingService.class);
        intent.putExtra(EXTRA_SHARE_REQUEST, request);
        return intent;
    }

    /**
     * Same as createIntent.
     */
    public static Intent createShareIntent(Context context, ShareRequest request) {
        return createIntent(context, request);
    }

    /**
     * The web page of the share: its type's page on the configured web address, followed by the
     * share's link where it has one, with the share's parameters (e.g. the server's session id or
     * the session's figures) as its query, in the order of their names.
     */
    public static String getShareUrl(Context context, ShareRequest request) {
        String url = AppUtils.processMobileUrl(context, request.getActivityUrl());
        if (url != null && request.getLink() != null) {
            url = url + "/" + request.getLink();
        }
        if (url != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, Object> parameter : new TreeMap<String, Object>(request.getParameters()).entrySet()) {
                if (parameter.getValue() != null) {
                    builder.appendQueryParameter(parameter.getKey(), String.valueOf(parameter.getValue()));
                }
            }
            url = builder.build().toString();
        }
        return url;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ShareRequest request = intent == null ? null : (ShareRequest) intent.getSerializableExtra(EXTRA_SHARE_REQUEST);
        if (request == null) {
            return;
        }
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit()
                .putString(KEY_LAST_SHARE_KEY, request.getKey())
                .putString(KEY_LAST_SHARE_URL, getShareUrl(this, request))
                .commit();
    }
}
