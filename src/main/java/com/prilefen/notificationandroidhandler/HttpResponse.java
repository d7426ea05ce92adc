package com.prilefen.notificationandroidhandler;

/**
 * The status code and body (or error message) of one stats upload request.
 */
public class HttpResponse {
    private final int statusCode;
    private final String message;

    public HttpResponse(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
