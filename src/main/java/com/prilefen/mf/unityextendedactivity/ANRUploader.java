/*
 * Static helpers for a simple HTTP exchange: SendPostRequest opens a connection to a URL and, when
 * parameters are given, writes them as a form-encoded body. readMultipleLinesRespone then reads
 * that connection's response body into an array of lines, so the connection returned by the first
 * is passed to the second.
 */
package com.prilefen.mf.unityextendedactivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ANRUploader {

    public static HttpURLConnection SendPostRequest(String requestURL, Map<String, String> postDataParams) throws IOException {
        URL url;
        url = new URL(requestURL);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setUseCaches(false);
        conn.setDoInput(true);

        StringBuffer requestData = new StringBuffer();

        // With a null or empty map no body is written and doOutput stays false, so the request
        // goes out as a plain GET when the response is read.
        if(postDataParams!=null && postDataParams.size() > 0) {

            conn.setDoOutput(true);

            // Each pair becomes key=value with URL encoding and a trailing '&', in map iteration
            // order; for example {a: "x y"} gives "a=x+y&". A null key or value makes URLEncoder
            // throw.
            for(Map.Entry<String,String> entry : postDataParams.entrySet()){
                String key = entry.getKey();
                String value = entry.getValue();
                requestData.append(URLEncoder.encode(key, "UTF-8"));
                requestData.append("=");
                requestData.append(URLEncoder.encode(value, "UTF-8"));
                requestData.append("&");
            }

            OutputStream os = conn.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(os);
            writer.write(requestData.toString());
            // Flushing pushes the body out before the caller reads the response from the same
            // connection.
            writer.flush();

        }

        return conn;
    }


    // Reads the response body of the connection line by line.
    public static String[] readMultipleLinesRespone(HttpURLConnection conn) throws IOException {
        if (conn == null)
            throw new IOException("Connection is not established.");

        // getInputStream throws IOException for HTTP error statuses, so only successful responses
        // reach the line loop.
        InputStream is = conn.getInputStream();
        List<String> lines = new ArrayList<>();
        // Closed on every path, also when a read fails partway through the body.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        }

        // Line terminators are stripped, and an empty body gives an empty array.
        String[] response = lines.toArray(new String[0]);

        return response;
    }
}
