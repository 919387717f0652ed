// Stand-in for Google Play services' Wearable API: a data item shared in the Wear network.
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();

    byte[] getData();
}
