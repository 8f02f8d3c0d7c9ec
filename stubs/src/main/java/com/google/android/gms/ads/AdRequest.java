/*
 * Stand-in for Google's ad request com.google.android.gms.ads.AdRequest, an ad service that is not
 * rebuilt here. Nothing is requested, so the test devices are not kept.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {

        /**
         * Ignores the id, unlike Google's builder.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
