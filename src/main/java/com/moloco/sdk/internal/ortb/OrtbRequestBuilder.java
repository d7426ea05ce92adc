/*
 * Builds a request for an ad type, taking a ResumeCallback and returning an untyped Object.
 */
package com.moloco.sdk.internal.ortb;

import coroutines.ResumeCallback;

public interface OrtbRequestBuilder {
   Object buildRequest(String adType, ResumeCallback clientType);
}
