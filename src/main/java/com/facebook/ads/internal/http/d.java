/*
 * Wraps a map of request parameters and turns it into a UTF-8 form-encoded HTTP body, with one
 * name=value pair per entry in the map's iteration order.
 */
package com.facebook.ads.internal.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class d {

    private final Map<String, String> a;

    public d(Map<String, String> params) {
        a = params;
    }

    public HttpEntity a() {
        List<NameValuePair> b = new ArrayList<NameValuePair>();
        // A null map fails here with NullPointerException.
        for (Map.Entry<String, String> e : a.entrySet()) {
            b.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        try {
            // For example {placement: "a b"} encodes as placement=a+b, with the space becoming
            // '+'.
            return new UrlEncodedFormEntity(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the JVM, so the checked exception is rethrown unchecked
            // rather than declared.
            throw new RuntimeException(e);
        }
    }

}
