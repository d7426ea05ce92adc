/*
 * Waits a given number of milliseconds before a retry, or retries an InitConfig with a backoff
 * delay.
 */
package com.moloco.sdk.internal.services.init;

import coroutines.ResumeCallback;

public interface RetryPolicy {
   Object waitBeforeRetry(long delayMs, ResumeCallback type);

   Object retryWithBackoff(InitConfig config, long delayMs, ResumeCallback type);
}
