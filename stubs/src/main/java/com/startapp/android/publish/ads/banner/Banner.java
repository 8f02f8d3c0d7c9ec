/*
 * Stand-in for StartApp's banner com.startapp.android.publish.ads.banner.Banner, an ad service
 * that is not rebuilt here. It inflates from the layout and draws a plain placeholder, shown and
 * hidden by showBanner and hideBanner; no ad is fetched.
 */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(255, 204, 128));
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }

    public void hideBanner() {
        setVisibility(GONE);
    }
}
