/*
 * Stand-in for StartApp's com.startapp.android.publish.adsCommon.StartAppSDK, an ad service that
 * is not rebuilt here. Initialising it does nothing.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
