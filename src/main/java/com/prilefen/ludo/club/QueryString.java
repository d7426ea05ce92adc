/*
 * Builds a query string from UTF-8 URL-encoded name=value pairs joined with '&', in call order.
 * For example, add("a","x y") followed by add("b","1") gives a=x+y&b=1.
 */
package com.prilefen.ludo.club;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryString {
	private String query = "";

	public QueryString() {
		query = "";
	}

	public void add(String name, String value)
			throws UnsupportedEncodingException {
		if (query != "") {
			query += "&";
		}
		encode(name, value);
	}

	private void encode(String name, String value)
			throws UnsupportedEncodingException {
		query += URLEncoder.encode(name, "UTF-8");
		query += "=";
		query += URLEncoder.encode(value, "UTF-8");
	}

	public String getQuery() {
		return query;
	}
}
