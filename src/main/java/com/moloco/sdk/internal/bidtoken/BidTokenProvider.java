/*
 * Fetches a bid token for an ad type, taking a ResumeCallback and returning an untyped Object.
 */
package com.moloco.sdk.internal.bidtoken;

import coroutines.ResumeCallback;

public interface BidTokenProvider {
   Object fetchToken(String adType, ResumeCallback type);
}
