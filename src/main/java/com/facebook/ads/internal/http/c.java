/*
 * Callback that receives either an HTTP status with its body, or the failure.
 */
package com.facebook.ads.internal.http;

public interface c {

    void a(int status, String body);

    void a(Throwable error);

}
