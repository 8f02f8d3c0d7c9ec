/*
 * Stand-in for StartApp's com.startapp.android.publish.adsCommon.StartAppAd, an ad service that is
 * not rebuilt here. There is no splash ad to disable.
 */
package com.startapp.android.publish.adsCommon;

public class StartAppAd {

    public static void disableSplash() {
    }
}
