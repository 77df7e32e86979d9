/*
 * Picks the user agent: the WebView default when the e flag is true, otherwise the http.agent
 * system property.
 */
package com.facebook.ads.internal.util;

import android.content.Context;
import android.webkit.WebSettings;

import com.facebook.ads.internal.e;

public class h {

    public static String a(Context context, e config) {
        return config.a ? WebSettings.getDefaultUserAgent(context) : System.getProperty("http.agent");
    }

}
