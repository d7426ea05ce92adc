/*
 * Sends a string body to a URL with an HTTP POST and returns the status code and response text
 * together in an HttpResponse. An IOException becomes a response that carries
 * IO_EXCEPTION_STATUSCODE and the exception message instead of being thrown. Any other exception
 * makes the method return null.
 */
package com.prilefen.mfsdk_stats;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
  /**
   * Status code put into the HttpResponse whenever postRequest catches an IOException.
   */
  public static final int IO_EXCEPTION_STATUSCODE = 123;

  private static final String TAG = "MFStatsUploader";

  public static HttpResponse postRequest(String url, String params) {
    HttpResponse httpResponse = null;
    HttpURLConnection urlConnection = null;
    try {
      urlConnection = (HttpURLConnection) new URL(url).openConnection();
      urlConnection.setDoOutput(true);
      urlConnection.setDoInput(true);

      // Streams the body with a fixed Content-Length instead of buffering the whole request first.
      urlConnection.setFixedLengthStreamingMode(params.length());
      urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
      urlConnection.setRequestProperty("Accept", "*/*");
      urlConnection.setRequestMethod("POST");

      BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream()));
      bw.write(params);
      bw.flush();
      bw.close();

      StringBuilder sb = new StringBuilder();
      // The status is read first. For a 4xx or 5xx reply getInputStream throws an IOException, so
      // such replies end in the IO_EXCEPTION_STATUSCODE branch and do not carry the server's code.
      int statusCode = urlConnection.getResponseCode();

      BufferedReader br;
      br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
      String line;
      while ((line = br.readLine()) != null) {
        // Every line gets a trailing "\n", so a reply of lines "a" and "b" becomes "a\nb\n", and
        // an empty body stays "".
        sb.append(line).append("\n");
      }
      br.close();

      httpResponse = new HttpResponse(statusCode, sb.toString());
    } catch (IOException e) {
      Log.d(TAG, "In postHTTP io_exception : " + e.getMessage());
      e.printStackTrace();
      httpResponse = new HttpResponse(IO_EXCEPTION_STATUSCODE, e.getMessage());
    } catch (Exception e) {
      Log.d(TAG, "In postHTTP exception : " + e.getMessage());
      e.printStackTrace();
    } finally {
      if (urlConnection != null) {
        Log.d(TAG, "In postHTTP closing connection");
        urlConnection.disconnect();
      }
    }

    return httpResponse;
  }
}
