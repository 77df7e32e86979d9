/*
 * Thread factory that names each new thread FacebookAdsHttp #n, counting from 1 for each factory
 * instance.
 */
package com.facebook.ads.internal.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class p implements ThreadFactory {

    private final AtomicInteger a = new AtomicInteger();

    public Thread newThread(Runnable r) {
        return new Thread(r, "FacebookAdsHttp #" + a.incrementAndGet());
    }

}
