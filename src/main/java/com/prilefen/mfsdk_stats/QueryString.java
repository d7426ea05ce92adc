/*
 * Builds a URL-encoded query string one name=value pair at a time, joining pairs with '&'; for
 * example, adding ("p","a b") and then ("o","c") gives "p=a+b&o=c".
 */
package com.prilefen.mfsdk_stats;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryString
{
    private String query = "";

    private void encode(String name, String value) throws UnsupportedEncodingException
    {
        query += URLEncoder.encode(name, "UTF-8");
        query += "=";
        query += URLEncoder.encode(value, "UTF-8");
    }

    public void add(String name, String value) throws UnsupportedEncodingException
    {
        if (query != "")
        {
            query += "&";
        }
        encode(name, value);
    }

    public String getQuery()
    {
        return query;
    }
}
