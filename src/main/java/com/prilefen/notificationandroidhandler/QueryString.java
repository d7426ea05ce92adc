/*
 * Builds a form-encoded query by appending UTF-8 percent-encoded key=value pairs joined with "&",
 * keeping them in call order.
 */
package com.prilefen.notificationandroidhandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryString {
    private String query = "";

    private void encode(String key, String val) throws UnsupportedEncodingException {
        query += URLEncoder.encode(key,"UTF-8");
        query += "=";
        query += URLEncoder.encode(val,"UTF-8");
    }

    /**
     * A repeated key is appended again rather than replacing the earlier pair.
     */
    public void add(String key, String val) throws UnsupportedEncodingException {
        if (query != "")
            query += "&";
        this.encode(key, val);
    }

    public String getQuery(){
        return query;
    }
}
