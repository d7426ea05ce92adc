package com.prilefen.mfsdk_stats;

/**
 * Result of a stats POST: the status code (the server's, or Utils.IO_EXCEPTION_STATUSCODE) and the
 * reply body or error message.
 */
public class HttpResponse
{
    private final int statusCode;
    private final String message;

    public HttpResponse(int statusCode, String message)
    {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode()
    {
        return statusCode;
    }
}
