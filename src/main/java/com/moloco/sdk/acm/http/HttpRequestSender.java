/*
 * Sends an HttpRequest, taking a Function1 and a ResumeCallback and returning an untyped Object.
 */
package com.moloco.sdk.acm.http;

import kotlin.jvm.functions.Function1;

import coroutines.ResumeCallback;

public interface HttpRequestSender {
   Object sendRequest(HttpRequest httpRequest, Function1 function1, ResumeCallback frameworkCallback);
}
