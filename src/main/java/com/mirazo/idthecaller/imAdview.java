/*
 * A WebView that loads an ad page once loadAd is called, with the distributor, the app's package
 * and the device language in the query; the constructors only set an empty progress handler and
 * load nothing.
 */
package com.mirazo.idthecaller;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Locale;

public class imAdview extends WebView {
    public static final String distributor = "Google";

    public imAdview(Context context) {
        super(context);
        init(context);
    }
    public imAdview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public imAdview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        setWebChromeClient(webClient);
    }

    private WebChromeClient webClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

    public void loadAd() {
        String url = "http://adserver.example/iads/ad.php";

        url += "?distributor=" + distributor;
        url += "&package=" + getContext().getPackageName();
        // The language is the default locale's language code, such as "en"; all values are
        // appended without URL encoding.
        url += "&lang=" + Locale.getDefault().getLanguage();

        this.loadUrl(url);
    }
}
