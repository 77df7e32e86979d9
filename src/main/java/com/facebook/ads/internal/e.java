/*
 * Holds one immutable boolean flag; h.a uses it to choose the user-agent source.
 */
package com.facebook.ads.internal;

public class e {

    public final boolean a;

    public e(boolean a) {
        this.a = a;
    }

}
