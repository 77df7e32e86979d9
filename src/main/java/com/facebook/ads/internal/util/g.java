/*
 * Reports whether the JVM's default charset is named UTF-8.
 */
package com.facebook.ads.internal.util;

import java.nio.charset.Charset;

public class g {

    public static boolean a() {
        return Charset.defaultCharset().name().equals("UTF-8");
    }

}
