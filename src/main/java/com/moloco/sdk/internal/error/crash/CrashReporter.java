/*
 * Flushes stored crash reports, taking a ResumeCallback and returning an untyped Object.
 */
package com.moloco.sdk.internal.error.crash;

import coroutines.ResumeCallback;

public interface CrashReporter {
   Object flushCrashReports(ResumeCallback type);
}
