package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent, which no package registry serves. It opens and closes
 * no session and sends nothing.
 */
public final class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
