/*
 * Caches the host app's package name, version name and version code in static fields, read from
 * PackageManager on each call to a; if the lookup fails, the fields keep their earlier values
 * (null and 0 before any success).
 */
package com.facebook.ads.internal.dto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class e {

    public static String d;
    public static String f;
    public static int g;

    public static void a(Context context) {
        try {
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            d = i.packageName;
            f = i.versionName;
            g = i.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

}
