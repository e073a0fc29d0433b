package com.tapjoy;

import android.content.Context;

/**
 * Stand-in for the Tapjoy ad network connection, which is not served by any package registry. It
 * connects to nothing and shows no ads.
 */
public final class TapjoyConnect {
    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
    }
}
