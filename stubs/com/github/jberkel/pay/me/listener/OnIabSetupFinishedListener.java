// Stand-in for jberkel pay-me (Play in-app billing, not served).
package com.github.jberkel.pay.me.listener;

import com.github.jberkel.pay.me.IabResult;

public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
}
